/*
 * apply is final and always passes the value fixed at construction, so subclasses write only
 * applyValue, and one update can be applied again and again with the same value.
 */
package se.ixdelio.mvp;

/**
 * An update that carries one value to the view.
 */
public abstract class ValueUpdate<V, T> implements ViewUpdate<V> {
    private final T value;

    protected ValueUpdate(T value) {
        this.value = value;
    }

    @Override
    public final void apply(V view) {
        applyValue(view, value);
    }

    protected abstract void applyValue(V view, T value);
}
