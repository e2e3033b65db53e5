package se.ixdelio.viewmodel;

import se.ixdelio.arch.Store;

/**
 * Forwards each changed Store value to the holder as a State.
 */
public final class StateObserver implements Store.Observer {
    private final StateHolder holder;

    public StateObserver(StateHolder holder) {
        this.holder = holder;
    }
    
    @Override
    public final void onChanged(Object value) {
        holder.setState((State) value);
    }
}
