package se.ixdelio;

import se.ixdelio.store.filter.FilterState;
import se.ixdelio.model.messaging.MessageSender;
import se.ixdelio.store.search.SearchModel;

/**
 * Service-level dependencies; getter names differ from the types they return.
 */
public interface ServiceComponent {
    FilterState getMessageBus();

    MessageSender getMessageSender();

    SearchModel getDataStore();
}
