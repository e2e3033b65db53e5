/*
 * Content of a VPN notice: a title, text, icon URL and button label. The three-argument
 * constructor leaves iconUrl null, so an icon is set only by parsed data or a later assignment.
 */
package se.ixdelio.remoteconfig;

import com.google.gson.annotations.SerializedName;

public final class VpnNoticeConfig {
    @SerializedName("title")
    public String title;

    @SerializedName("text")
    public String text;

    @SerializedName("iconUrl")
    public String iconUrl;

    @SerializedName("button")
    public String button;

    public VpnNoticeConfig() { }

    public VpnNoticeConfig(String title, String text, String button) {
        this.title = title;
        this.text = text;
        this.button = button;
    }
}
