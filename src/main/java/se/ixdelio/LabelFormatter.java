/*
 * Turns raw setting and catalog values into display strings, using string resources where a value
 * is known and falling back to the raw value or to fixed text otherwise.
 */
package se.ixdelio;

import android.content.res.Resources;
import android.text.TextUtils;

import dp.ws.popcorntime.R;

import se.ixdelio.settings.DeviceType;
import se.ixdelio.viewmodel.LocaleUtils;

public final class LabelFormatter {
    /**
     * Matching is exact and case-sensitive, so "Action" is not matched. Unknown genres return 0,
     * and a null genre throws NullPointerException in the string switch.
     */
    private static int genreLabelRes(String genre) {
        int id = 0;
        switch (genre) {
            case "action": {
                id = R.string.action;
                break;
            }
            case "adventure": {
                id = R.string.adventure;
                break;
            }
            case "animation": {
                id = R.string.animation;
                break;
            }
            case "biography": {
                id = R.string.biography;
                break;
            }
            case "comedy": {
                id = R.string.comedy;
                break;
            }
            case "crime": {
                id = R.string.crime;
                break;
            }
            case "documentary": {
                id = R.string.documentary;
                break;
            }
            case "drama": {
                id = R.string.drama;
                break;
            }
            case "family": {
                id = R.string.family;
                break;
            }
            case "fantasy": {
                id = R.string.fantasy;
                break;
            }
            case "film-noir": {
                id = R.string.film_noir;
                break;
            }
            case "history": {
                id = R.string.history;
                break;
            }
            case "horror": {
                id = R.string.horror;
                break;
            }
            case "music": {
                id = R.string.music;
                break;
            }
            case "musical": {
                id = R.string.musical;
                break;
            }
            case "mystery": {
                id = R.string.mystery;
                break;
            }
            case "romance": {
                id = R.string.romance;
                break;
            }
            case "sci-fi": {
                id = R.string.sci_fi;
                break;
            }
            case "short": {
                id = R.string.short_;
                break;
            }
            case "sport": {
                id = R.string.sport;
                break;
            }
            case "thriller": {
                id = R.string.thriller;
                break;
            }
            case "war": {
                id = R.string.war;
                break;
            }
            case "western": {
                id = R.string.western;
                break;
            }
        }
        return id;
    }

    public static String scaleLabel(Resources resources, Float scale) {
        // The Float is unboxed and compared exactly against five preset scales. For example, 0.85f
        // yields the "small" string, while 1.1f falls through and is returned as "1.1".
        return 0.7f == scale ? resources.getString(R.string.extra_small) :
                0.85f == scale ? resources.getString(R.string.small) :
                        1f == scale ? resources.getString(R.string.normal) :
                                1.25f == scale ? resources.getString(R.string.large) :
                                        1.5f == scale ? resources.getString(R.string.extra_large) :
                                                Float.toString(scale);
    }

    public static String genreLabel(Resources resources, String genre) {
        int id = genreLabelRes(genre);

        // Resource ids are never 0, so 0 signals an unmatched genre, and that raw genre string is
        // returned unchanged.
        return id > 0 ? resources.getString(id) : genre;
    }

    public static String sourceLabel(Resources resources, DeviceType deviceType) {
        int id = 0;
        // Any DeviceType other than MOBILE or TV gets the platform's unknown-name string.
        switch (deviceType) {
            case MOBILE: {
                id = R.string.mobile;
                break;
            }
            case TV: {
                id = R.string.tv;
                break;
            }
            default: {
                id = android.R.string.unknownName;
                break;
            }
        }
        return resources.getString(id);
    }

    public static String dubbingLabel(Resources resources, String lang) {
        // For a null or empty language code, the fixed English text is returned without going
        // through resources.
        return TextUtils.isEmpty(lang) ? "No dubbing" : LocaleUtils.getDisplayName(lang);
    }

    public static String subtitleColorLabel(Resources resources, String hex) {
        int id = 0;

        // Only these exact lowercase hex strings get a named color; "#FFFFFF" or any other value
        // is returned as is.
        switch (hex) {
            case "#ffffff":
                id = R.string.white;
                break;
            case "#ffff00":
                id = R.string.yellow;
                break;
            default:
                return hex;
        }

        return resources.getString(id);
    }
}
