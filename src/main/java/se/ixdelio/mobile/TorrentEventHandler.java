/*
 * Stateless shared store consumer that casts each value to StartPageHolder and passes it to the
 * static onStartPage on the application class.
 */
package se.ixdelio.mobile;

import se.ixdelio.arch.Store;
import se.ixdelio.settings.StartPageHolder;

public final class TorrentEventHandler implements Store.Consumer {
    public static final TorrentEventHandler INSTANCE = new TorrentEventHandler();

    private TorrentEventHandler() {
        // do nothing
    }

    @Override
    public final void accept(Object value) {
        PopcornApplication.onStartPage((StartPageHolder) value);
    }
}
