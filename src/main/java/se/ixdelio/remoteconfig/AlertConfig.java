/*
 * Texts of the watch and download alerts in ExtConfig: a title and message each for TV and movie
 * items, plus the positive and negative button labels.
 */
package se.ixdelio.remoteconfig;

import com.google.gson.annotations.SerializedName;

public final class AlertConfig {
    @SerializedName("tvTitle")
    public String tvTitle;

    @SerializedName("tvMsg")
    public String tvMsg;

    @SerializedName("movieTitle")
    public String movieTitle;

    @SerializedName("movieMsg")
    public String movieMsg;

    @SerializedName("positiveBtn")
    public String positiveBtn;

    @SerializedName("negativeBtn")
    public String negativeBtn;
}
