package se.ixdelio.api.share_config;

import android.content.Context;

import i.c.c.o_2;

import java.text.SimpleDateFormat;
import java.util.Date;

import se.ixdelio.LinkUtils;
import se.ixdelio.config.ShareTracker;
import se.ixdelio.config.StatsReporter;
import se.ixdelio.prefs2.UsageTracker;
import se.ixdelio.viewmodel.JsonSerializable;
import se.ixdelio.viewmodel.LocaleUtils;
import se.ixdelio.viewmodel.StatePresenter;
import se.ixdelio.remoteconfig.ConfigRepository;
import se.ixdelio.settings.DeviceType;
import se.ixdelio.settings.StringBinding;

public final class ApiShareConfigBody implements JsonSerializable {

    private final Context context;

    private final String app;
    private final String requestName;
    private final String version;
    private final long installTimeMillis;
    private final String deviceName;
    private final String deviceId;
    private final String os;

    private final StatePresenter extStore;
    private final ConfigRepository configStore;
    private final DeviceType.Binding interfaceTypeStore;
    private final StringBinding languageStore;
    private final UsageTracker statistics;

    public ApiShareConfigBody(Context context,
                              String appId, String requestName, String versionName, long installTime, String deviceName,
                              String deviceId, String osName, StatePresenter extStore, ConfigRepository configStore,
                              DeviceType.Binding interfaceTypeStore, StringBinding languageStore, UsageTracker statistics) {
        this.context = context;

        this.app = appId;
        this.requestName = requestName;
        this.version = versionName;
        this.installTimeMillis = installTime;
        this.deviceName = deviceName;
        this.deviceId = deviceId;
        this.os = osName;

        this.extStore = extStore;
        this.configStore = configStore;
        this.interfaceTypeStore = interfaceTypeStore;
        this.languageStore = languageStore;
        this.statistics = statistics;
    }

    @Override
    public o_2 toJson() {
        o_2 content = new o_2();
        content.a("app", app);
        content.a("request_name", requestName);
        content.a("version", version);
        content.a("installTimeMs", installTimeMillis);
        content.a("app_lang", languageStore.get().value);
        content.a("device", deviceName);
        content.a("device_id", deviceId);
        content.a("device_type", DeviceType.TV == interfaceTypeStore.get() ? "tv" : "phone");
        content.a("os", os);
        content.a("os_lang", LocaleUtils.getLanguage2());
        content.a("current_time", new SimpleDateFormat("yyyy-dd-MM HH:mm:ss Z").format(new Date()));
        content.a("tags", configStore.get().tags);
        o_2 stats = StatsReporter.getSummaryJson();
        o_2 share = ShareTracker.getReport();
        if (stats != null) {
            stats.a("ixd", statistics.adStartCount.get());
            stats.a("ixdgp", statistics.adImpressionCount.get());
            stats.a("ixdc", statistics.adClickCount.get());
            stats.a("ixi", extStore.get().enabled ? 1 : 0);
            stats.a("ix", statistics.interstitialCount.get());
            stats.a("ux", statistics.upgradeCount.get());
            stats.a("gs", i.c.a.b.d.e.a().c(context) == 0 ? 1 : 0);
            stats.a("gp", LinkUtils.isPackageInstalled(context, "com.android.vending") ? 1 : 0);
            stats.a("as", LinkUtils.isPackageInstalled(context, "com.amazon.venezia") ? 1 : 0);
            if (share != null) {
                for (String key : share.u())
                    stats.a(key, share.a(key).n());
            }
        }
        content.a("stats", stats);
        return content;
    }

}
