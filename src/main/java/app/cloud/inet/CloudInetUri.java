/*
 * Builds, once at construction, a colon-separated URN for reaching a LAN endpoint from the current
 * Wi-Fi SSID and the route's MAC, IPv4 address and ports. When the route or the SSID is unusable
 * it logs a warning and stores null, so getUri can return null.
 */
package app.cloud.inet;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import discovery.rpc.Route;
import app.util.Logger;
import app.util.StringUtil;

public class CloudInetUri {

    private final String uri;
    private final Context context;

    public CloudInetUri(final Route route, final Context context) {
        this.context = context;
        this.uri = buildUri(route, this.context);
    }

    /**
     * Builds the URI.
     * @param route
     * @return String
     */
    private String buildUri(final Route route, final Context context) {
        String error = "Incomplete or null inet route";

        // Syntax for WIFI-LAN :
        // uri:urn:inet-endpoint:ssid:my network:mac:00-11-22-33-44:ipv4:1.2.3.4:unsec:12345:sec:45678
        // Compulsory argument are:
        // IP Address & atleast unsecure or secure port

        if (route == null || (!route.hasIpv4()) ||
                !((route.hasUnsecurePort() && route.getUnsecurePort() >= 0) ||
                        (route.hasSecurePort() && route.getSecurePort() >= 0))) {

            // Reached when the route is null, lacks IPv4, or has no port that is both present and
            // zero or above. A route with only a secure port of 443 passes.
            Logger.logWarn("CloudInetUri", error);
            return null;
        }
        // A missing or unknown SSID arrives as null, which escapeSsid passes through, so the empty
        // check rejects it.
        final String ssid = escapeSsid(getSsid());
        if (StringUtil.isNullOrEmpty(ssid)) {
            error = "Invalid local SSID";

            Logger.logWarn("CloudInetUri", error);
            return null;
        }

        // Mac address may be null, its OK.
        final String mac = escapeSsid(route.getHardwareAddr());
        final String ipv4 = route.getIpv4();
        final int unsecPort = route.getUnsecurePort();
        final int secPort = route.getSecurePort();

        String urn = "uri:urn:inet-endpoint";
        urn += ":ssid:" + ssid + ":mac:" + mac + ":ipv4:" + ipv4;
        urn += ":unsec:" + unsecPort + ":sec:" + secPort;

        Logger.logTrace("CloudInetUri", "Created uri for local inet route");

        return urn;
    }

    /**
     * Escapes the provided SSID.
     * @param ssid
     * @return String
     */
    private String escapeSsid(final String ssid) {
        if (ssid == null) {
            return null;
        }

        String escapedSsid = ssid;
        // Backslashes are doubled before colons are escaped, so the backslash added in front of
        // each colon is not doubled again: a:b\c becomes a\:b\\c.
        escapedSsid = escapedSsid.replaceAll("\\\\", "\\\\\\\\");
        escapedSsid = escapedSsid.replaceAll(":", "\\\\:");
        return  escapedSsid;
    }

    private String getSsid() {
        final WifiManager wifiMgr = (WifiManager)context.getSystemService(
                                                  android.content.Context.WIFI_SERVICE);
        String ssid = null;
        WifiInfo info = null;
        if (wifiMgr != null &&
            (info = wifiMgr.getConnectionInfo()) != null) {

            ssid = info.getSSID();
            // UNKNOWN_SSID is mapped to null so buildUri rejects it like a missing SSID.
            if (WifiManager.UNKNOWN_SSID.equals(ssid)) {
                ssid = null;
            }
        }

        return ssid;
    }

    public String getUri() {
        return this.uri;
    }

}
