package se.ixdelio.viewmodel;

import se.ixdelio.arch.Store;

/**
 * Two connection flags. Object.clone copies both, since they are primitives.
 */
public final class State implements Store.CloneableValue {

    public boolean connected, enabled;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
