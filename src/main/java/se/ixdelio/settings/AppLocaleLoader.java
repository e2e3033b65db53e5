/*
 * Consumer that passes its fixed string and the received StringState to StringBinding.setValue;
 * any other data type makes the cast throw.
 */
package se.ixdelio.settings;

import se.ixdelio.arch.Store;

public final class AppLocaleLoader implements Store.Consumer {

    private final String value;

    public AppLocaleLoader(final String value) {
        this.value = value;
    }

    @Override
    public final void accept(final Object data) {
        final StringState holder = (StringState) data;
        StringBinding.setValue(value, holder);
    }

}
