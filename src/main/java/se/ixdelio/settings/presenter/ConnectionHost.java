package se.ixdelio.settings.presenter;

import se.ixdelio.store.search.SearchState;

/**
 * Receives search state and the query text for its label.
 */
public interface ConnectionHost {

    void setState(SearchState state);

    void setLabel(String query);
}
