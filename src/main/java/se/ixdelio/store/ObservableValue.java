/*
 * Wraps a Value so that setting it pushes the holder to a BehaviorSubject. With notify set to
 * false, the value is stored silently and current subscribers get no emission.
 */
package se.ixdelio.store;

import io.reactivex.Observable;

public class ObservableValue<T> extends Value<T> {

    private final io.reactivex.subjects.Subject<Value<T>> changes;

    public ObservableValue () {
        changes = io.reactivex.subjects.BehaviorSubject.create();
    }

    @Override public void setValue (final T value) {
        setValueNotifying(value, true);
    }

    public void setValueNotifying (final T value, final boolean notify) {
        super.setValue(value);
        if (notify) {
            changes.onNext(this);
        }
    }

    public final Observable<Value<T>> observeChanges () {
        return changes;
    }

}
