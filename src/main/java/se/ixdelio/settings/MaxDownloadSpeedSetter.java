/*
 * Consumer that unboxes its Integer into the holder's value without checking it against options;
 * the binding only builds it from a non-null value.
 */
package se.ixdelio.settings;

import se.ixdelio.arch.Store;

public final class MaxDownloadSpeedSetter implements Store.Consumer {

    private final Integer value;

    public MaxDownloadSpeedSetter(final Integer value) {
        this.value = value;
    }

    @Override
    public final void accept(final Object data) {
        final MaxDownloadSpeedHolder holder = (MaxDownloadSpeedHolder) data;
        holder.value = value;
    }

}
