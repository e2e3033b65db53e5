package se.ixdelio.settings;

import se.ixdelio.arch.Store;

/**
 * Consumer that applies a fixed speed-limit value to a IntValueState through IntValueBinding.
 */
public final class SpeedLimitValueSetter implements Store.Consumer {

    private final Integer value;

    public SpeedLimitValueSetter(final Integer value) {
        this.value = value;
    }

    @Override
    public final void accept(final Object data) {
        // The cast assumes this consumer only runs against a IntValueState state.
        final IntValueState holder = (IntValueState) data;
        IntValueBinding.setValue(value, holder);
    }

}
