/*
 * Store consumer that casts each value to NewEpisodesNotifyHolder and passes it, with the
 * RemoteConfig captured at construction, to a static application method.
 */
package se.ixdelio.mobile;

import se.ixdelio.arch.Store;
import se.ixdelio.remoteconfig.RemoteConfig;
import se.ixdelio.settings.NewEpisodesNotifyHolder;

public final class ItemHandler implements Store.Consumer {
    private final RemoteConfig source;

    public ItemHandler(RemoteConfig source) {
        this.source = source;
    }

    @Override
    public final void accept(Object value) {
        PopcornApplication.onNewEpisodesNotify(source , (NewEpisodesNotifyHolder) value);
    }
}
