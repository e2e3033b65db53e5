/*
 * Specialises the sources details screen for shows. The season selector and a horizontal episode
 * list replace the single episode selector and the duration line. The presenter calls setSources
 * with the seasons and setSubtitles with that season's episodes; each choice writes its index back
 * into contentState, which drives the next step. The watched switch reads and writes WatchHistory
 * keyed by show title, season number and the episode's getTotalResults value. The watch and
 * download buttons go through playTorrent with a CacheEntry sized to the selected torrent.
 */
package se.ixdelio.mobile.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.player.castdevice.ChoiceItem;

import java.util.ArrayList;
import java.util.List;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dp.ws.popcorntime.R;
import se.ixdelio.ServiceComponent;
import se.ixdelio.WindowUtils;
import se.ixdelio.base.database.tables.WatchHistory;
import se.ixdelio.mobile.ui.adapters.EpisodeAdapter;
import se.ixdelio.model.CacheEntry;
import se.ixdelio.model.catalog.Episode;
import se.ixdelio.model.catalog.EpisodeGroup;
import se.ixdelio.model.catalog.SearchResult;
import se.ixdelio.model.catalog.ShowCategory;
import se.ixdelio.settings.sources.StreamsBinder;
import se.ixdelio.settings.sources.StreamsPresenter;
import se.ixdelio.settings.sources.StreamsView;

/**
 * Show details screen: a season and one of its episodes are chosen first, then the episode's
 * torrent. Each episode has its own watched mark.
 */
public final class SeriesDetailsFragment extends SourcesDetailsFragment<ShowCategory, StreamsView, StreamsBinder>
        implements StreamsView {

    /**
     * Created in onViewCreated and refilled by every setSubtitles call.
     */
    private EpisodeAdapter episodeAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_details_show, container, false);
    }

    @Override
    protected StreamsBinder createPresenter(ServiceComponent component) {
        // The presenter reads the search model and the shared filter state from the application
        // component.
        return new StreamsPresenter(component.getSearchModel(), component.getFilterState());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        watchButton.setOnClickListener(new BoundClickListener(this));
        // Shows have no single running time, and the episode list below takes the selector's
        // place.
        durationView.setVisibility(View.GONE);
        episodeSelector.setVisibility(View.GONE);
        RecyclerView episodeList = view.findViewById(R.id.episode_list);
        episodeList.setVisibility(View.VISIBLE);
        episodeList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The adapter gets contentState, the same state object the season choices write into.
        episodeList.setAdapter(episodeAdapter = new EpisodeAdapter(contentState));
    }

    @Override
    public void setItem(ShowCategory item) {
        super.setItem(item);
        phoneTitleView.setText(WindowUtils.parseHtml(item.getImageUrl()));
    }

    @Override
    public void setSources(EpisodeGroup[] seasons, int index) {
        List<ChoiceItem<?>> items = new ArrayList<>();
        // A null season array leaves the list empty, and setItems then shows no choices.
        for (int i = 0; seasons != null && i < seasons.length; i++) {
            final int position = i;
            // Each label is the season word plus the season number. Picking the choice sets that
            // season's position in observeYears; position is copied to a final local so the lambda
            // captures the loop index.
            ChoiceItem.addItem(items, new Choice(seasons[i], getString(R.string.season) + " " + seasons[i].getSeasonNumber(),
                    () -> contentState.observeYears().setIndex(position)));
        }
        seasonSelector.setItems(items, index);
    }

    @Override
    public void setSubtitles(SearchResult[] episodes, int index) {
        episodeAdapter.setEpisodes(episodes, index);
        // Null unless index is within range, so -1 or a stale index leaves the switch disabled.
        SearchResult episode = episodes != null && index >= 0 && index < episodes.length ? episodes[index] : null;
        // The listener is removed before setChecked so showing the stored state does not write
        // WatchHistory back.
        watchedToggle.setOnCheckedChangeListener(null);
        watchedToggle.setEnabled(episode != null);
        EpisodeGroup season = contentState.observeYears().getSelected();
        ShowCategory show = (ShowCategory) contentState.observeSources().getValue();
        // The listener is put back only when episode, season and show are all known, so a stale
        // listener never marks the wrong episode.
        if (episode != null && season != null && show != null) {
            watchedToggle.setChecked(WatchHistory.isWatched(getContext(), show.getTitle(), season.getSeasonNumber(), episode.getTotalResults()));
            watchedToggle.setOnCheckedChangeListener(new CheckedChangeListener(this, episode));
        }
    }

    /**
     * The watched mark of the chosen episode.
     */
    public void setEntryChecked(SearchResult episode, CompoundButton button, boolean checked) {
        EpisodeGroup season = contentState.observeYears().getSelected();
        String show = contentState.observeSources().getValue().getTitle();
        // Without a selected season the watched mark cannot be keyed, so the change is not
        // recorded.
        if (season == null) {
            return;
        }
        if (checked) {
            markWatched(show, season.getSeasonNumber(), episode.getTotalResults());
        } else {
            markUnwatched(show, season.getSeasonNumber(), episode.getTotalResults());
        }
    }

    @Override
    protected void bindEpisode(Episode item) {
        super.bindEpisode(item);
        // Each bound torrent gets its own download listener carrying that torrent, replacing the
        // one from the previous binding.
        downloadButton.setOnClickListener(new BoundDetailsClickListener(this, item));
    }

    public void onWatchClick(View view) {
        // Plays the torrent currently selected in observeSortOptions, not the one bound when the
        // listener was set.
        Episode item = contentState.observeSortOptions().getSelected();
        if (item != null) {
            // The "watch" cache entry carries the torrent's size; playback runs only through the
            // callback.
            playTorrent(new CacheEntry("watch", true, item.getSizeBytes()), () -> startPlayback(item));
        }
    }

    public void onDownloadClick(Episode item, View view) {
        // Requires the show itself to be loaded; the torrent comes in with the call.
        if (contentState.observeSources().getValue() != null) {
            playTorrent(new CacheEntry("download", true, item.getSizeBytes()), new PresenterItemRunnable2(this, item));
        }
    }

    public void handleEpisode(Episode item) {
        // Passes the torrent straight on to startDownload.
        startDownload(item);
    }
}
