/*
 * Drives a store subscription from lifecycle events. On resume it posts itself to the main thread,
 * where run adds the observer to the store; on pause it cancels that post and removes the
 * observer. On destroy it detaches from the lifecycle.
 */
package se.ixdelio.arch;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

final class StoreObserver<T> implements androidx.lifecycle.LifecycleEventObserver, Runnable {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Store.Observer<T> observer;
    private final Store<T> store;
    private final boolean deliverCurrent;

    StoreObserver(Store<T> store, Store.Observer<T> observer, boolean deliverCurrent) {
        this.store = store;
        this.observer = observer;
        this.deliverCurrent = deliverCurrent;
    }

    @Override
    public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
        switch (event) {
            case ON_RESUME:
                mainHandler.post(this);
                break;
            case ON_PAUSE:
                // Cancelling the pending post covers a pause that arrives before run, which would
                // otherwise subscribe after the removal.
                mainHandler.removeCallbacks(this);
                store.removeObserver(observer);
                break;
            case ON_DESTROY:
                owner.getLifecycle().removeObserver(this);
                break;
        }
    }

    @Override
    public void run() {
        store.addObserver(observer, deliverCurrent);
    }
}
