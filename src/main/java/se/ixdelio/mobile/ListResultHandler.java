/*
 * Store observer that casts each changed value to RemoteConfig and forwards it to the
 * application's onRemoteConfigUpdated; other value types cause ClassCastException.
 */
package se.ixdelio.mobile;

import se.ixdelio.arch.Store;
import se.ixdelio.remoteconfig.RemoteConfig;

public final class ListResultHandler implements Store.Observer {
    private final PopcornApplication application;

    public ListResultHandler(PopcornApplication application) {
        this.application = application;
    }

    @Override
    public final void onChanged(Object value) {
        application.onRemoteConfigUpdated((RemoteConfig) value);
    }
}
