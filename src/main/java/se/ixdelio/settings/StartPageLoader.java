/*
 * Consumer that unboxes its Integer into value without checking it against values; null would
 * throw on unboxing.
 */
package se.ixdelio.settings;

import se.ixdelio.arch.Store;

public final class StartPageLoader implements Store.Consumer {

    private final Integer value;

    public StartPageLoader(final Integer value) {
        this.value = value;
    }

    @Override
    public final void accept(final Object data) {
        final StartPageHolder holder = (StartPageHolder) data;
        holder.value = value;
    }

}
