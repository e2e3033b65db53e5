/*
 * Checked-change listener that passes the button and its new state to
 * SourcesDetailsFragment.onSwitchChecked; unlike CheckedChangeListener, it carries no entry.
 */
package se.ixdelio.mobile.ui;

import android.widget.CompoundButton;

public final class SwitchCheckedListener implements CompoundButton.OnCheckedChangeListener {

    private final SourcesDetailsFragment owner;

    public SwitchCheckedListener(SourcesDetailsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        owner.onSwitchChecked(compoundButton, isChecked);
    }
}
