/*
 * Holds observers in an array that each add or remove replaces rather than changes in place, using
 * compare-and-set so concurrent writers retry instead of locking. Readers take the current array
 * through snapshot and can iterate it while others modify the set.
 */
package se.ixdelio.arch;

import java.lang.reflect.Array;
import java.util.concurrent.atomic.AtomicReference;

// Copy-on-write set of observers, compared by identity.
public class ObserverSet<T> {

    private final Class<T> type;
    private final AtomicReference<T[]> array;

    public ObserverSet(Class<T> type) {
        this.type = type;
        array = new AtomicReference<>(newArray(0));
    }

    private int indexOf(T[] array, T observer) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] == observer) return i;
        }
        return -1;
    }

    private T[] newArray(int size) {
        //noinspection unchecked
        return (T[]) Array.newInstance(type, size);
    }

    public final boolean add(T who) {
        T[] oldArray;
        T[] newArray;
        do {
            oldArray = array.get();
            // An observer already present, compared by reference, leaves the set unchanged and
            // returns false.
            if (indexOf(oldArray, who) >= 0) return false;

            int len = oldArray.length;
            newArray = newArray(len + 1);
            System.arraycopy(oldArray, 0, newArray, 0, len);
            newArray[len] = who;
        } while (!array.compareAndSet(oldArray, newArray));
        return true;
    }

    public final T[] snapshot() {
        return array.get();
    }

    public final boolean remove(T who) {
        T[] oldArray;
        T[] newArray;
        do {
            oldArray = array.get();
            int len = oldArray.length;
            if (len == 0) return false;

            int i = indexOf(oldArray, who);
            if (i < 0) return false;

            if (len == 1) {
                newArray = newArray(0);
            } else {
                newArray = newArray(len - 1);
                // Example: removing index 1 of three copies element 0, then moves the one element
                // after it into index 1.
                System.arraycopy(oldArray, 0, newArray, 0, i);
                int numMoved = len - i - 1;
                System.arraycopy(oldArray, i + 1, newArray, i, numMoved);
            }
        } while (!array.compareAndSet(oldArray, newArray));
        return true;
    }
}
