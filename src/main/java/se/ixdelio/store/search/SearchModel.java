/*
 * Control side of a search. It holds the query and the active provider, reloads or continues
 * results through load, and looks up result sources and filters by category or playback event. It
 * also streams provider, selection and state changes.
 */
package se.ixdelio.store.search;

import io.reactivex.Observable;
import se.ixdelio.model.PlaybackEvent;
import se.ixdelio.model.catalog.Category;
import se.ixdelio.store.selection.SelectableItem;

public interface SearchModel {

    String getQuery ();
    SearchState getState ();
    ResultSource observeResults (final Category category);
    ResultSource observeResults (final PlaybackEvent event);

    void setProvider (final Provider provider);
    ItemFilter[] getFilters (final Category category);

    Provider getProvider ();

    void setQuery (final String query);

    void load (final boolean reload);

    Provider[] getProviders ();
    Observable<Provider> observeProviders ();

    Observable<SearchState> observeState ();

    Observable<SelectableItem> observeSelected ();

}
