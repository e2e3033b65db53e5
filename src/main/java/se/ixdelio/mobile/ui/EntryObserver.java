/*
 * Store observer that casts each emitted value to RemoteConfig and hands it, with the Category
 * captured at construction, to SourcesDetailsFragment.applyConfig; other value types throw
 * ClassCastException.
 */
package se.ixdelio.mobile.ui;

import se.ixdelio.arch.Store;
import se.ixdelio.remoteconfig.RemoteConfig;
import se.ixdelio.model.catalog.Category;

public final class EntryObserver implements Store.Observer {

    private final SourcesDetailsFragment owner;
    private final Category entry;

    public EntryObserver(SourcesDetailsFragment owner, Category entry) {
        this.owner = owner;
        this.entry = entry;
    }

    @Override
    public final void onChanged(Object config) {
        owner.applyConfig(entry, (RemoteConfig) config);
    }
}
