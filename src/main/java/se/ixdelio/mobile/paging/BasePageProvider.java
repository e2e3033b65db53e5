/*
 * Supplies a Provider whose name, item filters, result source and groups are all fixed at
 * construction, with the name taken from the query id. PageIterator gives subclasses page-by-page
 * loading of search results. Each next() returns the page loader's observable for the current page
 * number. The iterator's state moves forward only as emitted lists pass back through accept. A
 * caller must subscribe to one page before calling hasNext or next again, or it gets the same page
 * number a second time.
 */
package se.ixdelio.mobile.paging;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import io.reactivex.Observable;
import se.ixdelio.core.filter.Filter;
import se.ixdelio.store.search.ItemFilter;
import se.ixdelio.store.search.Provider;
import se.ixdelio.store.search.ResultSource;
import se.ixdelio.model.catalog.Category;

public abstract class BasePageProvider<T extends Category> implements Provider {

    /**
     * Package-private so subclass iterators can read the query id, the Gson type and the groups
     * when they build page requests.
     */
    final PageQuery<T> info;
    final PlatformConfig api;
    final Filter[] filters;
    private final ItemFilter[] sources;
    private final ResultSource listing;

    public BasePageProvider(PageQuery<T> info, PlatformConfig api, Filter[] filters, ItemFilter[] sources, ResultSource listing) {
        this.info = info;
        this.api = api;
        this.filters = filters;
        this.sources = sources;
        this.listing = listing;
    }

    @Override
    public String getName() {
        return info.getId();
    }

    @Override
    public ItemFilter[] getFilters() {
        return sources;
    }

    @Override
    public ResultSource observeResults() {
        return listing;
    }

    @Override
    public Filter[] getGroups() {
        return filters;
    }

    /**
     * Subclasses implement only loadPage; the iterator doubles as the Consumer that records each
     * loaded page.
     */
    abstract class PageIterator implements Iterator<Observable<List<? extends Category>>>, io.reactivex.functions.Consumer<List<? extends Category>> {

        private final String query;
        private final int pageSize;

        /**
         * One-based by default and moved forward by one for every list the page observable emits.
         */
        private int page;
        private boolean hasMore;

        /**
         * Defaults to 75 results per page, starting at page 1.
         */
        PageIterator(String query) {
            this(query, 75);
        }

        PageIterator(String query, int pageSize) {
            this(query, pageSize, 1);
        }

        PageIterator(String query, int pageSize, int page) {
            this.query = query;
            this.pageSize = pageSize;
            this.page = page;
            hasMore = true;
        }

        protected abstract Observable<List<? extends Category>> loadPage(String query, int page);

        // A full page means more results may follow.
        @Override
        public final void accept(List<? extends Category> result) {
            // With pageSize 75, a list of 75 keeps hasMore true, while 40 or an empty list ends
            // the paging.
            hasMore = pageSize <= result.size();
            page += 1;
        }

        @Override
        public final boolean hasNext() {
            return hasMore;
        }

        @Override
        public final Observable<List<? extends Category>> next() {
            // After the last page, the failure is delivered as an error observable rather than
            // thrown from next.
            if (!hasMore) {
                return Observable.error(new NoSuchElementException());
            }

            // doOnNext runs accept only when the observable is subscribed and emits, so nothing
            // advances for a page that is never subscribed.
            return loadPage(query, page)
                    .doOnNext(this);
        }

    }
}
