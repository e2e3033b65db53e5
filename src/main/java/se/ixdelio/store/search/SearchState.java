/*
 * View of a search: loading flag, last error and accumulated items.
 */
package se.ixdelio.store.search;

import java.util.List;

import se.ixdelio.model.catalog.Category;

public interface SearchState {
    boolean isLoading ();
    Throwable getError ();

    List<Category> getItems ();
}
