/*
 * Observer on LocaleManager's locale store that passes each new locale to the static
 * onLocaleChanged hook, which reapplies the locale to application resources.
 */
package se.ixdelio.controller.locale;

import java.util.Locale;

import se.ixdelio.arch.Store;

final class LocaleChangeListener implements Store.Observer<Locale> {
    private final LocaleManager manager;

    LocaleChangeListener(LocaleManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onChanged(Locale locale) {
        LocaleManager.onLocaleChanged(manager, locale);
    }
}
