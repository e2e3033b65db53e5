/*
 * Shows movie details on top of the shared details screen: it inflates the movie layout, adds a
 * minutes label and an HTML description to the shared binding, and tracks the watched state for
 * the whole title rather than for a season or episode. Play and download both go through
 * playTorrent with a cache entry sized from the chosen torrent and tagged "watch" or "download",
 * plus a task that holds this fragment and the torrent.
 */
package se.ixdelio.mobile.ui.tvdetails;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Locale;

import dp.ws.popcorntime.R;
import se.ixdelio.model.CacheEntry;
import se.ixdelio.model.catalog.Category;
import se.ixdelio.model.catalog.Episode;
import se.ixdelio.model.catalog.GroupedCategory;

public final class MovieDetailsFragment extends TvDetailsFragment<GroupedCategory> {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_tv_details_movie, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The base class has already looked up playButton, so its listener can only be attached
        // after the super call.
        playButton.setOnClickListener(new ToolbarClickListener(this));
    }

    @Override
    protected void bindDetails(GroupedCategory details) {
        super.bindDetails(details);

        // The duration is a whole number of minutes, so 95 gives "95m"; the English locale keeps
        // the digits Western in every device language.
        durationView.setText(String.format(Locale.ENGLISH, "%dm", details.getDuration()));
        tvTitleView.setText(Html.fromHtml(details.getDescription()));

        // With no season or episode, the watched flag is read and written under season 0 and
        // episode 0.
        bindWatched(details, null, null);
    }

    public void onPlayClick(View view) {
        final Episode item = (Episode) contentState.getTorrents().getSelected();
        final Category details = (Category) contentState.getDetails().getValue();
        // Nothing starts until both the details and a torrent choice have loaded; a tap made
        // earlier is ignored.
        if (item != null && details != null) {
            playTorrent(new CacheEntry("watch", false, item.getSizeBytes()), new ApplyEntryTask(this, item));
        }
    }

    @Override
    protected void buildDownloadInfo(Episode item) {
        super.buildDownloadInfo(item);
        // The base class calls this only for torrents that are not yet downloaded, so a downloaded
        // torrent keeps the open-folder action set in onTorrentSelected.
        downloadButton.setOnClickListener(view -> playTorrent(new CacheEntry("download", false, item.getSizeBytes()), new RemoveEntryTask(MovieDetailsFragment.this, item)));
    }

    public void play(Episode item) {
        startWatching(item);
    }

    public void download(Episode item) {
        startDownload(item);
    }
}
