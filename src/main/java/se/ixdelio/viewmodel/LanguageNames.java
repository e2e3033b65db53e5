/*
 * Lookup table from language codes to display names, read by LocaleUtils.getDisplayName.
 */
package se.ixdelio.viewmodel;

import java.util.LinkedHashMap;
import java.util.Map;

public interface LanguageNames {

    /**
     * Built by an anonymous LinkedHashMap subclass with an instance initializer, so iteration
     * follows the order of the put calls. The map is a shared constant but stays mutable.
     */
    Map<String, String> NAMES = new LinkedHashMap<String, String>() {{
        put("en", "English");
        put("es", "Español");
        put("nl", "Nederlands");
        put("pt", "Português");
        // Keys use the lowercase language_country form that LocaleUtils.pickLocalized builds from
        // the default locale.
        put("pt_br", "Brazilian Portuguese");
        // Two keys map to the same name here and for "he" and "iw" below. Either code then
        // resolves to one label.
        put("pb", "Brazilian Portuguese");
        put("ru", "P\u0443\u0441\u0441\u043a\u0438\u0439");
        put("tr", "Türkçe");
        put("it", "Italiano");
        put("fr", "Français");
        put("pl", "Polski");
        put("de", "Deutsch");
        put("ar", "العربية");
        put("ro", "Român");
        put("he", "עברית");
        put("iw", "עברית");
        put("id", "Indonesia");
        put("fi", "Suomi");
        put("ur", "اردو");
        put("fa", "\u0641\u0627\u0631\u0633\u06cc");
        put("hr", "Hrvatska");
        put("vi", "Việt");
        put("zh", "中文");
        put("zt", "Traditional Chinese");
        put("ze", "Simplified Chinese");
        put("el", "ελληνικά");
        put("sv", "Svenska");
        put("cs", "Čeština");
        put("hu", "Magyar");
        put("ko", "한국어");
        put("no", "Norsk");
        put("sr", "Српски");
        put("da", "Dansk");
        put("bg", "Български");
        put("th", "ไทย");
        put("ms", "Melayu");
        put("bn", "বাংলা");
        put("ja", "日本語");
        put("sl", "Slovenščina");
        put("mk", "Македонски");
        put("sq", "Shqip");
        put("bs", "Bosanski");
        put("sk", "Slovenčina");
        put("et", "Eesti");
        put("lv", "Latviešu");
        put("uk", "Українська");
        put("gl", "Galego");
        put("ca", "Català");
        put("ka", "ქართული");
        put("lt", "Lietuvių");
        put("si", "Sinhalese");
        put("la", "Latine");
        put("tl", "Tagalog");
        put("so", "Soomaaliga");
        put("cy", "Cymraeg");
        put("br", "Brezhoneg");
        put("ml", "മലയാളം");
        put("my", "Burmese");
        put("is", "Íslenska");
        put("hi", "हिन्दी");
        put("ta", "தமிழ்");
        put("te", "తెలుగు");
        put("af", "Afrikaans");
        put("eu", "euskara");
        put("ha", "هَوُسَ");
    }};
}
