/*
 * Forwards every click on the view it is attached to to MainTvFragment.onSettingsClick, passing
 * the clicked view along.
 */
package se.ixdelio.mobile.ui;

import android.view.View;

public final class ControllerClickListener implements View.OnClickListener {

    private final MainTvFragment controller;

    public ControllerClickListener(MainTvFragment controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(View v) {
        controller.onSettingsClick(v);
    }
}
