/*
 * Null-tolerant string checks that treat null and the empty string alike.
 */
package app.util;

public class StringUtil {
    /**
     * Called to verify if the string passed in is empty or not.
     *
     * @param stringToVerify -
     *          The string which we are going to verify.
     * @return true if the string is empty, false otherwise.
     */
    public static boolean isNullOrEmpty(final String stringToVerify) {
        if (stringToVerify == null) {
            return true;
        }

        return stringToVerify.isEmpty();
    }

    public static boolean equalsNullSafe(final String stringOne, final String stringTwo) {
        // Null and "" count as equal: (null, "") gives true, ("a", null) gives false, and only two
        // non-empty strings reach equals.
        if (isNullOrEmpty(stringOne) && isNullOrEmpty(stringTwo)) {
            return true;
        }

        if (isNullOrEmpty(stringOne) || isNullOrEmpty(stringTwo)) {
            return false;
        }

        return stringOne.equals(stringTwo);
    }
}
