// Stand-in for a Google Analytics tracker: keeps each sent hit in memory. Only the members the app
// calls.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Tracker {
    private final String trackingId;
    private final List<Map<String, String>> hits = new ArrayList<>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> hit) {
        hits.add(hit);
    }

    /**
     * No-ops here; Google Analytics turns each named feature on or off.
     */
    public void enableAutoActivityTracking(boolean enabled) {
    }

    public void enableExceptionReporting(boolean enabled) {
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public String getTrackingId() {
        return trackingId;
    }

    public List<Map<String, String>> getHits() {
        return hits;
    }
}
