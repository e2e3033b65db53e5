/*
 * Adds usage counters to the installed-app check. Each change to installed increments the
 * interstitial counter and each change away increments the upgrade counter, and only then does the
 * base class update the state.
 */
package se.ixdelio.features;

import android.content.Context;

import se.ixdelio.prefs2.UsageTracker;
import se.ixdelio.viewmodel.StatePresenter;
import se.ixdelio.remoteconfig.ConfigRepository;

public final class TrackingInstalledAppChecker extends InstalledAppChecker {

    private final UsageTracker trackers;

    public TrackingInstalledAppChecker(Context context, ConfigRepository config, StatePresenter store, UsageTracker trackers) {
        super(context, config, store);
        this.trackers = trackers;
    }

    @Override
    protected void onInstalled() {
        trackers.interstitialCount.increment();
        super.onInstalled();
    }

    @Override
    protected void onNotInstalled() {
        trackers.upgradeCount.increment();
        super.onNotInstalled();
    }
}
