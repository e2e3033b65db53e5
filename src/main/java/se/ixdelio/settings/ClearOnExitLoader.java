/*
 * Consumer that writes its Boolean into the holder's primitive field; unboxing throws on null, so
 * the binding only creates it with a value.
 */
package se.ixdelio.settings;

import se.ixdelio.arch.Store;

public final class ClearOnExitLoader implements Store.Consumer {

    private final Boolean value;

    public ClearOnExitLoader(final Boolean value) {
        this.value = value;
    }

    @Override
    public final void accept(final Object data) {
        final ClearOnExitHolder holder = (ClearOnExitHolder) data;
        holder.value = value;
    }

}
