/*
 * Loads episode groups for grouped categories and attaches them to the category object that was
 * passed in. Other kinds of category get an error observable.
 */
package se.ixdelio.mobile.paging;

import java.util.List;
import java.util.Map;

import se.ixdelio.core.filter.Filter;
import se.ixdelio.store.search.ItemFilter;
import se.ixdelio.model.catalog.Category;
import se.ixdelio.model.catalog.Episode;
import se.ixdelio.model.catalog.GroupedCategory;

public final class SubtitleSource implements ItemFilter {

    private final PlatformConfig api;
    private final Filter filter;

    public SubtitleSource(PlatformConfig api, Filter filter) {
        this.api = api;
        this.filter = filter;
    }

    @Override
    public io.reactivex.Observable<? extends Category> getStream(Category videoInfo) {
        if (videoInfo instanceof GroupedCategory) {
            // The emitted value is the same category instance, updated with the loaded groups.
            return api.getEpisodeGroups(videoInfo.getTitle(), filter).map(new VideoInfoUpdater(((GroupedCategory) videoInfo)));
        }

        return io.reactivex.Observable.error(new IllegalArgumentException("Wrong video info type"));
    }

    @Override
    public <T extends Category> boolean matches(T item) {
        // Reports no item as matching, whatever the item is.
        return false;
    }

    private static final class VideoInfoUpdater implements io.reactivex.functions.Function<Map<String, List<Episode>>, GroupedCategory> {

        private final GroupedCategory videoInfo;

        private VideoInfoUpdater(GroupedCategory videoInfo) {
            this.videoInfo = videoInfo;
        }

        @Override
        public GroupedCategory apply(Map<String, List<Episode>> groups) {
            // Mutates the caller's category, so anyone holding that reference sees the new groups
            // even without using the emitted value.
            videoInfo.setGroups(groups);

            return videoInfo;
        }
    }
}
