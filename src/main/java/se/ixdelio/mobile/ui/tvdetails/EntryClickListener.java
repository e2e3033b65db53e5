/*
 * Click listener bound to one episode that forwards each click, with the clicked view, to the
 * TvDetailsFragment's onEntryClick method.
 */
package se.ixdelio.mobile.ui.tvdetails;

import android.view.View;

import se.ixdelio.model.catalog.Episode;

public final class EntryClickListener implements View.OnClickListener {

    private final TvDetailsFragment presenter;
    private final Episode entry;

    public EntryClickListener(TvDetailsFragment presenter, Episode entry) {
        this.presenter = presenter;
        this.entry = entry;
    }

    @Override
    public final void onClick(View v) {
        presenter.onEntryClick(entry, v);
    }


}
