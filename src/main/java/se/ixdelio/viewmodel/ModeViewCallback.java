package se.ixdelio.viewmodel;

import se.ixdelio.arch.Store;

/**
 * Forwards each changed Store value to the view as a Mode.
 */
public final class ModeViewCallback implements Store.Observer {
    private final Mode.ModeView view;

    public ModeViewCallback(Mode.ModeView view) {
        this.view = view;
    }
    
    @Override
    public final void onChanged(Object value) {
        view.setMode((Mode) value);
    }
}
