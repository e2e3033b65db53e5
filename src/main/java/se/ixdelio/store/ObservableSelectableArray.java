package se.ixdelio.store;

import k.a.f;

/**
 * Every setter publishes this same instance after the base state changes, so subscribers read the
 * new items and index from the emitted value.
 */
public class ObservableSelectableArray<T> extends SelectableArray<T> {

    private final k.a.u.b<SelectableArray<T>> changes;

    public ObservableSelectableArray () {
        changes = k.a.u.a.g();
    }

    @Override public void setItems (final T[] items) {
        super.setItems(items);
        // The emit comes after super.setItems, so observers never see the old array.
        changes.a(this);
    }

    @Override public void setItemsAt (final T[] items, final int index) {
        super.setItemsAt(items, index);
        changes.a(this);
    }

    @Override public void setIndex (final int index) {
        super.setIndex(index);
        changes.a(this);
    }

    public f<SelectableArray<T>> observeChanges () {
        return changes;
    }

}
