/*
 * Store observer that casts each changed value to RemoteConfig and hands it, together with two
 * pagers fixed at construction, to a static application method; a value of another type throws
 * ClassCastException.
 */
package se.ixdelio.mobile;

import se.ixdelio.arch.Store;
import se.ixdelio.mobile.ui.paging.Pager;
import se.ixdelio.remoteconfig.RemoteConfig;

public final class DualResultHandler implements Store.Observer {
    private final Pager first;
    private final Pager second;

    public DualResultHandler(Pager first, Pager second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onChanged(Object value) {
        PopcornApplication.onAppConfig(first, second, (RemoteConfig) value);
    }
}
