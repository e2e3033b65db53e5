/*
 * Store observer that casts each changed value to RemoteConfig and forwards it to the instance
 * method onRemoteConfig of the stored application.
 */
package se.ixdelio.mobile;

import se.ixdelio.arch.Store;
import se.ixdelio.remoteconfig.RemoteConfig;

public final class ProviderResultHandler implements Store.Observer {
    private final PopcornApplication application;

    public ProviderResultHandler(PopcornApplication application) {
        this.application = application;
    }

    @Override
    public final void onChanged(Object value) {
        application.onRemoteConfig((RemoteConfig) value);
    }
}
