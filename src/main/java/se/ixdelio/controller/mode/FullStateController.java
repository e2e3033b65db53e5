/*
 * Subscribes a listener to the remote config repository that switches the mode to FULL when a
 * config sets notifyUI.
 */
package se.ixdelio.controller.mode;

import se.ixdelio.viewmodel.Mode;
import se.ixdelio.remoteconfig.ConfigRepository;

public final class FullStateController {
    public FullStateController(Mode.ModePresenter modeState, ConfigRepository configState) {
        configState.addObserver(new FullStateListener(modeState));
    }
}
