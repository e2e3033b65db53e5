/*
 * Cache folder access; when the getter returns null, the binding leaves the layout unchanged.
 */
package se.ixdelio.settings;

import java.io.File;

public interface CacheFolderStore {

    void setCacheFolder(File folder);

    File getCacheFolder();

}
