/*
 * Static helpers for links: they rewrite or extend URI query strings, check whether a configured
 * install page can be opened on the device, and test whether a package is installed.
 */
package se.ixdelio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import se.ixdelio.utils.uri.QueryEncoder;
import se.ixdelio.remoteconfig.ExtConfig;

public final class LinkUtils {
    public static Uri sanitizeQuery(Uri uri) {
        String query = uri.getEncodedQuery();

        // A URI without a query is returned untouched, so filterQuery only ever sees a non-empty
        // string.
        if (TextUtils.isEmpty(query)) {
            return uri;
        }

        // The existing query is cleared and replaced by the already-encoded output of
        // QueryEncoder.filterQuery for the "swschema" name.
        return uri.buildUpon().clearQuery().encodedQuery(QueryEncoder.filterQuery(query, "swschema")).build();
    }

    public static Uri addReferrer(String uri, String referrer) {
        // appendQueryParameter encodes the referrer value and keeps any parameters already
        // present.
        return Uri.parse(uri).buildUpon().appendQueryParameter("referrer", referrer).build();
    }

    // A link is supported when the config names an install page that something on the device can
    // open.
    public static boolean isSupported(final Activity activity, ExtConfig cfg, Object... params) {
        // The checks short-circuit, so a null activity, null config or empty install URL never
        // reaches Uri.parse or the package manager; resolveActivity returns null when no installed
        // app handles the VIEW intent.
        return activity != null && cfg != null && !TextUtils.isEmpty(cfg.installUrl)
                && new Intent(Intent.ACTION_VIEW, Uri.parse(cfg.installUrl)).resolveActivity(activity.getPackageManager()) != null;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            // Flags of 0 ask for basic package info only; the lookup succeeding means the package
            // is installed.
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
