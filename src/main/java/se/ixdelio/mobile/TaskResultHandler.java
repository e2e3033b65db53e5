/*
 * Store observer that casts each changed value to RemoteConfig and forwards it to the
 * application's onUpdaterConfig; any other value type throws ClassCastException.
 */
package se.ixdelio.mobile;

import se.ixdelio.arch.Store;
import se.ixdelio.remoteconfig.RemoteConfig;

public final class TaskResultHandler implements Store.Observer {
    private final PopcornApplication application;

    public TaskResultHandler(PopcornApplication application) {
        this.application = application;
    }

    @Override
    public final void onChanged(Object value) {
        application.onUpdaterConfig((RemoteConfig) value);
    }
}
