/*
 * Immutable description of a storage location: its directory, a label and whether it is the
 * primary volume; it can only be built inside this package.
 */
package se.ixdelio.settings;

import java.io.File;

public final class StorageVolume {

    public final File directory;
    public final String label;
    public final boolean primary;

    StorageVolume(final File directory, final String label, final boolean primary) {
        this.label = label;
        this.directory = directory;
        this.primary = primary;
    }

}
