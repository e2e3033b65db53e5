// Stand-in for Google Play services availability: there are no Play services here, so it always
// answers SERVICE_MISSING. Only the members the app calls.
package com.google.android.gms.common;

import android.content.Context;

public final class GoogleApiAvailability {
    public static final int SERVICE_MISSING = 1;

    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    private GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return SERVICE_MISSING;
    }
}
