/*
 * Observer that saves the layout's root, which may already include the appended app folder, as the
 * cache folder; a null root clears the saved folder.
 */
package se.ixdelio.settings;

import se.ixdelio.arch.Store;

public final class CacheFolderSaver implements Store.Observer {

    private final CacheFolderStore store;

    public CacheFolderSaver(final CacheFolderStore store) {
        this.store = store;
    }

    @Override
    public final void onChanged(final Object data) {
        final DirectoryLayout holder = (DirectoryLayout) data;
        store.setCacheFolder(holder.getRoot());
    }

}
