/*
 * Maps a hardware acceleration setting code to its localized name from string resources.
 */
package se.ixdelio.mobile;

import android.content.res.Resources;

import dp.ws.popcorntime.R;

public final class HardwareAccelerationLabels {

    public static String getHardwareAccelerationName(Resources resources, Integer hardware) {
        // Unboxing means a null code throws NullPointerException; codes -1 through 2 return
        // resource strings.
        switch (hardware) {
            case -1:
                return resources.getString(R.string.hardware_acceleration_automatic);
            case 0:
                return resources.getString(R.string.hardware_acceleration_disabled);
            case 1:
                return resources.getString(R.string.hardware_acceleration_decoding);
            case 2:
                return resources.getString(R.string.hardware_acceleration_full);
        }
        // Any other code, for example 5, falls through to its decimal text "5".
        return Integer.toString(hardware);
    }
}
