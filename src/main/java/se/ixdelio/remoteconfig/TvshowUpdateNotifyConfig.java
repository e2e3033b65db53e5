/*
 * TV show update notification settings: flags, a percentage-keyed progress threshold, two topic
 * masks and a minimum episode count.
 */
package se.ixdelio.remoteconfig;

import com.google.gson.annotations.SerializedName;

public final class TvshowUpdateNotifyConfig {
    @SerializedName("enabled")
    public boolean enabled;

    @SerializedName("autosubscribe")
    public boolean autosubscribe;

    @SerializedName("autosubscribeProgress_%")
    public float autosubscribeProgress;

    @SerializedName("topicMask")
    public String topicMask;

    @SerializedName("topicSecondMask")
    public String topicSecondMask;

    @SerializedName("autosubscribeExt")
    public boolean autosubscribeExt;

    /**
     * The JSON key is spelled differently from the field, and stored or served data must keep the
     * key exactly as written.
     */
    @SerializedName("autosubscribeExtMinEpisodedWatched")
    public int autosubscribeExtMinEpisodesWatched;
}
