/*
 * Holds a single value and pushes it to registered observers whenever it is set. Values that
 * implement CloneableValue are handed out as clones, so get and update work on a copy and only set
 * replaces the stored value.
 */
package se.ixdelio.arch;

public class Store<T> {

    public interface CloneableValue extends Cloneable {
        Object clone() throws CloneNotSupportedException;
    }

    @FunctionalInterface
    public interface Observer<T> {
        void onChanged(T value);
    }

    @FunctionalInterface
    public interface Consumer<T> {
        void accept(T value);
    }

    /**
     * A Consumer whose work is written as mutate.
     */
    @FunctionalInterface
    public interface Mutator<T> extends Consumer<T> {
        void mutate(T value);

        @Override
        default void accept(T value) {
            mutate(value);
        }
    }

    /**
     * Raw Observer type, because the set builds its arrays from a Class object, which cannot carry
     * the T parameter.
     */
    final ObserverSet<Observer> observers = new ObserverSet<>(Observer.class);

    private T value;

    public Store(T initial) {
        this.value = initial;
    }

    private T copyIfCloneable(T t) {
        if (t instanceof CloneableValue) {
            try {
                return (T) ((CloneableValue) t).clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        return t;
    }

    private void notifyObservers(T value) {
        // Notifying over a snapshot means observers added or removed during delivery do not change
        // this pass.
        Observer[] snapshot = this.observers.snapshot();
        for (Observer observer : snapshot) {
            //noinspection unchecked
            observer.onChanged(value);
        }
    }

    public T get() {
        return copyIfCloneable(this.value);
    }

    public void set(T value) {
        this.value = value;
        notifyObservers(value);
    }

    // Lets the consumer modify a copy of the value, then stores it and notifies observers.
    public void update(Consumer<? super T> consumer) {
        T value = get();
        // For values that are not CloneableValue, the consumer mutates the stored instance
        // directly, and set then only notifies again.
        consumer.accept(value);
        set(value);
    }

    public void addObserver(Observer<T> observer) {
        addObserver(observer, true);
    }

    public void addObserver(Observer<T> observer, boolean deliverCurrent) {
        // The current value goes out only when the observer was newly added, so adding it twice
        // delivers nothing.
        if (this.observers.add(observer) && deliverCurrent) {
            observer.onChanged(get());
        }
    }

    final int observerCount() {
        return this.observers.snapshot().length;
    }

    public void removeObserver(Observer<T> observer) {
        this.observers.remove(observer);
    }
}
