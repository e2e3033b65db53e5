/*
 * Analytics section of RemoteConfig, read from its analytics key: two tracker ids and one long
 * timeout value.
 */
package se.ixdelio.remoteconfig;

import com.google.gson.annotations.SerializedName;

public final class AnalyticsConfig {
    @SerializedName("trackerId")
    public String trackerId;

    @SerializedName("vpnTrackerId")
    public String vpnTrackerId;

    @SerializedName("timeIsUpSeconds")
    public long timeIsUpSeconds;
}
