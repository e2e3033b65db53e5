/*
 * Modal popup settings: the common popup fields plus two long timings whose names mark seconds and
 * milliseconds respectively.
 */
package se.ixdelio.model.share;

import com.google.gson.annotations.SerializedName;

public final class ShareModalPopupConfig extends SharePopupConfig {
    @SerializedName("nextModalShareIntervalSec")
    public long nextModalShareIntervalSec;
    @SerializedName("sharedDelayMs")
    public long sharedDelayMs;

    public ShareModalPopupConfig() {
        super();
    }
}
