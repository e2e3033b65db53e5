/*
 * Ties store observers to an Android lifecycle: each observe call adds a StoreObserver to the
 * lifecycle, which subscribes the observer on resume and removes it on pause, and returns this so
 * calls can be chained.
 */
package se.ixdelio.arch;

import androidx.lifecycle.Lifecycle;

public final class LifecycleBinder {

    private final Lifecycle lifecycle;

    private LifecycleBinder(Lifecycle lifecycle) {
        this.lifecycle = lifecycle;
    }

    public static LifecycleBinder of(Lifecycle lifecycle) {
        return new LifecycleBinder(lifecycle);
    }

    public <T> LifecycleBinder observe(Store<T> store, Store.Observer<T> observer) {
        return observe(store, observer, true);
    }

    public <T> LifecycleBinder observe(Store<T> store, Store.Observer<T> observer, boolean deliverCurrent) {
        lifecycle.addObserver(new StoreObserver<>(store, observer, deliverCurrent));
        return this;
    }
}
