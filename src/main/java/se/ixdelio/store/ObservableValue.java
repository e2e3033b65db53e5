package se.ixdelio.store;

import k.a.f;

/**
 * A Value that emits itself on every set unless the caller asks for a silent update.
 */
public class ObservableValue<T> extends Value<T> {

    private final k.a.u.b<Value<T>> changes;

    public ObservableValue () {
        changes = k.a.u.a.g();
    }

    @Override public void setValue (final T value) {
        setValueNotifying(value, true);
    }

    /**
     * With notify false, the value changes but subscribers are not told.
     */
    public void setValueNotifying (final T value, final boolean notify) {
        super.setValue(value);
        if (notify) {
            changes.a(this);
        }
    }

    public final f<Value<T>> observeChanges () {
        return changes;
    }

}
