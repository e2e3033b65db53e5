/*
 * Checked-change listener that passes the toggled button and its new checked state straight to the
 * TvDetailsFragment's onSecondaryToggled.
 */
package se.ixdelio.mobile.ui.tvdetails;

import android.widget.CompoundButton;

public final class SecondaryToggleListener implements CompoundButton.OnCheckedChangeListener {

    private final TvDetailsFragment presenter;

    public SecondaryToggleListener(TvDetailsFragment presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        presenter.onSecondaryToggled(buttonView, isChecked);
    }


}
