/*
 * Movie details screen built on SourcesDetailsFragment. It shows the runtime and a watched toggle
 * stored under the movie title with season 0 and episode 0, and hides the season and episode
 * selectors. Watch and download clicks go through playTorrent from the base class, whose task ends
 * in startPlayback or startDownload for the selected episode.
 */
package se.ixdelio.mobile.ui;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import java.util.Locale;

import dp.ws.popcorntime.R;
import se.ixdelio.ServiceComponent;
import se.ixdelio.base.database.tables.WatchHistory;
import se.ixdelio.model.CacheEntry;
import se.ixdelio.model.catalog.Episode;
import se.ixdelio.model.catalog.GroupedCategory;
import se.ixdelio.settings.sources.SourceView;
import se.ixdelio.settings.sources.SourcesPresenter;
import se.ixdelio.settings.sources.SourcesView;

public final class MovieDetailsFragment extends SourcesDetailsFragment<GroupedCategory,
        SourceView, SourcesView> implements SourceView {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_details_movie, container, false);
    }

    @Override
    protected SourcesView createPresenter(final ServiceComponent component) {
        return new SourcesPresenter(component.getSearchModel(), component.getFilterState());
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        watchButton.setOnClickListener(new PresenterClickListener(this));
    }

    @Override
    public void setItem(GroupedCategory item) {
        super.setItem(item);
        // Runtime is shown in minutes, such as "120m", with English digits whatever the locale.
        durationView.setText(String.format(Locale.ENGLISH, "%dm", item.getRuntime()));
        // The listener is removed before setChecked so that loading the stored state does not call
        // markWatched or markUnwatched; it is added back after.
        watchedToggle.setOnCheckedChangeListener(null);
        watchedToggle.setChecked(WatchHistory.isWatched(getContext(), item.getTitle(), 0, 0));
        watchedToggle.setOnCheckedChangeListener(this::onWatchedToggled);
        seasonSelector.setVisibility(View.GONE);
        phoneTitleView.setVisibility(View.VISIBLE);
        phoneTitleView.setText(Html.fromHtml(item.getImageUrl()));
        episodeSelector.setVisibility(View.GONE);
    }

    public void onWatchClick(final View v) {
        // Nothing happens when no sort option is selected.
        final Episode item = contentState.observeSortOptions().getSelected();
        if (item != null) {
            // The key "watch" and the episode size go to playTorrent, which checks free space
            // against this size.
            playTorrent(new CacheEntry("watch", false, item.getSizeBytes()),
                () -> onPlayClick(item));
        }
    }

    public void onWatchedToggled(final CompoundButton button, final boolean checked) {
        final String showTitle = contentState.observeSources().getValue().getTitle();
        if (checked) {
            markWatched(showTitle, 0, 0);
        } else {
            markUnwatched(showTitle, 0, 0);
        }
    }

    public void onDownloadClick(final Episode item, final View view) {
        // Nothing happens unless a source category is selected.
        if (contentState.observeSources().getValue() != null) {
            playTorrent(new CacheEntry("download", false, item.getSizeBytes()),
                new PresenterItemRunnable(this, item));
        }
    }

    @Override
    protected void bindEpisode(final Episode item) {
        super.bindEpisode(item);
        // Each bind sets a new listener holding that episode, replacing the old one.
        downloadButton.setOnClickListener(new PresenterItemClickListener2(this, item));
    }

    public void onPlayClick(Episode item) {
        startPlayback(item);
    }

    public void onDownloadRequest(Episode item) {
        startDownload(item);
    }

}
