/*
 * Declares getters for the cache-folder, Wi-Fi-only, upload and download speed, connection-limit
 * and subtitle-language bindings and for the VPN presenter.
 */
package se.ixdelio;

import se.ixdelio.viewmodel.VpnPresenter;
import se.ixdelio.settings.CacheFolderBinding;
import se.ixdelio.settings.ConnectionsLimitBinding;
import se.ixdelio.settings.IntValueBinding;
import se.ixdelio.settings.MaxDownloadSpeedBinding;
import se.ixdelio.settings.OnlyWifiBinding;
import se.ixdelio.settings.SubtitleLanguageBinding;

/**
 * Exposes app-wide bindings and presenter.
 */
public interface AppComponent {
    CacheFolderBinding getCacheFolderBinding();

    OnlyWifiBinding getOnlyWifiBinding();

    VpnPresenter getVpnPresenter();

    /**
     * Upload speed is typed as the general IntValueBinding, while download speed has its own
     * binding type.
     */
    IntValueBinding getMaxUploadSpeedBinding();

    MaxDownloadSpeedBinding getMaxDownloadSpeedBinding();

    ConnectionsLimitBinding getConnectionsLimitBinding();

    SubtitleLanguageBinding getSubtitleLanguageBinding();
}
