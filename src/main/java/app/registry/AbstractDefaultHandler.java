/*
 * Default DeviceHandler behavior for subclasses: access DEFAULT, never available, state 0, and
 * empty reset, pause and destroy hooks; description, extra and session stay abstract.
 */
package app.registry;

import app.transport.InternalChannelFactory;

public abstract class AbstractDefaultHandler implements DeviceHandler {
    public Access checkAccess(InternalChannelFactory channelFactory) {
        return Access.DEFAULT;
    }

    public void onReset() {
    }

    public boolean isAvailable() {
        return false;
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public int getState() {
        return 0;
    }
}
