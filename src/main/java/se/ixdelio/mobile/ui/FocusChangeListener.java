/*
 * Forwards every focus change of its view, with the view and its new focus state, to
 * MainTvFragment.onListFocusChanged.
 */
package se.ixdelio.mobile.ui;

import android.view.View;

public final class FocusChangeListener implements View.OnFocusChangeListener {

    private final MainTvFragment handler;

    public FocusChangeListener(MainTvFragment handler) {
        this.handler = handler;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        handler.onListFocusChanged(v, hasFocus);
    }

}
