/*
 * Chains filter stages so that a selection at one level refills the next: the source category
 * fills years or sort entries, the selected year fills ratings, the selected rating fills sort
 * entries, the selected entry fills sort options, and the selected genre entry fills genre values.
 * Each link is a subscriber on a BehaviorSubject, so one set call runs the whole downstream
 * cascade synchronously before it returns. Stored season and rating ids are reapplied on each
 * refill, and a null source resets them.
 */
package se.ixdelio.store.filter;

import java.util.List;
import java.util.Map;

import se.ixdelio.model.catalog.Category;
import se.ixdelio.model.catalog.Episode;
import se.ixdelio.model.catalog.EpisodeGroup;
import se.ixdelio.model.catalog.GroupedCategory;
import se.ixdelio.model.catalog.SearchResult;
import se.ixdelio.model.catalog.ShowCategory;
import se.ixdelio.store.ObservableSelectableArray;
import se.ixdelio.store.ObservableValue;
import se.ixdelio.store.SelectableArray;
import se.ixdelio.store.Value;
import se.ixdelio.store.values.FilterValue;

public final class FilterStore implements FilterState {

    private final ObservableValue<Category>                                sourceSubject;
    private final ObservableSelectableArray<Map.Entry<String, List<Episode>>> sortEntriesSubject;
    private final ObservableSelectableArray<Episode>                       sortOptionsSubject;
    private final ObservableSelectableArray<Map.Entry<String,List<FilterValue>>> genreEntriesSubject;
    private final ObservableSelectableArray<FilterValue>                genreValuesSubject;
    private final ObservableValue<FilterValue> selectedItemsSubject;
    private final ObservableSelectableArray<EpisodeGroup> yearsSubject;
    private final ObservableSelectableArray<SearchResult> ratingsSubject;
    /**
     * -1 means there is no season number to restore; updateYears searches for a match only when
     * this is 0 or more.
     */
    private int selectedId = -1;
    /**
     * Same rule for ratings; updateRatings compares it against each result's getTotalResults.
     */
    private int selectedRatingId = -1;

    /**
     * Every subscriber is attached here, before any value is set. BehaviorSubject.create() holds
     * no initial item, so nothing fires until a setter is called.
     */
    public FilterStore () {
        sourceSubject         = new ObservableValue<>          ();
        sortEntriesSubject    = new ObservableSelectableArray<>();
        sortOptionsSubject    = new ObservableSelectableArray<>();
        genreEntriesSubject   = new ObservableSelectableArray<>();
        genreValuesSubject    = new ObservableSelectableArray<>();
        selectedItemsSubject  = new ObservableValue<>          ();
        yearsSubject          = new ObservableSelectableArray<>();
        ratingsSubject        = new ObservableSelectableArray<>();

        // Call update methods on source change
        sourceSubject.observeChanges().subscribe(new io.reactivex.functions.Consumer<Value<Category>>() {
            @Override public void accept(final Value<Category> value) {
                final Category category = value.getValue();
                if (category != null) {
                    // updateYears(null) must run first, because its cascade reaches
                    // updateSortEntries(null) through the ratings subscriber. The next call then
                    // replaces those empty entries with the category's groups; in the reverse
                    // order the groups would be wiped.
                    if (category instanceof GroupedCategory) {
                        updateYears (null);
                        updateSortEntries(((GroupedCategory) category).getGroups());
                    }
                    else if (category instanceof ShowCategory) {
                        updateYears(((ShowCategory) category).getSeasons());
                    }
                }
                else {
                    // Clearing both ids means later refills stay at index 0 instead of restoring
                    // an old season or rating.
                    selectedId = -1;
                    selectedRatingId = -1;
                    updateYears(null);
                }
            }
        });

        // Call update methods on year changes
        yearsSubject.observeChanges().subscribe(new io.reactivex.functions.Consumer<SelectableArray<EpisodeGroup>>() {
            @Override public void accept(final SelectableArray<EpisodeGroup> value) {
                // Runs on every emission, both the index-0 one from setItems and any later
                // setIndex. With no selection it passes null, which clears every stage below.
                updateRatings(value.getSelected() != null ? value.getSelected().getEpisodes() : null);
            }
        });

        // Call update methods on rating changes
        ratingsSubject.observeChanges().subscribe(new io.reactivex.functions.Consumer<SelectableArray<SearchResult>>() {
            @Override public void accept(final SelectableArray<SearchResult> value) {
                // Same pattern one level down: the selected rating's results become the sort
                // entries.
                updateSortEntries(value.getSelected() != null ? value.getSelected().getResults() : null);
            }
        });

        // Call update methods on sort changes
        sortEntriesSubject.observeChanges().subscribe(new io.reactivex.functions.Consumer<SelectableArray<Map.Entry<String,List<Episode>>>>() {
            @Override public void accept(final SelectableArray<Map.Entry<String,List<Episode>>> value) {
                final Map.Entry<String,List<Episode>> selected = value.getSelected();
                updateSortOptions(selected != null ? selected.getValue() : null);
            }
        });

        // Call update methods on sort changes
        sortOptionsSubject.observeChanges().subscribe(new io.reactivex.functions.Consumer<SelectableArray<Episode>>() {
            @Override public void accept(final SelectableArray<Episode> value) {
                final Episode sortOption = value.getSelected();
                // Only a null selection is handled here, clearing the genre entries and the
                // selected item; a non-null sort option changes nothing in this store.
                if (sortOption == null) {
                    genreEntriesSubject.setItems(null);
                    selectedItemsSubject.setValue(null);
                }
            }
        });

        // Call update methods on genre changes
        genreEntriesSubject.observeChanges().subscribe(new io.reactivex.functions.Consumer<SelectableArray<Map.Entry<String, List<FilterValue>>>>() {
            @Override public void accept(final SelectableArray<Map.Entry<String, List<FilterValue>>> value) {
                final Map.Entry<String, List<FilterValue>> selectedGenre = value.getSelected();
                // Copies the selected entry's list into an array, so that list must be non-null; a
                // null entry empties the genre values.
                genreValuesSubject.setItems(selectedGenre != null ? selectedGenre.getValue().toArray(new FilterValue[selectedGenre.getValue().size()]) : null);
            }
        });
    }

    /**
     * Only stores the id; nothing is reselected until ratings are next refilled.
     */
    @Override public void setRatingId(final int ratingId) {
        selectedRatingId = ratingId;
    }

    /**
     * Only stores the season number, which takes effect on the next updateYears.
     */
    @Override public void setSelectedId(int id) {
        selectedId = id;
    }

    private void updateRatings (final List<SearchResult> ratings) {
        ratingsSubject.setItems(ratings != null ?
                ratings.toArray(new SearchResult[ratings.size()])
                : null);

        // setItems has already selected index 0 and emitted. Each matching result then calls
        // setIndex and emits again, and because the loop does not stop, the last match wins.
        if (ratings != null && selectedRatingId >= 0) {
            for (int i = 0; i < ratings.size(); i++) {
                if (ratings.get(i).getTotalResults() == selectedRatingId) {
                    ratingsSubject.setIndex(i);
                }
            }
        }
    }

    private void updateSortEntries (final Map<String, List<Episode>> sort) {
        // Entries keep the map's entrySet iteration order, so which entry is at index 0 depends on
        // the map implementation. The raw Map.Entry array is an unchecked conversion.
        sortEntriesSubject.setItems(sort != null ?
                sort.entrySet().toArray(new Map.Entry[sort.entrySet().size()])
                : null);
    }

    private void updateYears (List<EpisodeGroup> groups) {
        yearsSubject.setItems(groups != null ?
                groups.toArray(new EpisodeGroup[groups.size()])
                : null);

        // Example with seasons numbered 1, 2, 3 and selectedId 2: setItems selects index 0 and the
        // cascade runs for season 1; then i = 1 matches, setIndex(1) emits and the cascade runs
        // again for season 2.
        if (groups != null && selectedId >= 0) {
            for (int i = 0; i < groups.size(); i++) {
                if (groups.get(i).getSeasonNumber() == selectedId) {
                    yearsSubject.setIndex(i);
                }
            }
        }
    }

    /**
     * An empty list gives an empty array and index -1, so the sort-options subscriber sees no
     * selection and clears the genres too.
     */
    private void updateSortOptions (final List<Episode> episodes) {
        sortOptionsSubject.setItems(episodes != null ?
                episodes.toArray(new Episode[episodes.size()])
                : null);
    }

    /**
     * Each getter returns the live store, so a caller that sets a value on it starts the same
     * cascade.
     */
    @Override public ObservableValue<Category> observeSources () {
        return sourceSubject;
    }

    @Override public ObservableSelectableArray<Map.Entry<String, List<Episode>>> observeSortEntries() {
        return sortEntriesSubject;
    }

    @Override public ObservableSelectableArray<Episode> observeSortOptions() {
        return sortOptionsSubject;
    }

    @Override public ObservableSelectableArray<Map.Entry<String,List<FilterValue>>> observeGenreEntries() {
        return genreEntriesSubject;
    }

    @Override public ObservableSelectableArray<FilterValue> observeGenreValues() {
        return genreValuesSubject;
    }

    @Override public ObservableValue<FilterValue> observeSelectedItems() {
        return selectedItemsSubject;
    }

    @Override public ObservableSelectableArray<EpisodeGroup> observeYears() {
        return yearsSubject;
    }

    @Override public ObservableSelectableArray<SearchResult> observeRatings() {
        return ratingsSubject;
    }
}
