/*
 * Wraps one analytics tracker behind static calls: init creates and configures the tracker once a
 * tracking id is known, and sendEvent forwards category and action events through it. Until init
 * succeeds with a non-empty id, sendEvent does nothing, so events sent earlier are dropped rather
 * than queued.
 */
package se.ixdelio.analytics2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders;

public class AnalyticsTracker {
    private static final AnalyticsTracker instance = new AnalyticsTracker();

    private Tracker defaultTracker;
    private GoogleAnalytics analytics;

    private AnalyticsTracker() {

    }

    @SuppressLint("MissingPermission")
    public static void init(Context context, String trackingId) {
        // An empty or null id returns early and leaves any tracker from an earlier init in place.
        if (TextUtils.isEmpty(trackingId))
            return;
        instance.analytics = GoogleAnalytics.getInstance(context);
        instance.defaultTracker = instance.analytics.newTracker(trackingId);
        instance.defaultTracker.enableAdvertisingIdCollection(false);
        instance.defaultTracker.enableExceptionReporting(false);
        instance.defaultTracker.enableAutoActivityTracking(false);
    }

    public static void sendEvent(String category, String action) {
        if (instance.defaultTracker == null)
            return;
        instance.defaultTracker.send(new HitBuilders.EventBuilder(category, action).build());
    }
}
