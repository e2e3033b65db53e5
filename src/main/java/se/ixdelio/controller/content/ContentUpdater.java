/*
 * Asks the ConfigRepository to fetch remote config, always with the same source body. A fetch is
 * triggered by a device type change, by a flip of State.enabled, by the first VPN state that lists
 * clients or a 3-second fallback timer, by an hourly staleness check, and by explicit requests.
 * Every path ends in requestData, which hands any callbacks to fetch.
 */
package se.ixdelio.controller.content;

import android.os.Handler;
import android.text.format.DateUtils;

import se.ixdelio.arch.Store;
import se.ixdelio.arch.ValueObserver;
import se.ixdelio.prefs.PreferencesHolder;
import se.ixdelio.viewmodel.JsonSerializable;
import se.ixdelio.viewmodel.State;
import se.ixdelio.viewmodel.StatePresenter;
import se.ixdelio.viewmodel.VpnPresenter;
import se.ixdelio.viewmodel.VpnState;
import se.ixdelio.remoteconfig.ConfigRepository;
import se.ixdelio.remoteconfig.RemoteConfig;
import se.ixdelio.settings.DeviceType;

public final class ContentUpdater {
    private final ConfigRepository store;
    private final JsonSerializable source;

    public ContentUpdater(final ConfigRepository store, final DeviceType.DeviceTypeBinding deviceTypeState, final StatePresenter stateState, final VpnPresenter vpnState, JsonSerializable source) {
        this.store = store;
        this.source = source;

        deviceTypeState.addObserver(new StatusListener(this), false);
        stateState.addObserver(new ValueObserver<State>() {
            @Override
            protected void onValueChanged(State old, State s) {
                // A null previous value is skipped, so only a change of enabled between two known
                // states refetches.
                if (old != null && old.enabled != s.enabled) {
                    requestData();
                }
            }
        });
        final RefreshRunnable refreshRunnable = new RefreshRunnable(this);
        final Handler handler = new Handler();
        // Fallback first fetch after 3000 ms, in case no VPN state with clients arrives sooner.
        handler.postDelayed(refreshRunnable, 3000);
        vpnState.addObserver(new Store.Observer<VpnState>() {
            @Override
            public void onChanged(VpnState state) {
                // The first state with any client cancels the pending fallback and unregisters
                // this observer, so this branch fetches at most once; if the fallback already ran,
                // this fetch still happens as well.
                if (state.clients.size() > 0) {
                    handler.removeCallbacks(refreshRunnable);
                    vpnState.removeObserver(this);
                    requestData();
                }
            }
        });
    }

    // Gives the delayed refresh runnable access to the private request method
    static void refresh(ContentUpdater updater) {
        updater.requestData();
    }

    @SafeVarargs
    private final void requestData(io.reactivex.functions.Consumer<? super RemoteConfig>... postActions) {
        store.fetch(source, postActions);
    }

    public void refreshIfStale() {
        // Fetches only when at least an hour (3,600,000 ms) has passed since the stored last fetch
        // time; 3,599,999 ms does nothing.
        if (System.currentTimeMillis() - PreferencesHolder.getStore().getLastFetchTime() >= DateUtils.HOUR_IN_MILLIS) {
            requestData();
        }
    }

    /**
     * Wraps the single callback into the varargs array passed to fetch.
     */
    public void request(io.reactivex.functions.Consumer<? super RemoteConfig> callback) {
        //noinspection unchecked
        requestData(callback);
    }

    public void onStateChanged(DeviceType deviceType) {
        requestData();
    }
}
