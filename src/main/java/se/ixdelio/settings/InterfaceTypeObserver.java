/*
 * Observer that passes each changed value straight to the accessor's setDeviceType; the data must
 * be a DeviceType or null, otherwise the cast throws.
 */
package se.ixdelio.settings;

import se.ixdelio.arch.Store;

public final class InterfaceTypeObserver implements Store.Observer {

    private final DeviceType.DeviceTypeAccessor listener;

    public InterfaceTypeObserver(final DeviceType.DeviceTypeAccessor listener) {
        this.listener = listener;
    }

    @Override
    public final void onChanged(final Object data) {
        listener.setDeviceType((DeviceType) data);
    }

}
