/*
 * Declares getters for the filter state, message sender and search model.
 */
package se.ixdelio;

import se.ixdelio.store.filter.FilterState;
import se.ixdelio.model.messaging.MessageSender;
import se.ixdelio.store.search.SearchModel;

/**
 * Service-level dependencies.
 */
public interface ServiceComponent {
    FilterState getFilterState();

    MessageSender getMessageSender();

    SearchModel getSearchModel();
}
