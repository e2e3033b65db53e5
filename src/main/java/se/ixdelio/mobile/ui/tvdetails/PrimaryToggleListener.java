/*
 * Checked-change listener that passes the toggled button and its new checked state straight to the
 * TvDetailsFragment's onPrimaryToggled.
 */
package se.ixdelio.mobile.ui.tvdetails;

import android.widget.CompoundButton;

public final class PrimaryToggleListener implements CompoundButton.OnCheckedChangeListener {

    private final TvDetailsFragment presenter;

    public PrimaryToggleListener(TvDetailsFragment presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        presenter.onPrimaryToggled(buttonView, isChecked);
    }


}
