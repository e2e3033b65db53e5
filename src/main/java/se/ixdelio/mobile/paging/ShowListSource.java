/*
 * Fetches subtitle listings for a video and parses them into arrays of per-key subtitle entries.
 * The request shape is chosen by the kind of video: a single-title request or a show request that
 * adds season and episode values. The video is described either by a playback event's category id
 * or by the runtime class of a catalog category. Both paths share SubtitleParser, which keeps only
 * srt entries from the JSON response.
 */
package se.ixdelio.mobile.paging;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import se.ixdelio.store.search.ResultSource;
import se.ixdelio.store.values.FilterValue;
import se.ixdelio.model.PlaybackEvent;
import se.ixdelio.model.catalog.Category;
import se.ixdelio.model.catalog.CinemaListCategory;
import se.ixdelio.model.catalog.CinemaShowsCategory;
import se.ixdelio.model.catalog.Episode;
import se.ixdelio.model.catalog.EpisodeGroup;
import se.ixdelio.model.catalog.SearchResult;
import se.ixdelio.utils.JsonHelper;

public final class ShowListSource implements ResultSource {

    private final DefaultPlatformOptions api;

    public ShowListSource(DefaultPlatformOptions api) {
        this.api = api;
    }

    @Override
    public Observable<Map.Entry<String, List<FilterValue>>[]> fetchResults(PlaybackEvent event) {
        // Switching on a null categoryId throws NullPointerException at once. Any other unknown id
        // gives an error observable instead.
        switch (event.categoryId) {
            case "cinema-list":
                // Single titles pass only the title and a null trailing argument.
                return api.fetchSubtitles(event.title, null).map(new SubtitleParser());

            case "cinema-shows":
                // Shows also send season and episode as strings, in that order after the id.
                return api.fetchSubtitles(event.title, Integer.toString(event.season), Integer.toString(event.episode), null)
                    .map(new SubtitleParser());

            default:
                return Observable.error(new IllegalArgumentException("Wrong video info type"));
        }
    }

    @Override
    public Observable<Map.Entry<String, List<FilterValue>>[]> fetchResultsFor(Category category,
                                                                  EpisodeGroup episodeGroup,
                                                                  SearchResult searchResult,
                                                                  Episode episode) {
        // A null category fails both instanceof checks and reaches the error at the end.
        if (category instanceof CinemaListCategory) {
            return api.fetchSubtitles(category.getTitle(), episode != null ? episode.getName() : null).map(new SubtitleParser());
        } else if (category instanceof CinemaShowsCategory) {
            // Missing season or result-count sources are sent as empty strings and a missing
            // episode as null. For example, season 2 with no searchResult sends "2" and "".
            return api.fetchSubtitles(category.getTitle(),
                    episodeGroup != null ? Integer.toString(episodeGroup.getSeasonNumber()) : "",
                    searchResult != null ? Integer.toString(searchResult.getTotalResults()) : "",
                    episode != null ? episode.getName() : null).map(new SubtitleParser());
        }

        return Observable.error(new IllegalArgumentException("Wrong video info type"));
    }

    /**
     * Turns the raw JSON string into one map entry per key under the top-level "subs" object.
     */
    private static final class SubtitleParser implements io.reactivex.functions.Function<String, Map.Entry<String, List<FilterValue>>[]> {
        @Override
        public Map.Entry<String, List<FilterValue>>[] apply(String json) {
            // If the body is not an object or has no "subs" object, parsing fails. The map
            // operator then delivers the exception as the stream's error.
            JsonObject subs = new JsonParser().parse(json).getAsJsonObject().getAsJsonObject("subs");
            // Insertion order keeps the returned array in the same key order as the JSON.
            Map<String, List<FilterValue>> subtitles = new LinkedHashMap<>();
            FilterValue subtitle;
            for (Map.Entry<String, JsonElement> item : subs.entrySet()) {
                // Every value under "subs" must be an array of objects, or the getAs calls throw.
                JsonArray array = item.getValue().getAsJsonArray();
                List<FilterValue> list = new ArrayList<>();
                for (JsonElement element : array) {
                    JsonObject object = element.getAsJsonObject();
                    // Only subtitles in srt format are kept.
                    if ("srt".equals(JsonHelper.getString(object, "format"))) {
                        subtitle = new FilterValue();
                        subtitle.setUrl(JsonHelper.getString(object, "url"));
                        subtitle.setDelay(JsonHelper.getInt(object, "delay"));
                        list.add(subtitle);
                    }
                }
                // A key with no srt entries still appears, mapped to an empty list.
                subtitles.put(item.getKey(), list);
            }

            // For example, "subs" with keys "en" and "sv" yields a two-element array in that
            // order.
            return subtitles.entrySet().toArray(new Map.Entry[subtitles.entrySet().size()]);
        }
    }
}
