/*
 * Named, startable component that also exposes the Service descriptor it provides.
 */
package app.discovery;

import discovery.rpc.Service;

public interface ServiceDescribed extends NamedLifecycle {
    Service getDescriptor();
}
