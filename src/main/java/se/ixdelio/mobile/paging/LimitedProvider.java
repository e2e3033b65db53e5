package se.ixdelio.mobile.paging;

import java.util.Iterator;
import java.util.List;

import io.reactivex.Observable;
import se.ixdelio.core.filter.Filter;
import se.ixdelio.store.search.ItemFilter;
import se.ixdelio.store.search.Provider;
import se.ixdelio.store.search.ResultSource;
import se.ixdelio.model.catalog.Category;

public final class LimitedProvider implements Provider {

    private final int range;
    private final int pageSize;
    private final int maxPages;

    private final Provider delegate;

    /**
     * range, pageSize and maxPages are only reported through getters and do not limit the
     * delegate's search.
     */
    public LimitedProvider(int range, int pageSize, int maxPages, Provider delegate) {
        this.range = range;
        this.pageSize = pageSize;
        this.maxPages = maxPages;
        this.delegate = delegate;
    }

    @Override
    public String getName() {
        return delegate.getName();
    }

    @Override
    public Iterator<Observable<List<? extends Category>>> search(String query) {
        // Search goes straight to the delegate, so maxPages is not applied here.
        return delegate.search(query);
    }

    @Override
    public ItemFilter[] getFilters() {
        return delegate.getFilters();
    }

    @Override
    public ResultSource observeResults() {
        return delegate.observeResults();
    }

    @Override
    public Filter[] getGroups() {
        return (Filter[]) delegate.getGroups();
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getMaxPages() {
        return maxPages;
    }

    public int getTitle() {
        return range;
    }

    public int getIndex() {
        return range;
    }

}
