/*
 * Holds an array and one selected index. getItem and getSelected return null for any index outside
 * the array or while the array is null. setItems resets the index to 0, or to -1 when the array is
 * null or empty.
 */
package se.ixdelio.store;

public class SelectableArray<T> {

    private T[] items;
    private int index;

    private int defaultIndex (final T[] ts) {
        return ts != null && ts.length > 0? 0 : -1;
    }

    public SelectableArray () {
        items  = null;
        index  = defaultIndex(null);
    }

    public T getSelected () {
        return getItem(index);
    }

    public T getItem (final int index) {
        return (index >= 0 && items != null && items.length > index) ? items[index] : null;
    }

    public void setItems (final T[] items) {
        this.items = items;
        this.index = defaultIndex(items);
    }

    /**
     * Takes the index as given, without comparing it to the array length; an out-of-range index
     * makes getSelected return null.
     */
    public void setItemsAt (final T[] items, final int index) {
        this.items = items;
        this.index = index;
    }

    public void setIndex (final int index) {
        this.index = index;
    }

    public T[] getItems () {
        return items;
    }

    public int getIndex () {
        return index;
    }
}
