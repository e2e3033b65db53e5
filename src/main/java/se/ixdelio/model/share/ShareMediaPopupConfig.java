/*
 * Settings for the movie and TV share popups: the common popup fields plus a rate value and a
 * sharePoster flag.
 */
package se.ixdelio.model.share;

import com.google.gson.annotations.SerializedName;

public final class ShareMediaPopupConfig extends SharePopupConfig {
    @SerializedName("rate")
    public double rate;
    @SerializedName("sharePoster")
    public boolean sharePoster;

    public ShareMediaPopupConfig() {
        super();
    }
}
