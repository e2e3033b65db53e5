/*
 * Reads the device language and chooses between language-coded options.
 */
package se.ixdelio.viewmodel;

import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

public final class LocaleUtils {

    /**
     * Returns only the language part, for example "pt" for Brazilian Portuguese. From API 24 it
     * uses the first of the user's locale list.
     */
    public static String getPreferredLanguage() {
        Locale l = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? LocaleList.getDefault().get(0)
                : Locale.getDefault();
        return l.getLanguage();
    }

    public static String getDisplayName(String code) {
        String name = LanguageNames.NAMES.get(code);
        // Unknown codes fall back to the code itself.
        return null == name ? code : name;
    }

    /**
     * The first loop accepts only an option with an underscore that equals the full lowercase
     * locale. The second accepts the first option equal to the language or the full locale. With
     * locale pt_PT and {"en","pt_br","pt"}, the first loop finds nothing and the second returns
     * "pt". Empty options return fallback.
     */
    public static String pickLocalized(String[] options, String fallback) {
        String fullLocale = Locale.getDefault().toString().toLowerCase();
        String language = getPreferredLanguage();
        for (String option : options) {
            // choose country specific if available
            if (option.matches(".*_.*")) {
                if (option.equals(fullLocale)) return option;
            }
        }
        for (String option : options) {
            if (!option.matches(".*_.*")) {
                if (option.equals(language)) return option;
            }
            // otherwise choose country/common match
            if (option.equals(fullLocale) || option.equals(language))
                return option;
        }
        return fallback;
    }
}
