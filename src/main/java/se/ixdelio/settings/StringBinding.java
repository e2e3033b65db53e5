/*
 * Store binding the app locale to StringAccessor: a non-null stored locale is loaded through
 * AppLocaleLoader at construction, and AppLocaleSaver is registered for later changes.
 */
package se.ixdelio.settings;

import se.ixdelio.arch.Store;

public final class StringBinding extends Store<StringState> {

    public StringBinding(StringState state, StringAccessor source) {
        super(state);

        String value = source.getAppLocale();
        if (value != null) {
            update(new AppLocaleLoader(value));
        }

        addObserver(new AppLocaleSaver(source), false);
    }

    static void setValue(String value, StringState state) {
        state.value = value;
    }

    static void saveValue(StringAccessor source, StringState state) {
        source.setAppLocale(state.value);
    }

}
