/*
 * At most one view is bound at a time: attach swaps in a new one, detach clears it only when given
 * that same view, and update runs against the bound view.
 */
package se.ixdelio.mvp;

/**
 * Starts its work when the first view attaches, replays its state to each bound view through
 * bindView, and stops when the view detaches. Updates made while no view is bound are dropped; the
 * next bindView replays the current state.
 */
public abstract class Presenter<V> implements ViewHost<V> {
    private V view;

    @Override
    public final void attach(V view) {
        if (this.view != null) {
            // A second attach first detaches the current view, so the detach hook runs before the
            // attach hook for the new one; attach runs on every attach, not just the first.
            detach(this.view);
        }
        attach();
        this.view = view;
        bindView(view);
    }

    @Override
    public final void detach(V view) {
        // A late detach from a view that was already replaced is ignored, so it cannot unbind the
        // newer view.
        if (this.view == view && view != null) {
            this.view = null;
            detach();
        }
    }

    protected void attach() {
    }

    protected void bindView(V view) {
    }

    protected void detach() {
    }

    public final void update(ViewUpdate<V> update) {
        if (view != null) {
            update.apply(view);
        }
    }
}
