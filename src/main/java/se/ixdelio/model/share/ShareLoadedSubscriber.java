/*
 * Store observer that saves each changed ShareConfig through ShareConfigStore.setConfig, so
 * configs the presenter accepts reach its store.
 */
package se.ixdelio.model.share;

import se.ixdelio.arch.Store;

public final class ShareLoadedSubscriber implements Store.Observer {
    private final SharePresenter.ShareConfigStore store;

    public ShareLoadedSubscriber(SharePresenter.ShareConfigStore store) {
        super();
        this.store = store;
    }

    @Override
    public final void onChanged(Object config) {
        this.store.setConfig(((ShareConfig) config));
    }
}
