/*
 * Holds a selectable value, an optional title and the item's position in its list, and leaves what
 * onSelected does to subclasses. addItem keeps the position equal to the list index, which the
 * single-choice dialog uses to pre-check an item.
 */
package com.player.castdevice;

import java.util.List;

public abstract class ChoiceItem<T> {
    private int index;
    private T value;
    private String title;

    public abstract void onSelected();

    public ChoiceItem(T value) {
        this(value, null);
    }

    public ChoiceItem(T value, String title) {
        this.value = value;
        this.title = title;
    }

    /**
     * Appends the item and records the new last index; for example, adding to a list of 3 sets
     * index 3. A null list or item, or an add that returns false, leaves the index at its default
     * of 0.
     */
    public static <T extends ChoiceItem> void addItem(List<T> list, T item) {
        if (list != null && item != null && list.add(item)) {
            item.setIndex(list.size() - 1);
        }
    }

    public T getValue() {
        return this.value;
    }

    /**
     * Defaults to the title, which is null when the one-argument constructor was used.
     */
    public CharSequence getText() {
        return getTitle();
    }

    public CharSequence getTitle() {
        return this.title;
    }

    public int getIndex() {
        return this.index;
    }

    protected void setIndex(int index) {
        this.index = index;
    }
}
