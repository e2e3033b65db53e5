/*
 * Two display modes and a store that syncs the current mode with a view.
 */
package se.ixdelio.viewmodel;

import se.ixdelio.arch.Store;

public enum Mode {
    FULL, WIKI;

    public interface ModeView {

        Mode getMode();

        void setMode(Mode mode);
    }

    public static final class ModePresenter extends Store<Mode> {

        public ModePresenter(Mode initialState, ModeView view) {
            super(initialState);
            Mode persisted = view.getMode();
            // The persisted mode is applied before the observer is added, so the restore is not
            // pushed back to the view.
            if (null != persisted && persisted != initialState) {
                set(persisted);
            }
            addObserver(new ModeViewCallback(view), false);
        }
    }
}
