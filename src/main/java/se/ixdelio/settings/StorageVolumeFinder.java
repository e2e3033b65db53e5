/*
 * Builds a list of storage volumes: the primary external storage when it is mounted, then other
 * mounted external directories that do not lie under the parent of the app's private external
 * folder. The Android version decides where candidates come from: the compat getExternalFilesDirs
 * call on KitKat and later, or the SECONDARY_STORAGE environment variable before that.
 */
package se.ixdelio.settings;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class StorageVolumeFinder {

    public static List<StorageVolume> findStorageVolumes(final Context context) {
        final List<StorageVolume> storageVolumes = new ArrayList<>();
        // The primary volume comes first, labelled device and marked primary, and only when
        // external storage reports mounted.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            storageVolumes.add(new StorageVolume(Environment.getExternalStorageDirectory(), "device", true));
        }
        final File privateExternalDir = context.getExternalFilesDir(null);
        // Without a private external directory there is no parent path to filter on, so at most
        // the primary volume is returned.
        if (privateExternalDir != null) {
            final List<File> externalDirs = new LinkedList<>();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                final File[] externalFilesDirs = ContextCompat.getExternalFilesDirs(context, null);
                for (final File file : externalFilesDirs) {
                    if (file != null) {
                        externalDirs.add(file);
                    }
                }
            } else {
                // This is the private directory itself, which the startsWith filter below drops
                // because its path begins with its own parent.
                externalDirs.add(context.getExternalFilesDir(null));
                try {
                    final String rawSecondaryStorageStr = System.getenv("SECONDARY_STORAGE");
                    if (rawSecondaryStorageStr != null) {
                        // Entries are split on File.pathSeparator, so two entries yield two
                        // candidates; a failure is printed and the candidates collected so far are
                        // kept.
                        final String[] rawSecondaryStorage = rawSecondaryStorageStr.split(File.pathSeparator);
                        for (final String rawSecondaryStoragePath : rawSecondaryStorage) {
                            externalDirs.add(new File(rawSecondaryStoragePath));
                        }
                    }
                } catch (final Throwable t) {
                    t.printStackTrace();
                }
            }

            // skip directories that lie on the primary external storage already added above
            final String privateExternalPath = privateExternalDir.getParent();
            // Labels are candidate indices counted before filtering: if candidate 0 is skipped,
            // the next volume is labelled 1.
            for (int i = 0; i < externalDirs.size(); ++i) {
                final File externalDir = externalDirs.get(i);
                final String externalPath = externalDir.getAbsolutePath();
                if (!externalPath.startsWith(privateExternalPath) && isMountedStorage(externalDir)) {
                    storageVolumes.add(new StorageVolume(externalDir, Integer.toString(i), false));
                }
            }
        }
        return storageVolumes;
    }

    /**
     * A null file is never mounted. Before KitKat, a directory counts as mounted only if it lists
     * at least one entry, so an empty or unreadable one is rejected.
     */
    public static boolean isMountedStorage(final File file) {
        if (file == null) return false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final String state = androidx.core.os.EnvironmentCompat.getStorageState(file);
            return Environment.MEDIA_MOUNTED.equals(state);
        } else {
            try {
                final String[] files = file.list();
                return files != null && files.length > 0;
            } catch (final Throwable t) {
                t.printStackTrace();
                return false;
            }
        }
    }

}
