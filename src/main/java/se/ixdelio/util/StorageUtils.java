/*
 * Disk helpers: free-space lookup, choosing a storage directory, two size-to-text formatters, and
 * emptying or deleting directories. Failures are printed and not thrown, so callers get -1, null
 * or no effect.
 */
package se.ixdelio.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public final class StorageUtils {

    public static long getAvailableSpace(String path) {
        // Stays -1 if StatFs fails, for example on a missing path.
        long availableSpace = -1L;
        try {
            StatFs stat = new StatFs(path);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                availableSpace = stat.getAvailableBytes();
            } else {
                // Casting before multiplying avoids int overflow: 1,000,000 blocks of 4096 bytes
                // is 4,096,000,000.
                availableSpace = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return availableSpace;
    }

    public static File getExternalStorageDir(Context context) {
        File dir = null;
        try {
            boolean external = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
            // If storage is not mounted, uses the app's external cache dir, which can itself be
            // null.
            dir = external ? Environment.getExternalStorageDirectory() : context.getExternalCacheDir();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dir;
    }

    /**
     * Picks the unit with decimal thresholds but divides by powers of 1024. For example, 1,500,000
     * is at least 1,000,000, so it becomes 1500000 / 1048576, shown as "1.43 MB". Values below
     * 1000 print as whole bytes, such as "999 B".
     */
    public static String formatSize(long size) {
        String hrSize;
        if (size >= 1000000000) {
            hrSize = String.format(Locale.ENGLISH, "%.2f GB", size / 1024f / 1024f / 1024f);
        } else if (size >= 1000000) {
            hrSize = String.format(Locale.ENGLISH, "%.2f MB", size / 1024f / 1024f);
        } else if (size >= 1000) {
            hrSize = String.format(Locale.ENGLISH, "%.2f KB", size / 1024f);
        } else
            hrSize = String.format(Locale.ENGLISH, "%d B", size);
        return hrSize.replace(',', '.');
    }

    /**
     * Negative input counts as 0. exp is the whole power of unit that fits: 1536 with si false
     * gives exp 1, so "1.5 KiB". 1500 with si true gives "1.5 kB". Values below the unit print
     * with no space, such as "500B".
     */
    public static String formatSize(long bytes, boolean si) {
        bytes = bytes >= 0 ? bytes : 0;
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + "B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    public static void clearDirectory(File dir) {
        if (dir != null && dir.exists() && dir.isDirectory()) {
            try {
                // Removes the contents but keeps dir itself.
                org.apache.commons.io.FileUtils.cleanDirectory(dir);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void deleteDirectory(File dir) {
        if (dir != null && dir.exists() && dir.isDirectory()) {
            try {
                org.apache.commons.io.FileUtils.deleteDirectory(dir);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
