/*
 * Runnable that, when run, passes its stored view to the static FavoritesActivity.updateFocus.
 */
package se.ixdelio.mobile.ui;

import android.view.View;

public final class FavoritesRunnable implements Runnable {
    private final View view;
    public FavoritesRunnable(View view) { this.view = view; }
    @Override
    public final void run() { FavoritesActivity.updateFocus(view); }
}
