/*
 * Contract for device handlers: an access check, reset, pause and destroy hooks, plus a
 * description, an extra object, a session and an integer state.
 */
package app.registry;

import app.transport.InternalChannelFactory;
import discovery.rpc.Service;
import o.a.b.i_2;

public interface DeviceHandler extends Availability {
    Access checkAccess(InternalChannelFactory channelFactory);

    void onReset();

    Service getDescription();

    Object getExtra();

    void onPause();

    void onDestroy();

    i_2 getSession();

    int getState();

    public enum Access {
        ALLOW,
        DENY,
        DEFAULT
    }
}
