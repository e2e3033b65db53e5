/*
 * Derives a stable device identifier by joining several hardware and system identifiers with the
 * package name and hashing the result with MD5 into 32 uppercase hex characters. Identifiers that
 * need a permission stay empty when it is missing, so the same device can produce a different ID
 * if its permissions change. describeDevice separately builds a readable label from the model, the
 * end of the serial and the manufacturer.
 */
package i.a.a.device;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import app.util.Logger;
import net.talribex.HexUtils;

import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class DeviceIdGenerator {

    public static String generateDeviceId(Context context) {
        // The values are joined without separators, so the hash depends on their exact order in
        // collectHardwareIds.
        String bigStringFromHardware = collectHardwareIds(context);
        String longID = bigStringFromHardware + context.getPackageName();
        String szId = md5Hex(longID);
        Logger.logTrace("DeviceIds", "-------------DeviceID Generated------------:" + szId);
        Logger.logTrace("DeviceIds", "DeviceUUID to return :" + szId);
        return szId;
    }

    public static String describeDevice(String alternativeName) {
        StringBuffer result = new StringBuffer();
        result.append(Build.MODEL);
        String serial = Build.SERIAL;
        if (serial != null) {
            result.append("_");
            // Only the last four characters are kept, e.g. MODEL M1, SERIAL X9876543, MANUFACTURER
            // Maker and name Tv give M1_6543 (Maker Tv).
            if (serial.length() > 4) {
                serial = serial.substring(serial.length() - 4);
            }
            result.append(serial);
        }
        result.append(" (");
        result.append(Build.MANUFACTURER);
        if (alternativeName != null) {
            result.append(" ");
            result.append(alternativeName);
        }
        result.append(")");
        return result.toString();
    }

    private static boolean hasPermission(Context context, String permission) {
        // 0 is PackageManager.PERMISSION_GRANTED.
        return context.checkCallingOrSelfPermission(permission) == 0;
    }

    private static String collectHardwareIds(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
        String deviceId = "";
        // Without this permission deviceId stays the empty string rather than null.
        if (hasPermission(context, "android.permission.READ_PHONE_STATE")) {
            deviceId = telephonyManager.getDeviceId();
        }
        // The fixed prefix 35 is followed by thirteen digits, each a build field's length modulo
        // 10, e.g. a BOARD 12 characters long contributes 2, so this is always 15 characters.
        String m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) + (Build.USER.length() % 10);
        String android_id = Settings.Secure.getString(context.getContentResolver(), "android_id");
        String m_szWLANMAC = getMacAddress("wlan");
        String m_szBTMAC = "";
        if (hasPermission(context, "android.permission.BLUETOOTH") && hasPermission(context, "android.permission.BLUETOOTH_ADMIN")) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null) {
                m_szBTMAC = bluetoothAdapter.getAddress() != null ? bluetoothAdapter.getAddress() : "";
                Logger.logTrace("DeviceIds", "m_szBTMAC " + m_szBTMAC);
            }
        }
        // A null android_id or MAC address is appended as the text null.
        return deviceId + m_szDevIDShort + android_id + m_szWLANMAC + m_szBTMAC;
    }

    // First interface whose name matches and that has a hardware address
    private static String getMacAddress(String ifName) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                // ifName goes into the pattern unquoted and matches case-insensitively anywhere in
                // the name, so wlan0 and WLAN1 both match; interfaces without a hardware address
                // are skipped.
                if (intf.getName() != null && intf.getName().matches(".*(?i)(" + ifName + ").*")) {
                    byte[] mac = intf.getHardwareAddress();
                    if (mac != null) {
                        return HexUtils.toHexString(mac);
                    }
                }
            }
            // Null when no matching interface has an address, or when listing fails below.
            return null;
        } catch (Exception e) {
            Logger.logInfo("DeviceIds", "Exception when getting WiFi MAC address", e);
            return null;
        }
    }

    private static String md5Hex(String longID) {
        Logger.logTrace("DeviceIds", "m_szLongID " + longID);
        MessageDigest localMessageDigest = null;
        try {
            localMessageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            Logger.logInfo("DeviceIds", "MessageDigst not found", e);
        }
        byte[] arrayOfByte = longID.getBytes();
        localMessageDigest.update(arrayOfByte, 0, longID.length());
        byte[] m_szUniqueID = localMessageDigest.digest();
        String szId = new String();
        for (int i = 0; i < m_szUniqueID.length; i++) {
            int ubyteInteger = m_szUniqueID[i] & 255;
            // Values 0 to 15 would give one hex digit, so a leading 0 keeps every byte at two
            // characters, e.g. 10 becomes 0a; sixteen bytes give 32 characters.
            if (ubyteInteger <= 15) {
                szId = szId + "0";
            }
            szId = szId + Integer.toHexString(ubyteInteger);
        }
        // Locale.US keeps the uppercase mapping independent of the device locale.
        return szId.toUpperCase(Locale.US);
    }
}
