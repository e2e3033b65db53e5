/*
 * Store binding the hardware acceleration setting to HardwareAccelerationStore: a non-null stored
 * value is loaded at construction via HardwareAccelerationLoader, and HardwareAccelerationSaver is
 * registered for later changes.
 */
package se.ixdelio.settings;

import se.ixdelio.arch.Store;

public final class IntBinding extends Store<IntArrayState> {

    public IntBinding(IntArrayState state, HardwareAccelerationStore source) {
        super(state);

        Integer hardwareAcceleration = source.getHardwareAcceleration();
        if (hardwareAcceleration != null) {
            update(new HardwareAccelerationLoader(hardwareAcceleration));
        }

        addObserver(new HardwareAccelerationSaver(source), false);
    }

    static void setValue(Integer value, IntArrayState state) {
        // Unboxes value, so a null Integer throws NullPointerException; the constructor passes
        // only non-null values.
        state.value = value;
    }

    static void saveValue(HardwareAccelerationStore source, IntArrayState state) {
        source.setHardwareAcceleration(state.value);
    }

}
