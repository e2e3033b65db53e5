/*
 * Builds a stable 32-character hex device id and caches it in private preferences. The first call
 * combines ANDROID_ID, build serial, board and a wlan0 or eth0 MAC address into a name-based UUID.
 * Later calls return the stored value without recomputing.
 */
package se.ixdelio.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.UUID;

public final class DeviceId {

    public static String getDeviceId(Context context) {
        // check persisted value first
        SharedPreferences prefs = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id != null) {
            return id;
        }
        // try socket type (wifi/ethernet) based mac address
        ContentResolver resolver = context.getContentResolver();
        // ANDROID_ID also stands in for any missing part below. If it is null itself, the builder
        // appends the text "null".
        String androidId = Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID);
        String mac = getMacAddress("wlan0");
        if (TextUtils.isEmpty(mac)) {
            mac = getMacAddress("eth0");
        }
        // combine with hardware values
        StringBuilder builder = new StringBuilder();
        builder.append(androidId).append("-");
        // Any empty or "unknown" hardware value is replaced by ANDROID_ID, so the joined string
        // always has four dash-separated parts.
        builder.append(valueOrFallback(Build.SERIAL, androidId)).append("-");
        builder.append(valueOrFallback(Build.BOARD, androidId)).append("-");
        builder.append(!TextUtils.isEmpty(mac) ? mac : androidId);
        // generate uuid from string
        UUID uuid = UUID.nameUUIDFromBytes(builder.toString().getBytes());
        // nameUUIDFromBytes gives the same UUID for the same input. Dropping the four dashes
        // leaves 32 hex characters.
        id = uuid.toString().replaceAll("-", "");
        // persist
        prefs.edit().putString("id", id).apply();
        return id;
    }

    /**
     * Returns the hardware address of the first interface whose name matches type, ignoring case.
     * Returns null when none matches or listing fails, and "" for an empty address.
     */
    public static String getMacAddress(String type) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.getName().equalsIgnoreCase(type)) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    continue;
                }

                StringBuilder res = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two uppercase hex digits and a colon. For example {0x0A,
                    // 0x1B} gives "0A:1B:", and the last colon is then removed.
                    res.append(String.format("%02X:",b));
                }

                if (res.length() > 0) {
                    res.deleteCharAt(res.length() - 1);
                }
                return res.toString();
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String valueOrFallback(String value, String fallback) {
        return !TextUtils.isEmpty(value) && !"unknown".equals(value) ? value : fallback;
    }

}
