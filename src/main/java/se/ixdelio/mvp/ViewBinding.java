/*
 * The binding is its own update: invalidate passes this object to Presenter.update, so the
 * subclass's apply runs against the bound view, or not at all when no view is bound.
 */
package se.ixdelio.mvp;

/**
 * Keeps a piece of view state; invalidate pushes it to the presenter's view, if one is bound.
 */
public abstract class ViewBinding<V> implements ViewUpdate<V> {
    private final Presenter<V> presenter;

    protected ViewBinding(Presenter<V> presenter) {
        this.presenter = presenter;
    }

    public final void invalidate() {
        presenter.update(this);
    }
}
