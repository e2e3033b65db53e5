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
 * The app-wide stores, built once by PopcornApplication. As elsewhere, the getter names do not say
 * what they return; the types do.
 */
public final class AppComponents {
    AppInfo app;
    ConfigRepository apiConfig;
    StatePresenter apiClient;
    VpnPresenter ratingsClient;
    DeviceType.DeviceTypeBinding deviceProfile;
    Mode.ModePresenter eventLogger;
    SharePresenter metadataProvider;
    CacheFolderBinding trackerSettings;
    ClearOnExitBinding streamer;
    SubtitleFontColorBinding themeConfig;
    SubtitleFontSizeBinding scaleConfig;
    StringBinding languageFilter;
    StartPageBinding startPage;
    IntBinding hardwareAcceleration;
    VpnCheckBinding vpnCheck;
    BooleanBinding newEpisodesNotify;

    public AppInfo getApp() {
        return app;
    }

    /** The remote config. */
    public ConfigRepository getApiConfig() {
        return apiConfig;
    }

    /** Whether the external player app is installed and enabled. */
    public StatePresenter getApiClient() {
        return apiClient;
    }

    /** The VPN apps and the chosen one. */
    public VpnPresenter getRatingsClient() {
        return ratingsClient;
    }

    /** The interface type setting. */
    public DeviceType.DeviceTypeBinding getDeviceProfile() {
        return deviceProfile;
    }

    /** The UI mode. */
    public Mode.ModePresenter getEventLogger() {
        return eventLogger;
    }

    /** The share config. */
    public SharePresenter getMetadataProvider() {
        return metadataProvider;
    }

    /** The cache folder setting. */
    public CacheFolderBinding getTrackerSettings() {
        return trackerSettings;
    }

    /** The clear-cache-on-exit setting. */
    public ClearOnExitBinding getStreamer() {
        return streamer;
    }

    /** The subtitle font colour setting. */
    public SubtitleFontColorBinding getThemeConfig() {
        return themeConfig;
    }

    /** The subtitle font size setting. */
    public SubtitleFontSizeBinding getScaleConfig() {
        return scaleConfig;
    }

    /** The app language setting. */
    public StringBinding getLanguageFilter() {
        return languageFilter;
    }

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
