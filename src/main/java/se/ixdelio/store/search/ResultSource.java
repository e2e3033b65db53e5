/*
 * Fetches keyed lists of filter values as one observable array. The input is either a playback
 * event or a category together with an episode group, a search result and an episode.
 */
package se.ixdelio.store.search;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import se.ixdelio.model.PlaybackEvent;
import se.ixdelio.model.catalog.Category;
import se.ixdelio.model.catalog.Episode;
import se.ixdelio.model.catalog.EpisodeGroup;
import se.ixdelio.model.catalog.SearchResult;
import se.ixdelio.store.values.FilterValue;

public interface ResultSource {

    Observable<Map.Entry<String, List<FilterValue>>[]> fetchResults              (final PlaybackEvent event);
    Observable<Map.Entry<String, List<FilterValue>>[]> fetchResultsFor (final Category category, final EpisodeGroup seasonEntry, final SearchResult yearEntry, final Episode episodeEntry);

}
