/*
 * Per-category filter that yields an observable stream for a category and tests whether a result
 * matches.
 */
package se.ixdelio.store.search;

import io.reactivex.Observable;
import se.ixdelio.model.catalog.Category;

public interface ItemFilter {

    Observable<? extends Category> getStream (final Category category);
    <T extends Category> boolean matches (final T result);
}
