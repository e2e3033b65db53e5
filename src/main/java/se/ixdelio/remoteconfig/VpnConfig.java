/*
 * VPN section of RemoteConfig: provider names, several flags, and the nested alert and notice
 * contents held by VpnAlertConfig and VpnNoticeConfig.
 */
package se.ixdelio.remoteconfig;

import com.google.gson.annotations.SerializedName;

public final class VpnConfig {
    @SerializedName("providers")
    public String[] providers;

    @SerializedName("showCheckVpnConnectionOption")
    public boolean showCheckVpnConnectionOption;

    @SerializedName("checkVpnConnection")
    public boolean checkVpnConnection;

    @SerializedName("alert")
    public VpnAlertConfig alert;

    @SerializedName("notice")
    public VpnNoticeConfig notice;

    @SerializedName("vpnOpenBrowser")
    public boolean vpnOpenBrowser;
}
