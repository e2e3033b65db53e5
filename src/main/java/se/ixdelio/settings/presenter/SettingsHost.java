/*
 * Receives filter changes and the provider option list, with its selected entry, from
 * SettingsPresenter.
 */
package se.ixdelio.settings.presenter;

import se.ixdelio.store.search.Provider;
import se.ixdelio.core.filter.Filter;

public interface SettingsHost {

    void onFilterChanged(Filter filter);

    void setOptions(Provider[] options, Provider selected);
}
