/*
 * Builds the JSON body of a config request from fixed identity values passed to the constructor
 * plus values read when toJson runs: app language, device type, preferred OS language, the current
 * time and the config tags. A nested "stats" object starts from StatsReporter's summary. It gains
 * usage counters, an ext-enabled flag, a Play services check, two store-package checks and an
 * error count, then absorbs every entry of the ShareTracker report. Stores and counters are read
 * on each call, so repeated calls can give different bodies.
 */
package se.ixdelio.api.config;

import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.JsonObject;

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

public final class ApiConfigBody implements JsonSerializable {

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
    private final StringBinding languageStore;
    private final DeviceType.DeviceTypeBinding interfaceTypeStore;
    private final UsageTracker statistics;

    /**
     * Only references are kept; no store or counter is read until toJson runs.
     */
    public ApiConfigBody(Context context,
            String app,
            String requestName,
            String version,
            long installTimeMillis,
            String deviceName,
            String deviceId,
            String os,
            StatePresenter extStore,
            ConfigRepository configStore,
            DeviceType.DeviceTypeBinding interfaceTypeStore,
            StringBinding languageStore,
            UsageTracker statistics) {
        this.context = context;
        this.app = app;
        this.requestName = requestName;
        this.version = version;
        this.installTimeMillis = installTimeMillis;
        this.deviceName = deviceName;
        this.deviceId = deviceId;
        this.os = os;
        this.extStore = extStore;
        this.configStore = configStore;
        this.interfaceTypeStore = interfaceTypeStore;
        this.languageStore = languageStore;
        this.statistics = statistics;
    }

    @Override
    public JsonObject toJson() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("app", app);
        jsonObject.addProperty("request_name", requestName);
        jsonObject.addProperty("version", version);
        jsonObject.addProperty("installTimeMs", installTimeMillis);
        jsonObject.addProperty("app_lang", languageStore.get().value);
        jsonObject.addProperty("device", deviceName);
        jsonObject.addProperty("device_id", deviceId);
        // Any device type other than DeviceType.TV, null included, is sent as "phone".
        jsonObject.addProperty("device_type", DeviceType.TV == interfaceTypeStore.get() ? "tv" : "phone");
        jsonObject.addProperty("os", os);
        jsonObject.addProperty("os_lang", LocaleUtils.getPreferredLanguage());
        // The pattern orders year, then day, then month, followed by time and zone offset, in the
        // device's default zone and locale. A fresh formatter per call avoids sharing
        // SimpleDateFormat state.
        jsonObject.addProperty("current_time", new SimpleDateFormat("yyyy-dd-MM HH:mm:ss Z").format(new Date()));
        jsonObject.addProperty("tags", configStore.get().tags);
        
        JsonObject stats = StatsReporter.getSummaryJson();
        JsonObject dynamicStats = ShareTracker.getReport();
        // When the summary is null nothing in this block runs, and "stats" is sent as JSON null,
        // dropping the counters and the share report.
        if (stats != null) {
            stats.addProperty("ixd", statistics.adStartCount.get());
            stats.addProperty("ixdgp", statistics.adImpressionCount.get());
            stats.addProperty("ixdc", statistics.adClickCount.get());
            stats.addProperty("ixi", extStore.get().enabled ? 1 : 0);
            stats.addProperty("ix", statistics.interstitialCount.get());
            stats.addProperty("ux", statistics.upgradeCount.get());
            // Only status 0, ConnectionResult.SUCCESS, counts as available; missing, disabled or
            // outdated services all map to 0.
            stats.addProperty("gs", GoogleApiAvailability
                    .getInstance()
                    .isGooglePlayServicesAvailable(context) == 0 ? 1 : 0);
            stats.addProperty("gp", LinkUtils.isPackageInstalled(context, "com.android.vending") ? 1 : 0);
            stats.addProperty("as", LinkUtils.isPackageInstalled(context, "com.amazon.venezia") ? 1 : 0);
            stats.addProperty("eoc", statistics.errorCount.get());
            if (dynamicStats != null) {
                // Entries are deep-copied so later changes in the tracker do not leak into this
                // body. A report name equal to one of the keys above overwrites that counter.
                for (String name : dynamicStats.keySet()) {
                    stats.add(name, dynamicStats.get(name).deepCopy());
                }
            }
        }
        jsonObject.add("stats", stats);

        return jsonObject;
    }

}
