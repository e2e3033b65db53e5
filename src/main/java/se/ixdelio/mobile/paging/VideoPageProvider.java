/*
 * Concrete page provider whose search pages are loaded through the platform config using the
 * provider's groups, the query, the page number and the query's Gson list type. Each search gets
 * its own iterator, so paging state is not shared between searches.
 */
package se.ixdelio.mobile.paging;

import java.util.Iterator;
import java.util.List;

import io.reactivex.Observable;
import se.ixdelio.core.filter.Filter;
import se.ixdelio.store.search.ItemFilter;
import se.ixdelio.store.search.ResultSource;
import se.ixdelio.model.catalog.Category;
import se.ixdelio.model.catalog.GroupedCategory;

public final class VideoPageProvider<T extends Category> extends BasePageProvider<T> {

    public VideoPageProvider(PageQuery<T> info,
                             PlatformConfig api,
                             Filter[] filters,
                             ItemFilter[] sources,
                             ResultSource listing) {
        super(info, api, filters, sources, listing);
    }

    @Override
    public Iterator<Observable<List<? extends Category>>> search(String query) {
        // A fresh iterator starts at page 1 with the default page size of 75.
        return new VideoPageIterator(query);
    }

    private final class VideoPageIterator extends PageIterator {

        private VideoPageIterator(String query) {
            super(query);
        }

        @Override
        protected Observable<List<? extends Category>> loadPage(String query, int page) {
            // The map only widens List<T> to List<? extends Category> and emits the same list
            // object.
            return api.loadPage(filters, query, page, info.getType())
                    .map(new io.reactivex.functions.Function<List<T>, List<? extends Category>>() {
                        @Override
                        public List<? extends Category> apply(List<T> categories) {
                            return categories;
                        }
                    });
        }

    }

}
