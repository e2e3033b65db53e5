/*
 * Store observer that casts each emitted value to ViewState and hands it to
 * SettingsFragment.updatePanel.
 */
package se.ixdelio.mobile.ui;

import se.ixdelio.arch.Store;

public final class SettingsPanelObserver implements Store.Observer {

    private final SettingsFragment fragment;

    public SettingsPanelObserver(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object panel) {
        fragment.updatePanel((ViewState) panel);
    }
}
