package se.ixdelio.viewmodel;

/**
 * Persists and returns the State.
 */
public interface StateHolder {

    State getState();

    void setState(State state);
}
