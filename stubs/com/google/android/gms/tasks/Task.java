// Stand-in for Google Play services tasks, which are not available here: a task that has already
// completed with its result. Only the members the app calls.
package com.google.android.gms.tasks;

public final class Task<T> {
    private final T result;

    public Task(T result) {
        this.result = result;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        // Runs at once here; Play services call it later on the main thread.
        listener.onSuccess(result);
        return this;
    }
}
