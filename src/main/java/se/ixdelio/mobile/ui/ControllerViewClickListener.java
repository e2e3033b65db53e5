/*
 * Routes each click to MainTvFragment.onSearchClick with the clicked view, using the fragment
 * given at construction.
 */
package se.ixdelio.mobile.ui;

import android.view.View;

public final class ControllerViewClickListener implements View.OnClickListener {

    private final MainTvFragment controller;

    public ControllerViewClickListener(MainTvFragment controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(View v) {
        controller.onSearchClick(v);
    }
}
