/*
 * Stateless shared combiner that casts its two inputs to ViewState and VpnCheckHolder, in that
 * order, and passes them to SettingsFragment.updateVpnState.
 */
package se.ixdelio.mobile.ui;

import se.ixdelio.arch.MergedStore;
import se.ixdelio.settings.VpnCheckHolder;

public final class SettingsDataListener implements MergedStore.Combiner {
    public static final SettingsDataListener INSTANCE = new SettingsDataListener();
    private SettingsDataListener() {}
    @Override
    public final void combine(Object obj, Object another) { SettingsFragment.updateVpnState((ViewState) obj, (VpnCheckHolder) another); }
}
