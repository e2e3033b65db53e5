/*
 * Tests FilterStore by setting its observeSources value and reading what each list after it then
 * holds and selects. The fixtures name every torrent after where it sits, "s<season>e<episode>"
 * for shows and the group name for films. That lets a test tell from the selected torrent's name
 * alone which season and episode the cascade ended on. show() holds season 1 with two episodes and
 * season 2 with three.
 */
package se.ixdelio.store.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import se.ixdelio.model.catalog.CinemaListCategory;
import se.ixdelio.model.catalog.CinemaShowsCategory;
import se.ixdelio.model.catalog.Episode;
import se.ixdelio.model.catalog.EpisodeGroup;
import se.ixdelio.model.catalog.GroupedCategory;
import se.ixdelio.model.catalog.SearchResult;
import se.ixdelio.model.catalog.ShowCategory;

/** The details choice cascade: source, seasons, episodes, torrent groups, torrents, subtitles. */
public class FilterStoreTest {

    private static Map<String, List<Episode>> groups(String... names) {
        // LinkedHashMap keeps the names in the order given, which is why the film test expects
        // "720p", its first name, to be selected.
        Map<String, List<Episode>> groups = new LinkedHashMap<>();
        for (String name : names) {
            Episode torrent = new Episode();
            torrent.setName(name);
            // Wrapped in an ArrayList because the list from Arrays.asList alone is fixed-size and
            // throws on add or remove.
            groups.put(name, new ArrayList<>(Arrays.asList(torrent)));
        }
        return groups;
    }

    private static EpisodeGroup season(int number, int episodes) {
        List<SearchResult> list = new ArrayList<>();
        for (int i = 1; i <= episodes; i++) {
            SearchResult episode = new SearchResult();
            // Each SearchResult carries its episode number, 1 to n, in totalResults; season(2, 3)
            // gives numbers 1, 2 and 3 holding s2e1, s2e2 and s2e3.
            episode.setTotalResults(i);
            episode.setResults(groups("s" + number + "e" + i));
            list.add(episode);
        }
        EpisodeGroup season = new EpisodeGroup();
        season.setSeasonNumber(number);
        season.setEpisodes(list);
        return season;
    }

    private static ShowCategory show() {
        ShowCategory show = new CinemaShowsCategory();
        show.setSeasons(Arrays.asList(season(1, 2), season(2, 3)));
        return show;
    }

    @Test
    public void aShowFillsSeasonsThenTheFirstEpisodeAndItsTorrents() {
        FilterStore store = new FilterStore();
        // A show fills the two seasons and selects season 1, which in turn fills its two episodes
        // and selects the only torrent of s1e1.
        store.observeSources().setValue(show());
        assertEquals(2, store.observeYears().getItems().length);
        assertEquals(1, store.observeYears().getSelected().getSeasonNumber());
        assertEquals(2, store.observeRatings().getItems().length);
        assertEquals("s1e1", store.observeSortOptions().getSelected().getName());

        // Choosing index 1 (season 2) reruns the cascade below it: three episodes, and s2e1 as the
        // selected torrent.
        store.observeYears().setIndex(1);
        assertEquals(3, store.observeRatings().getItems().length);
        assertEquals("s2e1", store.observeSortOptions().getSelected().getName());
    }

    @Test
    public void thePreferredSeasonAndEpisodeAreChosenWhenTheyExist() {
        FilterStore store = new FilterStore();
        // Both preferences are set before the source arrives; season 2 and episode 3 exist in
        // show(), so s2e3 ends up selected.
        store.setSelectedId(2);
        store.setRatingId(3);
        store.observeSources().setValue(show());
        assertEquals("s2e3", store.observeSortOptions().getSelected().getName());

        store = new FilterStore();
        // Season 7 and episode 9 don't exist in show(), so the store falls back to the first
        // season and episode, s1e1.
        store.setSelectedId(7);
        store.setRatingId(9);
        store.observeSources().setValue(show());
        assertEquals("s1e1", store.observeSortOptions().getSelected().getName());
    }

    @Test
    public void aFilmFillsTorrentGroupsStraightAndClearsSeasons() {
        FilterStore store = new FilterStore();
        store.observeSources().setValue(show());
        GroupedCategory film = new CinemaListCategory();
        film.setGroups(groups("720p", "1080p"));
        // Replacing the show with a film leaves the seasons null rather than an empty array, and
        // puts the two groups straight into observeSortEntries.
        store.observeSources().setValue(film);
        assertNull(store.observeYears().getItems());
        assertEquals(2, store.observeSortEntries().getItems().length);
        assertEquals("720p", store.observeSortOptions().getSelected().getName());
    }

    @Test
    public void clearingTheSourceForgetsThePreferencesAndNoTorrentDropsTheSubtitles() {
        FilterStore store = new FilterStore();
        store.setSelectedId(2);
        store.observeSources().setValue(show());
        // Gives observeSelectedItems a value so that the assertNull below shows that a null source
        // resets it.
        store.observeSelectedItems().setValue(new se.ixdelio.store.values.FilterValue());
        // A null source clears every list after it in the cascade.
        store.observeSources().setValue(null);
        assertNull(store.observeSortOptions().getItems());
        assertNull(store.observeGenreEntries().getItems());
        assertNull(store.observeSelectedItems().getValue());

        // The setSelectedId(2) made before the null source no longer holds, so the new show starts
        // on season 1.
        store.observeSources().setValue(show());
        assertEquals(1, store.observeYears().getSelected().getSeasonNumber());
    }
}
