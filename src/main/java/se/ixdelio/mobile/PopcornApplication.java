/*
 * Boots the app in onCreate in a fixed order: static counters and preference files, then settings
 * bindings, presenters, the encrypted config and share-config repositories, the services in
 * ComponentLabels, the four catalogue sections with their search controller, and last the
 * observers. The getters hand these shared objects out, so none is usable before onCreate has run.
 * Config changes come back through handler objects into the package-private callbacks at the
 * bottom. Those callbacks post work to the main-thread handler, reload the catalogue, apply config
 * defaults to settings the user has not set, and check for updates. Screens open through the
 * activity in front, or from the application context with a new-task flag.
 */
package se.ixdelio.mobile;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessaging;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import dp.ws.popcorntime.R;
import se.ixdelio.AppComponent;
import se.ixdelio.ServiceComponent;
import se.ixdelio.analytics.Session;
import se.ixdelio.analytics2.AnalyticsTracker;
import se.ixdelio.api.config.ApiConfigBody;
import se.ixdelio.api.config.ApiUpdaterBody;
import se.ixdelio.config.ConfigService;
import se.ixdelio.api.share_config.ApiShareConfigBody;
import se.ixdelio.base.api.AppApi;
import se.ixdelio.config.ShareTracker;
import se.ixdelio.config.StatsReporter;
import se.ixdelio.controller.content.ContentUpdater;
import se.ixdelio.controller.locale.LocaleManager;
import se.ixdelio.controller.mode.FullStateController;
import se.ixdelio.controller.share.ShareManager;
import se.ixdelio.core.filter.Filter;
import se.ixdelio.crypto.AesCipher;
import se.ixdelio.crypto.StringCipher;
import se.ixdelio.features.LinkLauncher;
import se.ixdelio.features.TopicManager;
import se.ixdelio.features.TrackingInstalledAppChecker;
import se.ixdelio.mobile.catalog.filters.FilterGroup;
import se.ixdelio.mobile.catalog.filters.ValueFilter;
import se.ixdelio.mobile.paging.DefaultPlatformOptions;
import se.ixdelio.mobile.paging.LimitedProvider;
import se.ixdelio.mobile.paging.PageQuery;
import se.ixdelio.mobile.paging.PlatformConfig;
import se.ixdelio.mobile.paging.SeasonSource;
import se.ixdelio.mobile.paging.ShowListSource;
import se.ixdelio.mobile.paging.SubtitleSource;
import se.ixdelio.mobile.paging.VideoPageProvider;
import se.ixdelio.model.catalog.AnimeListCategory;
import se.ixdelio.model.catalog.AnimeShowsCategory;
import se.ixdelio.model.catalog.Category;
import se.ixdelio.model.catalog.CinemaListCategory;
import se.ixdelio.model.catalog.CinemaShowsCategory;
import se.ixdelio.model.catalog.EpisodeGroup;
import se.ixdelio.model.catalog.GroupedCategory;
import se.ixdelio.model.catalog.SearchResult;
import se.ixdelio.model.catalog.ShowCategory;
import se.ixdelio.model.messaging.MessageSender;
import se.ixdelio.model.share.ShareConfig;
import se.ixdelio.model.share.ShareConfigPreferences;
import se.ixdelio.model.share.ShareConfigService;
import se.ixdelio.model.share.SharePresenter;
import se.ixdelio.navigation.Navigator;
import se.ixdelio.prefs.PreferencesHolder;
import se.ixdelio.prefs.PromptState;
import se.ixdelio.prefs2.UsageTracker;
import se.ixdelio.remoteconfig.AnalyticsConfig;
import se.ixdelio.remoteconfig.ConfigApiClient;
import se.ixdelio.remoteconfig.ConfigRepository;
import se.ixdelio.remoteconfig.RemoteConfig;
import se.ixdelio.remoteconfig.SharedPrefsConfigStore;
import se.ixdelio.settings.CacheFolderBinding;
import se.ixdelio.settings.BooleanBinding;
import se.ixdelio.settings.ClearOnExitBinding;
import se.ixdelio.settings.ClearOnExitHolder;
import se.ixdelio.settings.ConnectionsLimitBinding;
import se.ixdelio.settings.ConnectionsLimitHolder;
import se.ixdelio.settings.DeviceType;
import se.ixdelio.settings.DirectoryLayout;
import se.ixdelio.settings.IntArrayState;
import se.ixdelio.settings.IntBinding;
import se.ixdelio.settings.IntValueBinding;
import se.ixdelio.settings.IntValueState;
import se.ixdelio.settings.MaxDownloadSpeedBinding;
import se.ixdelio.settings.MaxDownloadSpeedHolder;
import se.ixdelio.settings.NewEpisodesNotifyHolder;
import se.ixdelio.settings.OnlyWifiBinding;
import se.ixdelio.settings.OnlyWifiHolder;
import se.ixdelio.settings.SharedPreferencesSettings;
import se.ixdelio.settings.StartPageBinding;
import se.ixdelio.settings.StartPageHolder;
import se.ixdelio.settings.StringBinding;
import se.ixdelio.settings.StringState;
import se.ixdelio.settings.SubtitleFontColorBinding;
import se.ixdelio.settings.SubtitleFontColorHolder;
import se.ixdelio.settings.SubtitleFontSizeBinding;
import se.ixdelio.settings.SubtitleFontSizeHolder;
import se.ixdelio.settings.SubtitleLanguageBinding;
import se.ixdelio.settings.SubtitleLanguageHolder;
import se.ixdelio.settings.VpnCheckBinding;
import se.ixdelio.settings.VpnCheckHolder;
import se.ixdelio.settings2.Callback;
import se.ixdelio.settings2.Handler2;
import se.ixdelio.settings2.Reporter;
import se.ixdelio.settings2.Observer;
import se.ixdelio.settings2.update.UpdateView;
import se.ixdelio.store.SelectableArray;
import se.ixdelio.store.Value;
import se.ixdelio.store.config.ConfigResult;
import se.ixdelio.store.filter.FilterState;
import se.ixdelio.store.filter.FilterStore;
import se.ixdelio.store.filter.FilterValue;
import se.ixdelio.store.search.ItemFilter;
import se.ixdelio.store.search.ResultSource;
import se.ixdelio.store.search.Provider;
import se.ixdelio.store.search.SearchController;
import se.ixdelio.store.search.SearchModel;
import se.ixdelio.store.update.UpdateInfo;
import se.ixdelio.util.HashUtils;
import se.ixdelio.util.StorageUtils;
import se.ixdelio.viewmodel.Mode;
import se.ixdelio.viewmodel.ServerAddressHolder;
import se.ixdelio.viewmodel.State;
import se.ixdelio.viewmodel.StateHolder;
import se.ixdelio.viewmodel.StatePresenter;
import se.ixdelio.viewmodel.VpnPresenter;
import se.ixdelio.viewmodel.VpnState;

/**
 * The application: builds the settings, the remote config, the catalogue and the services once,
 * hands them out through its components, and opens the screens that navigation keys name.
 *
 * The remote config is fetched from the urls of the system property "config.urls"
 * (comma-separated) or, without it, from ApiEndpoints.GOCNF_URLS; later fetches use the urls that
 * the config itself names.
 */
public final class PopcornApplication extends Application implements ComponentProvider, ServiceComponent,
        AppComponent, Navigator, se.ixdelio.app.Navigator, Mode.ModeView, StateHolder, ServerAddressHolder {

    /**
     * Set first in onCreate. Static callbacks such as startup, onVpnCheck and clearTracker
     * dereference it, so they must only run after onCreate.
     */
    private static PopcornApplication instance;

    /**
     * Both start empty and are filled during onCreate. primary holds bindings and presenters,
     * secondary holds services; other code reaches them through getPrimaryComponent and
     * getSecondaryComponent.
     */
    private final AppComponents primary = new AppComponents();
    private final ComponentLabels secondary = new ComponentLabels();
    /**
     * Bound to the main looper, so posted tasks run on the UI thread after the current callback
     * returns rather than inline.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private SharedPreferences statePreferences;
    private OnlyWifiBinding onlyWifi;
    private IntValueBinding uploadSpeed;
    private MaxDownloadSpeedBinding downloadSpeed;
    private ConnectionsLimitBinding connectionsLimit;
    private SubtitleLanguageBinding subtitleLanguage;
    private UsageTracker usage;
    private ContentUpdater contentUpdater;
    private FilterStore filterStore;
    private SearchController searchController;
    private Provider[] providers;
    private MessageSender messageSender;
    /**
     * Null while the app has no screen in front; startScreen then falls back to the application
     * context.
     */
    private Activity navigator;
    /**
     * The cinema and anime urls of the last config, joined by a space. It starts null and the
     * joined string is never null, so the first config always triggers a load.
     */
    private String catalogueUrls;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, so tasks posted further down can reach this instance through
        // the static callbacks.
        instance = this;
        // Must be initialised before getMode and setMode read its store.
        PreferencesHolder.init(this);
        // app_state keeps the ext- flags and the VPN server address read by getState and
        // getServerAddress.
        statePreferences = getSharedPreferences("app_state", MODE_PRIVATE);
        usage = new UsageTracker(getSharedPreferences("usage", MODE_PRIVATE));
        // The stats and share counters are static singletons, each with its own preference file.
        // They are set up before any observer below can count into them.
        StatsReporter.setCounters(new StatsReporter.StatsCounters(this, getSharedPreferences("stats", MODE_PRIVATE)));
        ShareTracker.setInstance(new ShareTracker.ShareCounters(getSharedPreferences("share_stats", MODE_PRIVATE)));

        // Settings come first because later steps read primary.startPage, deviceProfile and
        // appLanguage: the locale manager, the request bodies and the search controller's start
        // section.
        buildSettings(new SharedPreferencesSettings(getSharedPreferences("settings", MODE_PRIVATE)));

        // AppInfo must exist before buildShareBody and buildConfigBody read the app code, version
        // and device details from it.
        primary.app = new AppInfo(this);
        primary.extState = new StatePresenter(new State(), this);
        primary.vpnState = new VpnPresenter(new VpnState(), this);
        // The mode starts as WIKI. This class is passed in as the ModeView, and its getMode and
        // setMode keep the mode in the full-version flag.
        primary.mode = new Mode.ModePresenter(Mode.WIKI, this);

        // The key comes from the package name: the first 16 characters of its md5 string, as
        // bytes. The config and share-config stores both use this cipher and the same config
        // preferences file.
        StringCipher cipher = new AesCipher(HashUtils.md5(getPackageName()).substring(0, 16).getBytes());
        SharedPreferences configPreferences = getSharedPreferences("config", MODE_PRIVATE);
        // Starts from defaultConfig, so fetches have urls before any config has been stored or
        // fetched.
        primary.apiConfig = new ConfigRepository(defaultConfig(),
                new SharedPrefsConfigStore(new Gson(), cipher, configPreferences), new ConfigApiClient());
        new FullStateController(primary.mode, primary.apiConfig);

        primary.shareConfig = new SharePresenter(new ShareConfig(),
                new ShareConfigPreferences(new Gson(), cipher, configPreferences), new ShareConfigService());

        // Each service is built only after the config and presenters its constructor takes.
        secondary.localeManager = new LocaleManager(this, primary.appLanguage);
        secondary.session = new Session(this, primary.apiConfig, primary.extState, primary.vpnState, usage);
        secondary.shareManager = new ShareManager(primary.apiConfig, primary.shareConfig, buildShareBody());
        // Registered before any activity starts, so the started count stays exact from the first
        // screen on.
        registerActivityLifecycleCallbacks(new BackgroundWatcher());
        secondary.topicManager = new TopicManager(primary);
        secondary.installedAppChecker = new TrackingInstalledAppChecker(this, primary.apiConfig, primary.extState, usage);

        messageSender = new MessageSender();
        filterStore = new FilterStore();
        providers = buildProviders();
        // The stored start page is used as an index into providers. Its values must stay within 0
        // to 3, the range onStartPage sets, or this lookup throws.
        searchController = new SearchController(providers, providers[primary.startPage.get().value]);

        // Registered after providers and searchController exist, so handlers given this instance
        // find them set.
        primary.apiConfig.addObserver(new ProviderResultHandler(this));
        primary.apiConfig.addObserver(new ListResultHandler(this), false);
        primary.apiConfig.addObserver(ProgressHandler.INSTANCE);
        primary.apiConfig.addObserver(ProfileResultHandler.INSTANCE);
        primary.apiConfig.addObserver(new TaskResultHandler(this), false);
        primary.shareConfig.addObserver(GroupResultHandler.INSTANCE, false);
        // Changes of the selected source and of the ratings each go to a handler bound to this
        // class. Stream errors go to ErrorReporter, so the subscription does not fail without an
        // error handler.
        filterStore.observeSources().observeChanges().subscribe(new MessageHandler(this), new ErrorReporter(this));
        filterStore.observeRatings().observeChanges().subscribe(new CatalogResultHandler(this), new ErrorReporter(this));

        // Its request body is named "config" and carries the same app, device, language and usage
        // fields as the share body.
        contentUpdater = new ContentUpdater(primary.apiConfig, primary.deviceProfile, primary.extState,
                primary.vpnState, buildConfigBody("config"));
        // The first content request starts here; its result goes to DetailResultHandler, which is
        // given a LinkLauncher for the config's link.
        contentUpdater.request(new DetailResultHandler(this, new LinkLauncher()));
        // Posted rather than run, so startup and shutdown work run on the main thread after
        // onCreate returns, in this order.
        handler.post(StartupTask.INSTANCE);
        handler.post(new ShutdownTask(this));
    }

    private void buildSettings(SharedPreferencesSettings settings) {
        // Each binding pairs a holder with the settings store. Fields set on a holder before
        // wrapping are its defaults.
        primary.deviceProfile = new DeviceType.DeviceTypeBinding(DeviceType.MOBILE, settings);

        StringState locale = new StringState();
        locale.values = new String[]{"en", "de", "es", "fr", "it", "pt", "ru"};
        // The default is the device's language code taken as is, even if it is not one of the
        // seven listed.
        locale.value = Locale.getDefault().getLanguage();
        primary.appLanguage = new StringBinding(locale, settings);

        primary.startPage = new StartPageBinding(new StartPageHolder(), settings);
        primary.startPage.update(TorrentEventHandler.INSTANCE);

        DirectoryLayout layout = new DirectoryLayout("Catalogue");
        // The catalogue directory lives under the external storage root. Its cache directory is
        // what clearCache empties.
        layout.setRoot(StorageUtils.getExternalStorageDir(this));
        primary.cacheFolder = new CacheFolderBinding(layout, settings);
        primary.clearOnExit = new ClearOnExitBinding(new ClearOnExitHolder(), settings);

        SubtitleFontSizeHolder size = new SubtitleFontSizeHolder();
        // Five size multipliers; the default 1 is the middle one.
        size.sizes = new float[]{0.7f, 0.85f, 1f, 1.25f, 1.5f};
        size.value = 1f;
        primary.subtitleFontSize = new SubtitleFontSizeBinding(size, settings);

        SubtitleFontColorHolder color = new SubtitleFontColorHolder();
        // Two allowed colours, with white as the default.
        color.allowedValues = new String[]{"#ffffff", "#ffff00"};
        color.value = "#ffffff";
        primary.subtitleFontColor = new SubtitleFontColorBinding(color, settings);

        SubtitleLanguageHolder language = new SubtitleLanguageHolder();
        language.supportedLanguages = new String[]{"en", "de", "es", "fr", "it", "pt", "ru"};
        language.value = "en";
        subtitleLanguage = new SubtitleLanguageBinding(language, settings);

        onlyWifi = new OnlyWifiBinding(new OnlyWifiHolder(), settings);
        IntValueState upload = new IntValueState();
        // Upload options with 0 first, and no default value set here.
        upload.values = new int[]{0, 100, 500, 1000, 5000};
        uploadSpeed = new IntValueBinding(upload, settings);
        MaxDownloadSpeedHolder download = new MaxDownloadSpeedHolder();
        // The download options are a clone of the upload list, so changing one array never changes
        // the other.
        download.options = upload.values.clone();
        downloadSpeed = new MaxDownloadSpeedBinding(download, settings);
        // The VPN check and the new-episode flag start from their holders. The static applyVpn and
        // onNewEpisodesNotify below replace them with config values only while holder.set is
        // false.
        primary.vpnCheck = new VpnCheckBinding(new VpnCheckHolder(), settings);
        primary.vpnCheck.addObserver(ShowEventHandler.INSTANCE, false);
        primary.newEpisodesNotify = new BooleanBinding(new NewEpisodesNotifyHolder(), settings);
        IntArrayState acceleration = new IntArrayState();
        // Four acceleration choices; the default -1 is the first.
        acceleration.values = new int[]{-1, 0, 1, 2};
        acceleration.value = -1;
        primary.hardwareAcceleration = new IntBinding(acceleration, settings);
        ConnectionsLimitHolder connections = new ConnectionsLimitHolder();
        // The limit defaults to 200, between the holder's firstValue 10 and secondValue 500.
        connections.firstValue = 10;
        connections.secondValue = 500;
        connections.connectionsLimit = 200;
        connectionsLimit = new ConnectionsLimitBinding(connections, settings);
    }

    private RemoteConfig defaultConfig() {
        RemoteConfig config = new RemoteConfig();
        // A comma-separated "config.urls" property replaces the built-in list, e.g. "a,b" gives
        // two urls. A missing or empty property gives a clone of GOCNF_URLS, so the config never
        // holds the shared constant array.
        String urls = System.getProperty("config.urls");
        config.urls = TextUtils.isEmpty(urls) ? ApiEndpoints.GOCNF_URLS.clone() : urls.split(",");
        config.siteUrl = "";
        return config;
    }

    /**
     * Builds the request body for the given name from AppInfo and the shared state objects.
     * buildShareBody and onUpdaterConfig pass the same field list under their own request names.
     */
    private ApiConfigBody buildConfigBody(String requestName) {
        AppInfo info = primary.app;
        return new ApiConfigBody(this, info.getAppCode(), requestName, info.getVersionName(), info.getInstallTime(),
                info.getDeviceModel(), info.getDeviceId(), info.getOsVersion(), primary.extState, primary.apiConfig,
                primary.deviceProfile, primary.appLanguage, usage);
    }

    private ApiShareConfigBody buildShareBody() {
        AppInfo info = primary.app;
        return new ApiShareConfigBody(this, info.getAppCode(), "share_config", info.getVersionName(),
                info.getInstallTime(), info.getDeviceModel(), info.getDeviceId(), info.getOsVersion(),
                primary.extState, primary.apiConfig, primary.deviceProfile, primary.appLanguage, usage);
    }

    /**
     * The four sections, in start-page order: cinema films and shows, anime films and shows.
     */
    private Provider[] buildProviders() {
        // One options object is shared by the ShowListSource of all four sections.
        DefaultPlatformOptions subtitles = new DefaultPlatformOptions(primary.apiConfig);
        // The array index is the start-page value: 0 cinema films, 1 cinema shows, 2 anime films,
        // 3 anime shows.
        return new Provider[]{
                section(Category.CINEMA_LIST, R.string.cinema, R.string.movies,
                        new TypeToken<List<CinemaListCategory>>() {}, subtitles),
                section(Category.CINEMA_SHOWS, R.string.cinema, R.string.tv_shows,
                        new TypeToken<List<CinemaShowsCategory>>() {}, subtitles),
                section(Category.ANIME_LIST, R.string.anime, R.string.movies,
                        new TypeToken<List<AnimeListCategory>>() {}, subtitles),
                section(Category.ANIME_SHOWS, R.string.anime, R.string.tv_shows,
                        new TypeToken<List<AnimeShowsCategory>>() {}, subtitles),
        };
    }

    /**
     * Builds one section: an api scoped to the id, the same genre and sort filter groups for every
     * section, one item source, and a page provider typed by the token and wrapped in
     * LimitedProvider.
     */
    private <T extends Category> Provider section(String id, int group, int label, TypeToken<List<T>> type,
                                                  DefaultPlatformOptions subtitles) {
        PlatformConfig api = new PlatformConfig(primary.apiConfig, id);
        // A fresh filter array is built per section, so sections never share filter objects.
        Filter[] filters = {
                new FilterGroup("genre", R.string.genre, R.drawable.ic_genre, true,
                        new ValueFilter("action", R.string.action), new ValueFilter("adventure", R.string.adventure),
                        new ValueFilter("animation", R.string.animation), new ValueFilter("comedy", R.string.comedy),
                        new ValueFilter("crime", R.string.crime), new ValueFilter("drama", R.string.drama),
                        new ValueFilter("family", R.string.family), new ValueFilter("fantasy", R.string.fantasy),
                        new ValueFilter("horror", R.string.horror), new ValueFilter("mystery", R.string.mystery),
                        new ValueFilter("romance", R.string.romance), new ValueFilter("sci-fi", R.string.sci_fi),
                        new ValueFilter("thriller", R.string.thriller)),
                new FilterGroup("sort", R.string.sort_by, R.drawable.ic_sort, true,
                        new ValueFilter("rating", R.string.sort_rating), new ValueFilter("year", R.string.sort_year),
                        new ValueFilter("title", R.string.sort_title)),
        };
        // The source is chosen by the id's suffix, not by the type token. An id ending in "shows"
        // gets SeasonSource; any other id gets SubtitleSource.
        ItemFilter[] sources = {id.endsWith("shows") ? new SeasonSource(api) : new SubtitleSource(api, null)};
        VideoPageProvider<T> provider = new VideoPageProvider<>(new PageQuery<>(id, type), api, filters, sources,
                new ShowListSource(subtitles));
        return new LimitedProvider(group, group, label, provider);
    }

    // ---------------------------------------------------------------- components

    @Override
    public AppComponents getPrimaryComponent() {
        return primary;
    }

    @Override
    public ComponentLabels getSecondaryComponent() {
        return secondary;
    }

    @Override
    public FilterState getFilterState() {
        // The FilterStore itself, which callers see only as FilterState.
        return filterStore;
    }

    @Override
    public MessageSender getMessageSender() {
        return messageSender;
    }

    @Override
    public SearchModel getSearchModel() {
        return searchController;
    }

    @Override
    public CacheFolderBinding getCacheFolderBinding() {
        return primary.cacheFolder;
    }

    @Override
    public OnlyWifiBinding getOnlyWifiBinding() {
        return onlyWifi;
    }

    @Override
    public VpnPresenter getVpnPresenter() {
        return primary.vpnState;
    }

    @Override
    public IntValueBinding getMaxUploadSpeedBinding() {
        return uploadSpeed;
    }

    @Override
    public MaxDownloadSpeedBinding getMaxDownloadSpeedBinding() {
        return downloadSpeed;
    }

    @Override
    public ConnectionsLimitBinding getConnectionsLimitBinding() {
        return connectionsLimit;
    }

    @Override
    public SubtitleLanguageBinding getSubtitleLanguageBinding() {
        return subtitleLanguage;
    }

    // ---------------------------------------------------------------- persisted state

    @Override
    public Mode getMode() {
        // Three outcomes: no full-version key gives null, so callers can tell an unset mode from
        // WIKI; true gives FULL, and false gives WIKI.
        PromptState store = PreferencesHolder.getStore();
        return store.contains("full-version") ? (store.getBoolean("full-version", false) ? Mode.FULL : Mode.WIKI) : null;
    }

    /**
     * Kept as the "full-version" flag, on which the drawer's options are rebuilt.
     */
    @Override
    public void setMode(Mode mode) {
        // Only FULL stores true. Every other mode, including null, stores false, so a later
        // getMode returns WIKI rather than null.
        PreferencesHolder.getStore().putBoolean("full-version", mode == Mode.FULL);
    }

    @Override
    public State getState() {
        // ext-enabled marks whether a state was ever saved. setState always writes both keys
        // together, so ext-connected is present whenever ext-enabled is.
        if (!statePreferences.contains("ext-enabled")) {
            return null;
        }
        State state = new State();
        state.enabled = statePreferences.getBoolean("ext-enabled", false);
        state.connected = statePreferences.getBoolean("ext-connected", false);
        return state;
    }

    @Override
    public void setState(State state) {
        // state must not be null. apply writes to disk in the background, but later reads of
        // statePreferences see the new values at once.
        statePreferences.edit().putBoolean("ext-enabled", state.enabled)
                .putBoolean("ext-connected", state.connected).apply();
    }

    @Override
    public String getServerAddress() {
        // Null until setServerAddress stores an address.
        return statePreferences.getString("vpn-server-address", null);
    }

    @Override
    public void setServerAddress(String address) {
        statePreferences.edit().putString("vpn-server-address", address).apply();
    }

    // ---------------------------------------------------------------- navigation

    /**
     * The activity in front, or null while none is; screens are opened from it.
     */
    public void setNavigator(Activity activity) {
        // Called with null when the front screen goes away.
        navigator = activity;
        // A refresh is queued only when a screen comes to the front, not when it is cleared.
        if (activity != null) {
            handler.post(new RefreshTask(this));
        }
    }

    private Context screenContext() {
        return navigator != null ? navigator : this;
    }

    private boolean startScreen(Intent intent) {
        // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK, or
        // Android refuses. With an activity in front, the screen joins that activity's task
        // instead.
        if (navigator == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // A start failure, such as no app for the intent (ActivityNotFoundException is a
        // RuntimeException), is printed and returned as false, so callers get a boolean instead of
        // a crash.
        try {
            screenContext().startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The screen in front handles what it can, such as the update dialog, and hands the rest back
     * to dispatchEvent.
     */
    @Override
    public boolean navigate(Class<?> target, Object... args) {
        // instanceof is false for null, so with no screen in front this class handles the event
        // itself.
        return navigator instanceof Navigator ? ((Navigator) navigator).dispatchEvent(target, args) : dispatchEvent(target, args);
    }

    @Override
    public boolean dispatchEvent(Class<?> target, Object... args) {
        // Targets are compared by class identity. Each known key starts one screen and returns
        // whether the start succeeded; unknown targets return false.
        if (Callback.class == target) {
            return startScreen(new Intent(this, se.ixdelio.mobile.ui.SettingsActivity.class));
        }
        if (Observer.class == target) {
            // args[0] is cast to String, so a non-String argument throws ClassCastException. A
            // missing or empty url returns false without starting anything.
            String url = args.length > 0 ? (String) args[0] : null;
            return !TextUtils.isEmpty(url) && startScreen(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
        if (Reporter.class == target) {
            return startScreen(new Intent(this, se.ixdelio.mobile.ui.VpnActivity.class));
        }
        if (Handler2.class == target) {
            // Needs a tag in args[0] and a text in args[1]; with fewer than two args nothing is
            // shared and false is returned.
            return args.length > 1 && share(target, (String) args[0], (String) args[1]);
        }
        return false;
    }

    @Override
    public boolean share(Class<?> handler, String tag, Uri image, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (image != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, image);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
        }
        // The tag is counted before the chooser opens, so it counts even if the chooser fails to
        // start or the user backs out.
        ShareTracker.ShareCounters.countTagShared(tag);
        // Wrapped in a chooser, so the user picks the target app on every share.
        return startScreen(Intent.createChooser(intent, getString(R.string.share)));
    }

    @Override
    public boolean share(Class<?> handler, String tag, String text) {
        return share(handler, tag, null, text);
    }

    // ---------------------------------------------------------------- callbacks

    /**
     * Each new config: analytics follow its tracker ids, and the catalogue reloads when its urls
     * changed.
     */
    void onRemoteConfig(RemoteConfig config) {
        // With analytics in the config, both trackers are set up through posted tasks; without it,
        // a ClearTask is posted instead.
        if (config.analytics != null) {
            handler.post(new PageLoadTask(this, config.analytics));
            handler.post(new ActionTask(this, config.analytics));
        } else {
            handler.post(new ClearTask(null));
        }
        // Both settings are updated with handlers that carry this config. applyVpn and
        // onNewEpisodesNotify below show the rule for the holders: only values the user has not
        // set take the config's default.
        primary.vpnCheck.update(new ValueHandler(config));
        primary.newEpisodesNotify.update(new ItemHandler(config));
    }

    void onRemoteConfigUpdated(RemoteConfig config) {
        // The two urls are compared as one string, e.g. "c1 a1". A change to either url, or the
        // first call while catalogueUrls is still null, posts exactly one LoadTask.
        String urls = config.cinemaUrl + " " + config.animeUrl;
        if (!urls.equals(catalogueUrls)) {
            catalogueUrls = urls;
            handler.post(new LoadTask(this));
        }
    }

    void loadData() {
        searchController.load(true);
    }

    static void updateFromConfig(RemoteConfig config) {
        // Both topic fields are optional and checked independently. An empty or null field leaves
        // that subscription unchanged, and one config may subscribe and unsubscribe at once.
        if (!TextUtils.isEmpty(config.fcmTopicToSubscribe)) {
            FirebaseMessaging.getInstance().subscribeToTopic(config.fcmTopicToSubscribe);
        }
        if (!TextUtils.isEmpty(config.fcmTopicToUnsubscribe)) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(config.fcmTopicToUnsubscribe);
        }
    }

    void setupAnalytics(AnalyticsConfig config) {
        AnalyticsTracker.init(this, config.trackerId);
    }

    void setupVpnAnalytics(AnalyticsConfig config) {
        StatsReporter.init(this, config.vpnTrackerId);
    }

    static void clearTracker(AnalyticsConfig config) {
        // Resets the VPN reporter with a null id when there is no analytics config or it has no
        // VPN tracker id. A config that has an id leaves the reporter as it is.
        if (config == null || TextUtils.isEmpty(config.vpnTrackerId)) {
            StatsReporter.init(instance, null);
        }
    }

    /**
     * The config's VPN check is the default until the user chooses.
     */
    static void applyVpn(RemoteConfig config, VpnCheckHolder holder) {
        // A config without a vpn section sets the default to false. For example, vpn null gives
        // false, and vpn.checkVpnConnection true gives true.
        if (!holder.set) {
            holder.value = config.vpn != null && config.vpn.checkVpnConnection;
        }
    }

    /**
     * Following shows is on by default when the config enables it, until the user chooses.
     */
    static void onNewEpisodesNotify(RemoteConfig config, NewEpisodesNotifyHolder holder) {
        // A config with no tvshowUpdateNotify section, or with enabled false, leaves the default
        // off.
        if (!holder.set) {
            holder.value = config.tvshowUpdateNotify != null && config.tvshowUpdateNotify.enabled;
        }
    }

    static void onVpnCheck(VpnCheckHolder holder) {
        // Reported only while the value is true, to both the stats reporter and the session; false
        // reports nothing.
        if (holder.value) {
            StatsReporter.reportVpnEvent("SVB");
            instance.secondary.session.logSvb();
        }
    }

    /**
     * The start page chooses one of the sections, in the order of the providers.
     */
    static void onStartPage(StartPageHolder holder) {
        // These must match the providers array, since the stored value indexes it in onCreate. Any
        // value past 3 would throw there.
        holder.values = new int[]{0, 1, 2, 3};
    }

    static void onShareConfig(ShareConfig config) {
        // The config itself is not read; any new share config rechecks every share-tag expiry.
        ShareTracker.ShareCounters.checkAllExpiries();
    }

    static void startup() {
        // Counts one start, then refreshes the installed-app check, then announces the start to
        // other apps.
        StatsReporter.StatsCounters.recordPopcornStart();
        instance.secondary.installedAppChecker.refresh();
        // VPN apps answer with their status (AppApiReceiver).
        AppApi.sendStart(instance);
    }

    void init() {
        // The content updater decides staleness; fresh content is not requested again.
        contentUpdater.refreshIfStale();
    }

    void clearCache() {
        // The cache directory is emptied only when the clear-on-exit setting is on; otherwise
        // downloads stay.
        if (primary.clearOnExit.get().value) {
            StorageUtils.clearDirectory(primary.cacheFolder.get().getCacheDir());
        }
    }

    void onLinkConfig(LinkLauncher launcher, RemoteConfig config) {
        // Hands the config's openLink to the launcher together with this context.
        launcher.onLinkOpened(config.openLink, this);
    }

    /**
     * Asks the updater urls for a newer version; one is downloaded into the cache folder and then
     * offered to the screen in front.
     */
    void onUpdaterConfig(RemoteConfig config) {
        // Null or empty updater urls stop here. Only the first url is ever asked.
        if (config.updaterUrls == null || config.updaterUrls.length == 0) {
            return;
        }
        AppInfo info = primary.app;
        ApiUpdaterBody body = new ApiUpdaterBody(this, info.getAppCode(), "updater", info.getVersionName(),
                info.getInstallTime(), info.getDeviceModel(), info.getDeviceId(), info.getOsVersion(),
                primary.extState, primary.apiConfig, primary.deviceProfile, primary.appLanguage, usage);
        // Fetches from the first url and drops results that are not newer than the installed
        // version. It then downloads on an io thread and switches to the main thread to offer the
        // file through navigate, where the screen in front may show the update dialog. Any
        // failure, including a failed download, goes to ErrorReporter.
        new ConfigService(body).fetchConfig(config.updaterUrls[0])
                .filter(result -> isNewer(result.getVersion(), info.getVersionName()))
                .observeOn(Schedulers.io())
                .map(this::downloadUpdate)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(update -> navigate(UpdateView.class, update), new ErrorReporter(this));
    }

    static boolean isNewer(String offered, String current) {
        // An empty or null offered version is never newer.
        if (TextUtils.isEmpty(offered)) {
            return false;
        }
        // Compared part by part as numbers, with missing parts counting as 0. "1.10" against "1.9"
        // is newer since 10 > 9. "1.2" against "1.2.0" is equal, so false. "1.3-beta" against
        // "1.2" is false, because "3-beta" counts as 0.
        String[] a = offered.split("\\.");
        String[] b = current.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? parseInt(a[i]) : 0;
            int y = i < b.length ? parseInt(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        // Equal versions are not newer.
        return false;
    }

    /**
     * Any part that is not a plain integer counts as 0, such as the empty part in "1..2" or a
     * number past int range.
     */
    private static int parseInt(String part) {
        try {
            return Integer.parseInt(part);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private UpdateInfo downloadUpdate(ConfigResult result) throws IOException {
        // The file name is always the same, so each download overwrites the last update.apk. The
        // external cache is used when available, else the internal one.
        File file = new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(), "update.apk");
        Request request = new Request.Builder().url(result.getDownloadUrl()).build();
        // The call is synchronous, which is why the chain moves to an io thread before this map.
        // try-with-resources closes the response on every path.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // A non-2xx response or a missing body throws. That ends the stream in ErrorReporter,
            // and nothing is offered.
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("Update download failed: " + response.code());
            }
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                // Copies in 8 KB chunks until read returns -1 at the end of the body; both streams
                // close before the response does.
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
        }
        // Carries a file uri to the downloaded apk and the offered version, not the installed one.
        return new UpdateInfo(Uri.fromFile(file).toString(), result.getVersion());
    }

    /**
     * A title shown in the details screen: its torrents or seasons are loaded once, then the
     * subtitles of a film.
     */
    void onValue(Value value) {
        // The value must be a Category or null; null is ignored.
        Category category = (Category) value.getValue();
        if (category == null) {
            return;
        }
        // Loaded means a show already has seasons, or a grouped title already has groups; any
        // other title counts as loaded at once. For example, a ShowCategory with null seasons is
        // not loaded, so its section's filters stream the seasons in.
        boolean loaded = category instanceof ShowCategory ? ((ShowCategory) category).getSeasons() != null
                : !(category instanceof GroupedCategory) || ((GroupedCategory) category).getGroups() != null;
        // Null when the title's section has no filters, in which case an unloaded title fetches
        // nothing.
        ItemFilter[] filters = searchController.getFilters(category);
        if (!loaded && filters != null) {
            for (ItemFilter filter : filters) {
                filter.getStream(category).subscribe(new SearchResultHandler(this), new ErrorReporter(this));
            }
        } else if (loaded && category instanceof GroupedCategory) {
            // A loaded grouped title fetches subtitles with no season or episode. A loaded title
            // that is not grouped fetches nothing here.
            fetchSubtitles(category, null, null);
        }
    }

    void onCategory(Category category) {
        // The title goes into the sources value, whose change subscription onCreate set up with
        // MessageHandler.
        filterStore.observeSources().setValue(category);
    }

    /**
     * The chosen episode of a show: its subtitles.
     */
    void onSelectable(SelectableArray episodes) {
        Category category = filterStore.observeSources().getValue();
        // Only a show with a selected episode asks for subtitles. The selection held in
        // observeYears is passed as the season.
        if (category instanceof ShowCategory && episodes.getSelected() != null) {
            fetchSubtitles(category, filterStore.observeYears().getSelected(), (SearchResult) episodes.getSelected());
        }
    }

    private void fetchSubtitles(Category category, EpisodeGroup season, SearchResult episode) {
        // A section without a result source gives null here, and nothing is fetched. Results go to
        // EntryArrayHandler; errors are only logged.
        ResultSource source = searchController.observeResults(category);
        if (source != null) {
            source.fetchResultsFor(category, season, episode, null)
                    .subscribe(new EntryArrayHandler(this), ThrowableLogger.INSTANCE);
        }
    }

    /** The subtitle language from the settings is preselected when the title has it. */
    void onEntries(Map.Entry[] entries) {
        // Selects the first entry whose key equals the setting. For example, entries en, de with
        // setting de select index 1.
        String language = getSubtitleLanguageBinding().get().value;
        for (int i = 0; entries != null && i < entries.length; i++) {
            if (entries[i].getKey().equals(language)) {
                filterStore.observeGenreEntries().setItemsAt(entries, i);
                return;
            }
        }
        // With no match, or with null entries, the items are set without a preselection.
        filterStore.observeGenreEntries().setItems(entries);
    }

    void handleError(Throwable throwable) {
        // Every error is printed and counted in usage, the same tracker that the request bodies
        // and the session are given.
        throwable.printStackTrace();
        usage.errorCount.increment();
    }

    /**
     * The app goes to the background when none of its screens is started any more, other than for
     * a rotation: the return share popup may show when the user comes back.
     */
    private final class BackgroundWatcher implements ActivityLifecycleCallbacks {
        /**
         * Started activities not yet stopped; the app counts as in the background when this
         * returns to 0.
         */
        private int started;

        @Override
        public void onActivityStarted(Activity activity) {
            started++;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Switching screens never reaches 0, because Android starts the new activity before it
            // stops the old one. Only the flag is set here; the share manager decides what to
            // show.
            if (--started == 0 && !activity.isChangingConfigurations()) {
                secondary.shareManager.setShareReturnPending(true);
            }
        }

        /**
         * The remaining callbacks are not needed for the count.
         */
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
