package se.ixdelio.settings.presenter;

import se.ixdelio.store.search.SearchState;

/**
 * Receives search state and the query text.
 */
public interface ConnectionHost {

    void setState(SearchState state);

    void setQuery(String query);
}
