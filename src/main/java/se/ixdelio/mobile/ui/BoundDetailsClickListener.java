/*
 * Binds one episode at construction; each click calls the series details fragment's
 * onDownloadClick with that episode and the clicked view.
 */
package se.ixdelio.mobile.ui;

import android.view.View;

import se.ixdelio.model.catalog.Episode;

public final class BoundDetailsClickListener implements View.OnClickListener {

    private final SeriesDetailsFragment handler;
    private final Episode torrent;

    public BoundDetailsClickListener(SeriesDetailsFragment handler, Episode torrent) {
        this.handler = handler;
        this.torrent = torrent;
    }

    @Override
    public final void onClick(View v) {
        handler.onDownloadClick(torrent, v);
    }

}
