/*
 * Builds the JSON request body for the config endpoint. App and device identity values are fixed
 * when the object is built. Language, device type, tags, usage counters and store presence are
 * read fresh on every toJson call. Usage counters and the share report are merged into a nested
 * "stats" object.
 */
package se.ixdelio.api.share_config;

import android.content.Context;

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
    private final DeviceType.DeviceTypeBinding interfaceTypeStore;
    private final StringBinding languageStore;
    private final UsageTracker statistics;

    /**
     * Plain values are stored as given, while the stores are kept so toJson can read their current
     * values at send time.
     */
    public ApiShareConfigBody(Context context,
                              String appId, String requestName, String versionName, long installTime, String deviceName,
                              String deviceId, String osName, StatePresenter extStore, ConfigRepository configStore,
                              DeviceType.DeviceTypeBinding interfaceTypeStore, StringBinding languageStore, UsageTracker statistics) {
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

    /**
     * Each call builds a new object, so two calls can differ if a store, a counter or the clock
     * changed in between.
     */
    @Override
    public JsonObject toJson() {
        JsonObject content = new JsonObject();
        content.addProperty("app", app);
        content.addProperty("request_name", requestName);
        content.addProperty("version", version);
        content.addProperty("installTimeMs", installTimeMillis);
        content.addProperty("app_lang", languageStore.get().value);
        content.addProperty("device", deviceName);
        content.addProperty("device_id", deviceId);
        // Only DeviceType.TV maps to "tv"; every other value, including null, is sent as "phone".
        content.addProperty("device_type", DeviceType.TV == interfaceTypeStore.get() ? "tv" : "phone");
        content.addProperty("os", os);
        content.addProperty("os_lang", LocaleUtils.getPreferredLanguage());
        // The time is taken at the moment of the call and formatted in the default time zone, with
        // its offset appended by the Z pattern.
        content.addProperty("current_time", new SimpleDateFormat("yyyy-dd-MM HH:mm:ss Z").format(new Date()));
        content.addProperty("tags", configStore.get().tags);
        // If the summary is null, none of the counters or store flags are added, and "stats" is
        // stored as JsonNull.
        JsonObject stats = StatsReporter.getSummaryJson();
        JsonObject share = ShareTracker.getReport();
        if (stats != null) {
            stats.addProperty("ixd", statistics.adStartCount.get());
            stats.addProperty("ixdgp", statistics.adImpressionCount.get());
            stats.addProperty("ixdc", statistics.adClickCount.get());
            stats.addProperty("ixi", extStore.get().enabled ? 1 : 0);
            stats.addProperty("ix", statistics.interstitialCount.get());
            stats.addProperty("ux", statistics.upgradeCount.get());
            // Play services availability is reported as 1 only when the result code is 0, the
            // success code; any other code gives 0.
            stats.addProperty("gs", com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 0 ? 1 : 0);
            // Both store checks are reduced to 1 or 0 according to whether the named package is
            // installed.
            stats.addProperty("gp", LinkUtils.isPackageInstalled(context, "com.android.vending") ? 1 : 0);
            stats.addProperty("as", LinkUtils.isPackageInstalled(context, "com.amazon.venezia") ? 1 : 0);
            // Share report entries are deep-copied into stats, so later changes to the report
            // object do not alter this body; a key already in stats is replaced by the share
            // value.
            if (share != null) {
                for (String key : share.keySet())
                    stats.add(key, share.get(key).deepCopy());
            }
        }
        content.add("stats", stats);
        return content;
    }

}
