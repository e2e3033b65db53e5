/*
 * Observer on remote config that promotes the shared mode to FULL.
 */
package se.ixdelio.controller.mode;

import se.ixdelio.arch.Store;
import se.ixdelio.viewmodel.Mode;
import se.ixdelio.remoteconfig.RemoteConfig;

final class FullStateListener implements Store.Observer<RemoteConfig> {
    private final Mode.ModePresenter stateHolder;

    FullStateListener(Mode.ModePresenter stateHolder) {
        this.stateHolder = stateHolder;
    }

    @Override
    public final void onChanged(RemoteConfig remoteConfig) {
        // Sets FULL only when it is not already FULL and notifyUI is true; nothing here ever moves
        // the mode away from FULL.
        if (stateHolder.get() != Mode.FULL && remoteConfig.notifyUI)
            stateHolder.set(Mode.FULL);
    }
}
