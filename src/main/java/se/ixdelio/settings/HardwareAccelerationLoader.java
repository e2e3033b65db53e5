package se.ixdelio.settings;

import se.ixdelio.arch.Store;

/**
 * Applies a stored hardware acceleration value to its holder through IntBinding during
 * initialization.
 */
public final class HardwareAccelerationLoader implements Store.Consumer {

    private final Integer value;

    public HardwareAccelerationLoader(final Integer value) {
        this.value = value;
    }

    @Override
    public final void accept(final Object data) {
        final IntArrayState holder = (IntArrayState) data;
        // The cast assumes this consumer only runs against a IntArrayState state.
        IntBinding.setValue(value, holder);
    }

}
