/*
 * Click listener that forwards the clicked view to the MovieDetailsFragment's onPlayClick, holding
 * no state besides that fragment.
 */
package se.ixdelio.mobile.ui.tvdetails;

import android.view.View;

public final class ToolbarClickListener implements View.OnClickListener {

    private final MovieDetailsFragment controller;

    public ToolbarClickListener(MovieDetailsFragment controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick( View v) {
        controller.onPlayClick(v);
    }


}
