/*
 * Adapts PlatformConfig.getSeasons to the ItemFilter interface: getStream fetches a show's seasons
 * using the id kept in its title. It stores them on that same ShowCategory and emits the same
 * instance.
 */
package se.ixdelio.mobile.paging;

import io.reactivex.Observable;
import se.ixdelio.model.catalog.Category;
import se.ixdelio.model.catalog.ShowCategory;
import se.ixdelio.store.search.ItemFilter;

/**
 * Loads a show's seasons and episodes into it, as SubtitleSource does a film's torrents.
 */
public final class SeasonSource implements ItemFilter {

    private final PlatformConfig api;

    public SeasonSource(PlatformConfig api) {
        this.api = api;
    }

    @Override
    public Observable<? extends Category> getStream(Category category) {
        if (category instanceof ShowCategory) {
            ShowCategory show = (ShowCategory) category;
            return api.getSeasons(show.getTitle()).map(seasons -> {
                show.setSeasons(seasons);
                return show;
            });
        }
        // Any other Category type is reported through onError rather than thrown.
        return Observable.error(new IllegalArgumentException("Wrong video info type"));
    }

    @Override
    public <T extends Category> boolean matches(T item) {
        // Never reports a match for any item.
        return false;
    }
}
