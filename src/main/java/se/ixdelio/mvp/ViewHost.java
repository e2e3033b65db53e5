/*
 * Contract between a presenter and the one view it drives, bound and unbound by the view itself.
 */
package se.ixdelio.mvp;

/**
 * A presenter as its view sees it: the view attaches itself while it is shown and detaches when it
 * goes away.
 */
public interface ViewHost<V> {
    void attach(V view);

    void detach(V view);
}
