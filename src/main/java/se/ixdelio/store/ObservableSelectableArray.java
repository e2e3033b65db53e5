/*
 * Wraps a SelectableArray so each of the three setters first updates the items or index and then
 * pushes the array itself to a BehaviorSubject. New subscribers receive the latest holder at once,
 * and reading it gives the current state.
 */
package se.ixdelio.store;

import io.reactivex.Observable;

public class ObservableSelectableArray<T> extends SelectableArray<T> {

    private final io.reactivex.subjects.Subject<SelectableArray<T>> changes;

    public ObservableSelectableArray () {
        changes = io.reactivex.subjects.BehaviorSubject.create();
    }

    @Override public void setItems (final T[] items) {
        super.setItems(items);
        changes.onNext(this);
    }

    @Override public void setItemsAt (final T[] items, final int index) {
        super.setItemsAt(items, index);
        changes.onNext(this);
    }

    @Override public void setIndex (final int index) {
        super.setIndex(index);
        changes.onNext(this);
    }

    public Observable<SelectableArray<T>> observeChanges () {
        return changes;
    }

}
