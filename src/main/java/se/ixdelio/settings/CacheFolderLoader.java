/*
 * Consumer that calls setRoot on the received DirectoryLayout with its file, which also derives
 * the cache and downloads directories.
 */
package se.ixdelio.settings;

import java.io.File;

import se.ixdelio.arch.Store;

public final class CacheFolderLoader implements Store.Consumer {

    private final File file;

    public CacheFolderLoader(final File file) {
        this.file = file;
    }

    @Override
    public final void accept(final Object data) {
        final DirectoryLayout holder = (DirectoryLayout) data;
        holder.setRoot(file);
    }

}
