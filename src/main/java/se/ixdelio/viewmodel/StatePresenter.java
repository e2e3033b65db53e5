package se.ixdelio.viewmodel;

import se.ixdelio.arch.Store;

/**
 * Stores State and starts from the holder's saved state when one exists. The observer is added
 * after the restore, so the restored value is not written back.
 */
public final class StatePresenter extends Store<State> {

    public StatePresenter(State initialState, StateHolder holder) {
	    super(initialState);

        State persisted = holder.getState();
        if (null != persisted) {
            set(persisted);
        }

        addObserver(new StateObserver(holder), false);
    }
}
