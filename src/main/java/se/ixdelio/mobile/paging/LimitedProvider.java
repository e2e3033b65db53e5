/*
 * Wraps another Provider and forwards every Provider call to it unchanged, adding three int values
 * that the getters only report back.
 */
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

    private final int title;
    private final int group;
    private final int label;

    /**
     * Holds all search, filter, result and group behaviour, so paging state and page sizes come
     * from the wrapped provider.
     */
    private final Provider delegate;

    /**
     * title, group and label are string resources, only reported through getters.
     */
    public LimitedProvider(int title, int group, int label, Provider delegate) {
        this.title = title;
        this.group = group;
        this.label = label;
        this.delegate = delegate;
    }

    @Override
    public String getName() {
        return delegate.getName();
    }

    @Override
    public Iterator<Observable<List<? extends Category>>> search(String query) {
        // The iterator comes straight from the delegate, so each call starts a new paging run only
        // if the delegate's search does.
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

    public int getGroup() {
        return group;
    }

    public int getLabel() {
        return label;
    }

    public int getTitle() {
        return title;
    }

    public int getIndex() {
        return title;
    }

}
