/*
 * Store observer that casts each changed value to DirectoryLayout and passes it to the settings
 * fragment; any other type throws ClassCastException.
 */
package se.ixdelio.mobile.ui;

import se.ixdelio.arch.Store;
import se.ixdelio.settings.DirectoryLayout;

public final class SettingsSelectionListener2 implements Store.Observer {

    private final SettingsFragment fragment;

    public SettingsSelectionListener2(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object v) {
        fragment.onDirectoryLayoutChanged((DirectoryLayout) v);
    }

}
