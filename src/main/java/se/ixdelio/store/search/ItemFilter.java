package se.ixdelio.store.search;

import k.a.f;
import se.ixdelio.model.catalog.Category;

/**
 * A filter that supplies a stream for a category and tests single results.
 */
public interface ItemFilter {

    f<? extends Category> getStream (final Category category);
    <T extends Category> boolean matches (final T result);
}
