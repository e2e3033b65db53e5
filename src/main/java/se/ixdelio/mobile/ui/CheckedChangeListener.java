/*
 * Relays a compound button's checked change to SeriesDetailsFragment.setEntryChecked, adding the
 * SearchResult bound at construction and passing the button and its new state through.
 */
package se.ixdelio.mobile.ui;

import android.widget.CompoundButton;

import se.ixdelio.model.catalog.SearchResult;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    private final SeriesDetailsFragment owner;
    private final SearchResult entry;

    public CheckedChangeListener(SeriesDetailsFragment owner, SearchResult entry) {
        this.owner = owner;
        this.entry = entry;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        owner.setEntryChecked(entry, compoundButton, isChecked);
    }
}
