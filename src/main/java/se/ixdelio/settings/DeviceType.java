/*
 * Device kinds MOBILE and TV, with a Store binding that loads a persisted DeviceType at
 * construction and registers InterfaceTypeObserver with the same accessor.
 */
package se.ixdelio.settings;

import se.ixdelio.arch.Store;

public enum DeviceType {
    MOBILE, TV;

    public static final class DeviceTypeBinding extends Store<DeviceType> {
        public DeviceTypeBinding(DeviceType state, DeviceTypeAccessor source) {
            super(state);

            DeviceType deviceType = source.getDeviceType();
            // Only a non-null stored value that differs from the initial state is applied.
            if (deviceType != null && state != deviceType) {
                set(deviceType);
            }

            addObserver(new InterfaceTypeObserver(source), false);
        }
    }

    public interface DeviceTypeAccessor {
        DeviceType getDeviceType();

        void setDeviceType(DeviceType deviceType);
    }
}
