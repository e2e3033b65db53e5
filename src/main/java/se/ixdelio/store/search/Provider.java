/*
 * Search source. SearchController matches its name against category ids, pulls successive result
 * batches from its search iterator and registers itself as listener on its groups.
 */
package se.ixdelio.store.search;

import java.util.Iterator;
import java.util.List;

import io.reactivex.Observable;
import se.ixdelio.model.catalog.Category;
import se.ixdelio.store.selection.SelectableItem;

public interface Provider {
    String getName ();

    Iterator<Observable<List<? extends Category>>> search (final String query);

    ItemFilter[] getFilters ();

    ResultSource observeResults ();

    SelectableItem[] getGroups ();
}
