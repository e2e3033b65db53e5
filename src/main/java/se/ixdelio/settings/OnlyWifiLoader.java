/*
 * Consumer that unboxes its Boolean into the holder's flag; it is only created with a non-null
 * value, since null would throw.
 */
package se.ixdelio.settings;

import se.ixdelio.arch.Store;

public final class OnlyWifiLoader implements Store.Consumer {

    private final Boolean value;

    public OnlyWifiLoader(final Boolean value) {
        this.value = value;
    }

    @Override
    public final void accept(final Object data) {
        final se.ixdelio.settings.OnlyWifiHolder holder = (OnlyWifiHolder) data;
        holder.value = value;
    }

}
