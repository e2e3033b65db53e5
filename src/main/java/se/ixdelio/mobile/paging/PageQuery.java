/*
 * Pairs a provider id with the Gson list type used to deserialize each page of results.
 */
package se.ixdelio.mobile.paging;

import java.util.List;

import se.ixdelio.model.catalog.Category;

public final class PageQuery<T extends Category> {

    private final String id;
    /**
     * Passed to the page loader so responses become a List of the provider's concrete category
     * type.
     */
    private final com.google.gson.reflect.TypeToken<List<T>> type;

    /**
     * id doubles as the provider name returned by BasePageProvider.getName.
     */
    public PageQuery(String id, com.google.gson.reflect.TypeToken<List<T>> type) {
        this.id = id;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public com.google.gson.reflect.TypeToken<List<T>> getType() {
        return type;
    }
}
