/*
 * Selection-change contract: setListener names the single listener, which receives the changed
 * item itself.
 */
package se.ixdelio.store.selection;

/**
 * Something whose selection can change, with one listener told about each change.
 */
public interface SelectableItem {

    void setListener(Listener listener);

    interface Listener {
        void onSelectionChanged(SelectableItem item);
    }
}
