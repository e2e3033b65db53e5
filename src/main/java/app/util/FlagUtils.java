/*
 * ORs the getValue() results of flag objects into an int bit mask and tests existing masks against
 * such combinations.
 */
package app.util;

import o.a.b.g_2;

public class FlagUtils {

    public static <T extends g_2> int combineFlags(int previousFlags, T... flags) {
        int newFlags = previousFlags;
        for (T flag: flags) {
            // Example: previous 0b0001 with flag values 0b0010 and 0b0100 gives 0b0111.
            newFlags |= flag.getValue();
        }

        return newFlags;
    }

    public static <T extends g_2> int combineFlags(T... flags) {
        return combineFlags(0, flags);
    }

    /**
     * Within the flagsToCheck, does this contain this flag.
     */

    public static <T extends g_2> boolean hasFlag(int flagsToCheck, T flagToCheck) {
        return containsAllFlags(flagsToCheck, flagToCheck);
    }

    public static <T extends g_2> boolean containsAllFlags(int flagsToCheck, T... flags) {
        int combinedFlags = combineFlags(flags);
        // Every requested bit must be present; with no flags the combined mask is 0, so this
        // returns true while containsAnyFlag returns false.
        return (flagsToCheck & combinedFlags) == combinedFlags;
    }

    public static <T extends g_2> boolean containsAnyFlag(int flagsToCheck, T... flags) {
        return (flagsToCheck & combineFlags(flags)) != 0;
    }
}
