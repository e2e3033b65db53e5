package se.ixdelio.mobile.paging;

import java.util.List;

import se.ixdelio.model.catalog.Category;

public final class PageQuery<T extends Category> {

    private final String query;
    private final com.google.gson.reflect.TypeToken<List<T>> request;

    /**
     * query doubles as the provider name returned by BasePageProvider.getName.
     */
    public PageQuery(String query, com.google.gson.reflect.TypeToken<List<T>> request) {
        this.query = query;
        this.request = request;
    }

    public String getQuery() {
        return query;
    }

    public com.google.gson.reflect.TypeToken<List<T>> getRequest() {
        return request;
    }
}
