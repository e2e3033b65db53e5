/*
 * Reports each value together with the one before it; the first call sees null as the old value.
 */
package se.ixdelio.arch;

public abstract class ValueObserver<T> implements Store.Observer<T> {

    private T current;

    @Override
    public final void onChanged(T value) {
        onValueChanged(current, value);
        current = value;
    }

    protected abstract void onValueChanged(T oldValue, T newValue);
}
