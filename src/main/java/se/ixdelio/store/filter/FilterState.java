/*
 * Read side of the filter chain. It exposes each observable stage (source category, years,
 * ratings, sort entries, sort options, genre entries, genre values and the selected item) so
 * callers can observe and set them. It also has setters for the two ids that the store reapplies
 * as selections when it refills years and ratings.
 */
package se.ixdelio.store.filter;

import java.util.List;
import java.util.Map;

import se.ixdelio.model.catalog.Category;
import se.ixdelio.model.catalog.Episode;
import se.ixdelio.model.catalog.EpisodeGroup;
import se.ixdelio.model.catalog.SearchResult;
import se.ixdelio.store.ObservableSelectableArray;
import se.ixdelio.store.ObservableValue;
import se.ixdelio.store.values.FilterValue;

public interface FilterState {
    ObservableValue<Category>                              observeSources();
    ObservableSelectableArray<Map.Entry<String,List<Episode>>> observeSortEntries();
    ObservableSelectableArray<Episode>                     observeSortOptions();
    ObservableSelectableArray<Map.Entry<String,List<FilterValue>>> observeGenreEntries();
    ObservableSelectableArray<FilterValue> observeGenreValues();
    ObservableSelectableArray<EpisodeGroup> observeYears();

    ObservableValue<FilterValue> observeSelectedItems();
    ObservableSelectableArray<SearchResult> observeRatings();

    void setRatingId(int ratingId);
    void setSelectedId(int id);

}
