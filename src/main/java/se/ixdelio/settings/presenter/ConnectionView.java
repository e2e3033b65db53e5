/*
 * Actions the connection screen sends to its presenter: query changes and load requests.
 */
package se.ixdelio.settings.presenter;

import se.ixdelio.mvp.ViewHost;

public interface ConnectionView extends ViewHost<ConnectionHost> {

    void setQuery(String query);

    void load(boolean reload);
}
