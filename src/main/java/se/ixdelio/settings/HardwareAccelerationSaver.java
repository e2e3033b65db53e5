package se.ixdelio.settings;

import se.ixdelio.arch.Store;

/**
 * Observer that writes hardware acceleration through IntBinding whenever the holder changes.
 */
public final class HardwareAccelerationSaver implements Store.Observer {

    private final HardwareAccelerationStore store;

    public HardwareAccelerationSaver(final HardwareAccelerationStore store) {
        this.store = store;
    }

    @Override
    public final void onChanged(final Object data) {
        final IntArrayState holder = (IntArrayState) data;
        // The cast assumes this observer is attached only to a store of
        // IntArrayState.
        IntBinding.saveValue(store, holder);
    }

}
