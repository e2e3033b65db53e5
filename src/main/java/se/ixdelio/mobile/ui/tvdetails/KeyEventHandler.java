/*
 * Key listener that defers to the ItemAdapter's handleKey and returns its result, where true marks
 * the key event as consumed.
 */
package se.ixdelio.mobile.ui.tvdetails;

import android.view.KeyEvent;
import android.view.View;

public final class KeyEventHandler implements View.OnKeyListener {

    private final TvShowDetailsFragment.ItemAdapter handler;

    public KeyEventHandler(TvShowDetailsFragment.ItemAdapter handler) {
        this.handler = handler;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        return handler.handleKey(v, keyCode, event);
    }


}
