/*
 * Presenter actions for the settings screen: set the chosen provider and read the current one
 * back.
 */
package se.ixdelio.settings.presenter;

import se.ixdelio.mvp.ViewHost;
import se.ixdelio.store.search.Provider;

public interface SettingsView extends ViewHost<SettingsHost> {

    void setSelection(Provider selection);

    Provider getSelection();
}
