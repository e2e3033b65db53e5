/*
 * Store of a DirectoryLayout that applies the saved cache folder through CacheFolderLoader when
 * one exists, then attaches CacheFolderSaver to persist later changes.
 */
package se.ixdelio.settings;

import java.io.File;

import se.ixdelio.arch.Store;

public final class CacheFolderBinding extends Store<DirectoryLayout> {

    public CacheFolderBinding(final DirectoryLayout holder, final CacheFolderStore store) {
        super(holder);
        final File folder = store.getCacheFolder();
        if (folder != null) {
            update(new CacheFolderLoader(folder));
        }
        addObserver(new CacheFolderSaver(store), false);
    }

}
