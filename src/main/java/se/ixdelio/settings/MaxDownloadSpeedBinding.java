/*
 * Store of a MaxDownloadSpeedHolder: a saved speed, when present, is written into value through
 * MaxDownloadSpeedSetter, then MaxDownloadSpeedSaver is registered to persist later changes.
 */
package se.ixdelio.settings;

import se.ixdelio.arch.Store;

public final class MaxDownloadSpeedBinding extends Store<MaxDownloadSpeedHolder> {

    public MaxDownloadSpeedBinding(final MaxDownloadSpeedHolder holder, final MaxDownloadSpeedStore store) {
        super(holder);
        final Integer value = store.getMaxDownloadSpeed();
        if (value != null) {
            update(new MaxDownloadSpeedSetter(value));
        }
        addObserver(new MaxDownloadSpeedSaver(store), false);
    }

}
