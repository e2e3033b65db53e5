/*
 * Cuts the requested permissions down to those not yet granted and requests only those, from an
 * activity or from a fragment. isGranted then reads the grant results that the result callback
 * delivers.
 */
package se.ixdelio.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the runtime permissions that are not granted yet. Each request method returns true when
 * it asked, so the caller waits for the result callback, and false when everything was granted.
 */
public final class PermissionUtils {

    private PermissionUtils() {
    }

    private static String[] missing(android.content.Context context, String... permissions) {
        // Keeps the order of the input, and a permission listed twice and not granted appears
        // twice.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing.toArray(new String[0]);
    }

    public static boolean requestIfMissing(Activity activity, int requestCode, String... permissions) {
        String[] missing = missing(activity, permissions);
        if (missing.length == 0) {
            return false;
        }
        ActivityCompat.requestPermissions(activity, missing, requestCode);
        return true;
    }

    public static boolean requestPermissions(Fragment fragment, int requestCode, String... permissions) {
        // A fragment with no context can neither check nor request, so it reports that nothing was
        // asked and no callback will come.
        if (fragment.getContext() == null) {
            return false;
        }
        String[] missing = missing(fragment.getContext(), permissions);
        if (missing.length == 0) {
            return false;
        }
        // Asking through the fragment sends the answer to the fragment's own result callback,
        // carrying this request code.
        fragment.requestPermissions(missing, requestCode);
        return true;
    }

    public static boolean isGranted(String[] permissions, int[] grantResults) {
        // An empty result array means the request was interrupted before any answer, so it counts
        // as not granted.
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            // Every permission must be granted: one denial among several makes the whole result
            // false.
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
