/*
 * Store consumer that passes its stored value and each holder, cast to DirectoryLayout, to
 * SettingsFragment.applyCacheFolder.
 */
package se.ixdelio.mobile.ui;

import se.ixdelio.arch.Store;
import se.ixdelio.settings.DirectoryLayout;

public final class SettingsPrefListener implements Store.Consumer  {
    private final Object value;
    public SettingsPrefListener(Object value) { this.value = value; }
    @Override
    public final void accept(Object holder) { SettingsFragment.applyCacheFolder(value, (DirectoryLayout) holder); }
}
