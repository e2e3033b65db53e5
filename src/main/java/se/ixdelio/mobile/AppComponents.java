/*
 * Plain holder of app-wide objects. The fields are package-private and filled in by code in the
 * same package, and the public getters only read them. Code outside this package can read each
 * object but cannot replace it. Nothing here builds or checks the objects.
 */
package se.ixdelio.mobile;

import se.ixdelio.model.share.SharePresenter;
import se.ixdelio.remoteconfig.ConfigRepository;
import se.ixdelio.settings.BooleanBinding;
import se.ixdelio.settings.CacheFolderBinding;
import se.ixdelio.settings.ClearOnExitBinding;
import se.ixdelio.settings.DeviceType;
import se.ixdelio.settings.IntBinding;
import se.ixdelio.settings.StartPageBinding;
import se.ixdelio.settings.StringBinding;
import se.ixdelio.settings.SubtitleFontColorBinding;
import se.ixdelio.settings.SubtitleFontSizeBinding;
import se.ixdelio.settings.VpnCheckBinding;
import se.ixdelio.viewmodel.Mode;
import se.ixdelio.viewmodel.StatePresenter;
import se.ixdelio.viewmodel.VpnPresenter;

/**
 * The app-wide stores, built once by PopcornApplication.
 */
public final class AppComponents {
    /**
     * Each field is null until that code assigns it, and a getter called earlier returns null.
     */
    AppInfo app;
    ConfigRepository apiConfig;
    StatePresenter extState;
    VpnPresenter vpnState;
    DeviceType.DeviceTypeBinding deviceProfile;
    Mode.ModePresenter mode;
    SharePresenter shareConfig;
    CacheFolderBinding cacheFolder;
    ClearOnExitBinding clearOnExit;
    SubtitleFontColorBinding subtitleFontColor;
    SubtitleFontSizeBinding subtitleFontSize;
    /**
     * The language setting is held as a plain StringBinding, unlike the dedicated binding types
     * around it.
     */
    StringBinding appLanguage;
    StartPageBinding startPage;
    IntBinding hardwareAcceleration;
    VpnCheckBinding vpnCheck;
    BooleanBinding newEpisodesNotify;

    /**
     * Returns the stored reference itself, not a copy.
     */
    public AppInfo getApp() {
        return app;
    }

    /** The remote config. */
    public ConfigRepository getApiConfig() {
        return apiConfig;
    }

    /** Whether the external player app is installed and enabled. */
    public StatePresenter getExtState() {
        return extState;
    }

    /** The VPN apps and the chosen one. */
    public VpnPresenter getVpnState() {
        return vpnState;
    }

    /** The interface type setting. */
    public DeviceType.DeviceTypeBinding getDeviceProfile() {
        return deviceProfile;
    }

    /** The UI mode. */
    public Mode.ModePresenter getMode() {
        return mode;
    }

    /** The share config. */
    public SharePresenter getShareConfig() {
        return shareConfig;
    }

    /** The cache folder setting. */
    public CacheFolderBinding getCacheFolder() {
        return cacheFolder;
    }

    /** The clear-cache-on-exit setting. */
    public ClearOnExitBinding getClearOnExit() {
        return clearOnExit;
    }

    /** The subtitle font colour setting. */
    public SubtitleFontColorBinding getSubtitleFontColor() {
        return subtitleFontColor;
    }

    /** The subtitle font size setting. */
    public SubtitleFontSizeBinding getSubtitleFontSize() {
        return subtitleFontSize;
    }

    /** The app language setting. */
    public StringBinding getAppLanguage() {
        return appLanguage;
    }

    /**
     * Like every getter here, this returns the stored binding itself, so all callers share one
     * object.
     */
    public StartPageBinding getStartPage() {
        return startPage;
    }

    public IntBinding getHardwareAcceleration() {
        return hardwareAcceleration;
    }

    public VpnCheckBinding getVpnCheck() {
        return vpnCheck;
    }

    public BooleanBinding getNewEpisodesNotify() {
        return newEpisodesNotify;
    }
}
