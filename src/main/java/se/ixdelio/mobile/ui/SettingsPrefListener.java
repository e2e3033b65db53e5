package se.ixdelio.mobile.ui;

import se.ixdelio.arch.Store;
import se.ixdelio.settings.DirectoryLayout;

/**
 * Consumer that forwards directory layout changes to SettingsFragment for the held target.
 */
public final class SettingsPrefListener implements Store.Consumer  {
    private final Object target;
    public SettingsPrefListener(Object target) { this.target = target; }
    @Override
    public final void accept(Object value) { SettingsFragment.applyCacheFolder(target, (DirectoryLayout) value); }
}
