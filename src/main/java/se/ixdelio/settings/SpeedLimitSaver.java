package se.ixdelio.settings;

import se.ixdelio.arch.Store;

/**
 * Observer that writes the speed-limit holder to the upload-speed store through SpeedLimitBinding.
 */
public final class SpeedLimitSaver implements Store.Observer {

    private final MaxUploadSpeedStore store;

    public SpeedLimitSaver(final MaxUploadSpeedStore store) {
        this.store = store;
    }

    @Override
    public final void onChanged(final Object data) {
        // The cast assumes this observer is attached only to a store of SpeedLimitHolder.
        final SpeedLimitHolder holder = (SpeedLimitHolder) data;
        SpeedLimitBinding.saveValue(store, holder);
    }

}
