/*
 * Stateless shared store observer that casts each changed value to RemoteConfig and hands it to
 * the static updateFromConfig on the application class.
 */
package se.ixdelio.mobile;

import se.ixdelio.arch.Store;
import se.ixdelio.remoteconfig.RemoteConfig;

public final class ProgressHandler implements Store.Observer {
    public static final ProgressHandler INSTANCE = new ProgressHandler();

    private ProgressHandler() {
        // do nothing
    }

    @Override
    public final void onChanged(Object value) {
        PopcornApplication.updateFromConfig((RemoteConfig) value);
    }
}
