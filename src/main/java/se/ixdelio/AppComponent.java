package se.ixdelio;

import se.ixdelio.viewmodel.VpnPresenter;
import se.ixdelio.settings.CacheFolderBinding;
import se.ixdelio.settings.ConnectionsLimitBinding;
import se.ixdelio.settings.IntValueBinding;
import se.ixdelio.settings.MaxDownloadSpeedBinding;
import se.ixdelio.settings.OnlyWifiBinding;
import se.ixdelio.settings.SubtitleLanguageBinding;

/**
 * Exposes app-wide bindings and presenter; the getter names do not match the returned types, so go
 * by the types.
 */
public interface AppComponent {
    CacheFolderBinding getPlayerProvider();

    OnlyWifiBinding getProviderSettings();

    VpnPresenter getMediaInfo();

    IntValueBinding getTrackProvider();

    MaxDownloadSpeedBinding getDeviceProvider();

    ConnectionsLimitBinding getCacheProvider();

    SubtitleLanguageBinding getImageProvider();
}
