/*
 * Derives an app root folder and its cache and downloads subfolders from a chosen directory.
 * setRoot updates all three together so they stay consistent, and the getters return null until a
 * non-null root is set.
 */
package se.ixdelio.settings;

import java.io.File;

public final class DirectoryLayout {

    public final String folderName;
    private File root;
    private File cacheDir;
    private File downloadsDir;

    public DirectoryLayout(final String folderName) {
        this.folderName = folderName;
    }

    public File getCacheDir() {
        return cacheDir;
    }

    public void setRoot(final File newRoot) {
        File root = newRoot;
        if (root != null) {
            final String rootPath = root.getAbsolutePath();
            // The last path segment decides: with folderName app, /a/b becomes /a/b/app with cache
            // /a/b/app/cache, while /a/b/app is kept as is.
            final String[] rootPathIndices = rootPath.split("/");
            final String rootFolderName = rootPathIndices[rootPathIndices.length - 1];
            // append the app folder unless the given directory already is it
            if (!folderName.equals(rootFolderName)) {
                root = new File(root, folderName);
            }
            this.root = root;
            cacheDir = new File(root, "cache");
            downloadsDir = new File(root, "downloads");
        } else {
            this.root = null;
            this.cacheDir = null;
            this.downloadsDir = null;
        }
    }

    public File getDownloadsDir() {
        return downloadsDir;
    }

    public File getRoot() {
        return root;
    }

}
