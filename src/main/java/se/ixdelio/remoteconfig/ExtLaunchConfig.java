/*
 * Launch settings inside ExtConfig: an enabled flag and two long timings, a duration and a period.
 */
package se.ixdelio.remoteconfig;

import com.google.gson.annotations.SerializedName;

public final class ExtLaunchConfig {
    @SerializedName("enabled")
    public boolean enabled;

    @SerializedName("durationMillis")
    public long durationMillis;

    @SerializedName("periodMillis")
    public long periodMillis;
}
