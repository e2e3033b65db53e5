/*
 * Store observer that casts each new state to RemoteConfig and passes it, together with the
 * category fixed at construction, to the fragment's onRemoteConfigChanged.
 */
package se.ixdelio.mobile.ui.tvdetails;

import se.ixdelio.arch.Store;
import se.ixdelio.model.catalog.Category;
import se.ixdelio.remoteconfig.RemoteConfig;

public final class ResultCallback implements Store.Observer {

    private final TvDetailsFragment presenter;
    private final Category item;

    public ResultCallback(TvDetailsFragment presenter, Category item) {
        this.presenter = presenter;
        this.item = item;
    }

    @Override
    public final void onChanged( Object state) {
        presenter.onRemoteConfigChanged(item, (RemoteConfig) state);
    }


}
