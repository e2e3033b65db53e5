/*
 * Stateless shared store observer that casts each changed value to RemoteConfig and passes it to
 * the static StatisticService.setConfig; other types throw ClassCastException.
 */
package se.ixdelio.mobile;

import se.ixdelio.arch.Store;
import se.ixdelio.remoteconfig.RemoteConfig;

public final class ProfileResultHandler implements Store.Observer {
    public static final ProfileResultHandler INSTANCE = new ProfileResultHandler();

    private ProfileResultHandler() {
        // do nothing
    }

    @Override
    public final void onChanged(Object value) {
        se.ixdelio.stats.StatisticService.setConfig((RemoteConfig) value);
    }
}
