/*
 * Passes each locale the Store reports to BaseLocalizedActivity.applyLocale for the one activity
 * given at construction, and holds a strong reference to that activity.
 */
package se.ixdelio.mobile.ui;

import java.util.Locale;

import se.ixdelio.arch.Store;

/**
 * Recreates the activity in the new language when the app locale changes.
 */
final class LocaleObserver implements Store.Observer<Locale> {
    private final BaseLocalizedActivity activity;

    LocaleObserver(BaseLocalizedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(Locale locale) {
        BaseLocalizedActivity.applyLocale(activity, locale);
    }
}
