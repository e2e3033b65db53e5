package se.ixdelio.mobile.ui;

import android.view.View;

import se.ixdelio.model.catalog.Episode;

/**
 * Forwards a click to the owning detail fragment together with the episode bound to this listener.
 */
public final class ItemClickListener implements View.OnClickListener {

    private final SourcesDetailsFragment owner;
    private final Episode item;

    public ItemClickListener(SourcesDetailsFragment owner, Episode item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        owner.onItemClick(item, view);
    }
}
