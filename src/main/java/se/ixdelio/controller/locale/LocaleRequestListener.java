/*
 * Observer on the locale string preference that passes each new value to
 * LocaleManager.onLocaleRequested, which parses it and updates the locale store.
 */
package se.ixdelio.controller.locale;

import se.ixdelio.arch.Store;
import se.ixdelio.settings.StringState;

final class LocaleRequestListener implements Store.Observer<StringState> {
    private final LocaleManager manager;

    LocaleRequestListener(LocaleManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onChanged(StringState state) {
        manager.onLocaleRequested(state);
    }
}
