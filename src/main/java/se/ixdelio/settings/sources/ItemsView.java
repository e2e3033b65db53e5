/*
 * Receives one category item and three indexed lists (names, episodes, keys), each with the index
 * of its selected entry.
 */
package se.ixdelio.settings.sources;

import se.ixdelio.model.catalog.Category;
import se.ixdelio.model.catalog.Episode;

public interface ItemsView<T extends Category> {

    void setItem(T item);

    void setNames(String[] names, int index);

    void setEntries(Episode[] entries, int index);

    void setKeys(String[] keys, int index);
}
