/*
 * Binds one RemoteConfig item to a click listener, so each click calls MainFragment.onSiteClick
 * with that item and the clicked view.
 */
package se.ixdelio.mobile.ui;

import android.view.View;

import se.ixdelio.remoteconfig.RemoteConfig;

public final class PresenterItemClickListener implements View.OnClickListener {

    private final MainFragment handler;
    /**
     * Set once in the constructor, so every click reports the same item.
     */
    private final RemoteConfig item;

    public PresenterItemClickListener(MainFragment handler, RemoteConfig item) {
        this.handler = handler;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        handler.onSiteClick(item, v);
    }
}
