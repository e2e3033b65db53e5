package se.ixdelio.settings;

import se.ixdelio.arch.Store;

/**
 * Observer that writes the speed-limit holder to the upload-speed store through IntValueBinding.
 */
public final class SpeedLimitSaver implements Store.Observer {

    private final IntegerAccessor store;

    public SpeedLimitSaver(final IntegerAccessor store) {
        this.store = store;
    }

    @Override
    public final void onChanged(final Object data) {
        // The cast assumes this observer is attached only to a store of IntValueState.
        final IntValueState holder = (IntValueState) data;
        IntValueBinding.saveValue(store, holder);
    }

}
