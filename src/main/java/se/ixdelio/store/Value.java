/*
 * Mutable holder for one value, null until set.
 */
package se.ixdelio.store;

public class Value<T> {

    private T value;

    public T getValue () {
        return value;
    }

    public void setValue (final T value) {
        this.value = value;
    }
}
