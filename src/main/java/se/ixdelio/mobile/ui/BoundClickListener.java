/*
 * Forwards each click on its view, with that view, to the series details fragment's onWatchClick.
 */
package se.ixdelio.mobile.ui;

import android.view.View;

public final class BoundClickListener implements View.OnClickListener {

    private final SeriesDetailsFragment handler;

    public BoundClickListener(SeriesDetailsFragment handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(View v) {
        handler.onWatchClick(v);
    }

}
