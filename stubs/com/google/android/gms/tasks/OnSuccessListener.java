// Stand-in for Google Play services tasks, which are not available here. Only the members the app
// calls.
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
