/*
 * Persists every setting in a single SharedPreferences, with one key per setting, by implementing
 * all the store and accessor interfaces the bindings use. Each setter opens a new editor, puts the
 * value or removes the key when given null, and calls apply. The change is therefore visible in
 * memory at once and written to disk in the background. Getters return null when a key is absent,
 * which makes the binding constructors skip loading and leave the holder's defaults in place.
 */
package se.ixdelio.settings;

import android.content.SharedPreferences;

import java.io.File;

public final class SharedPreferencesSettings implements DeviceType.DeviceTypeAccessor,
                                                StringAccessor,
                                                StartPageStore,
                                                HardwareAccelerationStore,
                                                SubtitleLanguageStore,
                                                SubtitleFontSizeStore,
                                                SubtitleFontColorStore,
                                                IntegerAccessor,
                                                MaxDownloadSpeedStore,
                                                ConnectionsLimitStore,
                                                OnlyWifiStore,
                                                CacheFolderStore,
                                                ClearOnExitStore,
                                                VpnCheckStore,
                                                NewEpisodesNotifyStore {

    /**
     * Holds every key below; each key must be read with the same type it was written with, since
     * SharedPreferences throws ClassCastException otherwise.
     */
    private final SharedPreferences preferences;

    public SharedPreferencesSettings(final SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Stores the absolute path, so a relative File is resolved against the working directory
     * before saving; getCacheFolder rebuilds a File from that string.
     */
    @Override
    public void setCacheFolder(final File file) {
        (file != null ? preferences.edit().putString("chache-folder-path", file.getAbsolutePath()) : preferences.edit().remove("chache-folder-path")).apply();
    }

    /**
     * Stores the enum constant's name; renaming a DeviceType constant leaves saved names that
     * getDeviceType can no longer parse.
     */
    @Override
    public void setDeviceType(final DeviceType type) {
        (type != null ? preferences.edit().putString("interface_type", type.name()) : preferences.edit().remove("interface_type")).apply();
    }

    @Override
    public void setAppLocale(final String value) {
        (value != null ? preferences.edit().putString("app-locale", value) : preferences.edit().remove("app-locale")).apply();
    }

    /**
     * The numeric setters unbox only inside the put branch, so a null argument never reaches
     * unboxing and takes the remove branch instead.
     */
    @Override
    public void setStartPage(final Integer page) {
        (page != null ? preferences.edit().putInt("start-page", page) : preferences.edit().remove("start-page")).apply();
    }

    @Override
    public void setHardwareAcceleration(final Integer value) {
        (value != null ? preferences.edit().putInt("hardware-acceleration", value) : preferences.edit().remove("hardware-acceleration")).apply();
    }

    @Override
    public void setSubtitleLanguage(final String language) {
        (language != null ? preferences.edit().putString("subtitle-language", language) : preferences.edit().remove("subtitle-language")).apply();
    }

    /**
     * The size is saved as a float; getSubtitleFontSize reads it back with getFloat under the same
     * key.
     */
    @Override
    public void setSubtitleFontSize(final Float size) {
        (size != null ? preferences.edit().putFloat("subtitle-font-size", size) : preferences.edit().remove("subtitle-font-size")).apply();
    }

    @Override
    public void setSubtitleFontColor(String color) {
        (color != null ? preferences.edit().putString("subtitle-font-color", color) : preferences.edit().remove("subtitle-font-color")).apply();
    }

    /**
     * Upload speed has its own key, read back by getMaxUploadSpeed, separate from the download
     * limit below.
     */
    @Override
    public void setMaxUploadSpeed(final Integer maxUploadSpeed) {
        (maxUploadSpeed != null ? preferences.edit().putInt("maximum-upload-speed", maxUploadSpeed) : preferences.edit().remove("maximum-upload-speed")).apply();
    }

    @Override
    public void setMaxDownloadSpeed(final Integer maxDownloadSpeed) {
        (maxDownloadSpeed != null ? preferences.edit().putInt("maximum-download-speed", maxDownloadSpeed) : preferences.edit().remove("maximum-download-speed")).apply();
    }

    @Override
    public void setConnectionsLimit(final Integer connectionsLimit) {
        (connectionsLimit != null ? preferences.edit().putInt("connections-limit", connectionsLimit) : preferences.edit().remove("connections-limit")).apply();
    }

    @Override
    public void setOnlyWifi(Boolean onlyWifi) {
        (onlyWifi != null ? preferences.edit().putBoolean("only-wifi-connection", onlyWifi) : preferences.edit().remove("only-wifi-connection")).apply();
    }

    @Override
    public void setClearOnExit(Boolean clear) {
        (clear != null ? preferences.edit().putBoolean("clear-on-exit", clear) : preferences.edit().remove("clear-on-exit")).apply();
    }

    /**
     * VpnCheckSaver passes null while the holder's set flag is false, which removes this key, so
     * getVpnCheck returns null again.
     */
    @Override
    public void setVpnCheck(final Boolean vpnCheck) {
        (vpnCheck != null ? preferences.edit().putBoolean("check-vpn", vpnCheck) : preferences.edit().remove("check-vpn")).apply();
    }

    @Override
    public void setNewEpisodesNotify(Boolean notify) {
        (notify != null ? preferences.edit().putBoolean("tvshow-new-episodes-notify", notify) : preferences.edit().remove("tvshow-new-episodes-notify")).apply();
    }

    /**
     * Returns null when the key is missing, so CacheFolderBinding never calls setRoot; otherwise
     * it rebuilds the File from the stored absolute path.
     */
    @Override
    public File getCacheFolder() {
        return preferences.contains("chache-folder-path") ? new File(preferences.getString("chache-folder-path", null)) : null;
    }

    /**
     * valueOf throws IllegalArgumentException if the stored name matches no current DeviceType
     * constant.
     */
    @Override
    public DeviceType getDeviceType() {
        return preferences.contains("interface_type") ? DeviceType.valueOf(preferences.getString("interface_type", null)) : null;
    }

    /**
     * The string getters skip the contains check because getString with a null default already
     * yields null for a missing or removed key.
     */
    @Override
    public String getAppLocale() {
        return preferences.getString("app-locale", null);
    }

    /**
     * The -1 default is never returned because contains is checked first; a present key returns
     * its stored int, boxed. The same holds for the other contains-guarded getters.
     */
    @Override
    public Integer getStartPage() {
        return preferences.contains("start-page") ? preferences.getInt("start-page", -1) : null;
    }

    @Override
    public Integer getHardwareAcceleration() {
        return preferences.contains("hardware-acceleration") ? preferences.getInt("hardware-acceleration", -1) : null;
    }

    @Override
    public String getSubtitleLanguage() {
        return preferences.getString("subtitle-language", null);
    }

    @Override
    public Float getSubtitleFontSize() {
        return preferences.contains("subtitle-font-size") ? preferences.getFloat("subtitle-font-size", -1.0F) : null;
    }

    @Override
    public String getSubtitleFontColor() {
        return preferences.getString("subtitle-font-color", null);
    }

    @Override
    public Integer getMaxUploadSpeed() {
        return preferences.contains("maximum-upload-speed") ? preferences.getInt("maximum-upload-speed", -1) : null;
    }

    @Override
    public Integer getMaxDownloadSpeed() {
        return preferences.contains("maximum-download-speed") ? preferences.getInt("maximum-download-speed", -1) : null;
    }

    @Override
    public Integer getConnectionsLimit() {
        return preferences.contains("connections-limit") ? preferences.getInt("connections-limit", -1) : null;
    }

    @Override
    public Boolean getOnlyWifi() {
        return preferences.contains("only-wifi-connection") ? preferences.getBoolean("only-wifi-connection", false) : null;
    }

    /**
     * The true default here is never used because of the contains check, so an absent key reads as
     * null, not true.
     */
    @Override
    public Boolean getClearOnExit() {
        return preferences.contains("clear-on-exit") ? preferences.getBoolean("clear-on-exit", true) : null;
    }

    @Override
    public Boolean getVpnCheck() {
        return preferences.contains("check-vpn") ? preferences.getBoolean("check-vpn", true) : null;
    }

    @Override
    public Boolean getNewEpisodesNotify() {
        return preferences.contains("tvshow-new-episodes-notify") ? preferences.getBoolean("tvshow-new-episodes-notify", true) : null;
    }

}
