/*
 * VPN alert dialog content: a title, an array of text blocks with line counts, and a button label.
 * Gson can use the no-argument constructor, while the other fills all three fields.
 */
package se.ixdelio.remoteconfig;

import com.google.gson.annotations.SerializedName;

public final class VpnAlertConfig {
    @SerializedName("title")
    public String title;

    @SerializedName("texts")
    public VpnAlertTextConfig[] texts;

    @SerializedName("button")
    public String button;

    public VpnAlertConfig() { }

    public VpnAlertConfig(String title, VpnAlertTextConfig[] texts, String button) {
        this.title = title;
        this.texts = texts;
        this.button = button;
    }
}
