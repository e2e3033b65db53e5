/*
 * A PlatformService subtype that declares no members of its own.
 */
package app.security.ssl.api;

import platform.PlatformService;

public interface SecurityEndpoint
        extends PlatformService {

}
