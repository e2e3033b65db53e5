/*
 * Store binding the maximum upload speed to IntegerAccessor: a non-null stored value is loaded
 * through SpeedLimitValueSetter, and SpeedLimitSaver is registered for later changes.
 */
package se.ixdelio.settings;

import se.ixdelio.arch.Store;

public final class IntValueBinding extends Store<IntValueState> {

    public IntValueBinding(IntValueState state, IntegerAccessor source) {
        super(state);

        Integer value = source.getMaxUploadSpeed();
        if (value != null) {
            update(new SpeedLimitValueSetter(value));
        }

        addObserver(new SpeedLimitSaver(source), false);
    }

    static void setValue(Integer value, IntValueState state) {
        state.value = value;
    }

    static void saveValue(IntegerAccessor source, IntValueState state) {
        // The int is boxed here, so the accessor never receives null from this method.
        source.setMaxUploadSpeed(state.value);
    }

}
