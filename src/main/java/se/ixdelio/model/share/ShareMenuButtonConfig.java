/*
 * JSON-mapped menu share button setting carrying only its share text.
 */
package se.ixdelio.model.share;

import com.google.gson.annotations.SerializedName;

public class ShareMenuButtonConfig {
    @SerializedName("shareText")
    public String shareText;
}
