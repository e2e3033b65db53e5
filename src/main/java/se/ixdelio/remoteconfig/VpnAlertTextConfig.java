/*
 * One text block of a VPN alert with its line count, constructible empty or with both values.
 */
package se.ixdelio.remoteconfig;

import com.google.gson.annotations.SerializedName;

public final class VpnAlertTextConfig {
    @SerializedName("text")
    public String text;

    @SerializedName("lines")
    public int lines;

    public VpnAlertTextConfig() { }

    public VpnAlertTextConfig(String text, int lines) {
        this.text = text;
        this.lines = lines;
    }
}
