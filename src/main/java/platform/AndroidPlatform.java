/*
 * Builds the local Device record, keeps a class-keyed table of services, and runs broadcast
 * receivers on a private handler thread for the Android platform. The constructor seeds the table.
 * initialize must run next: it stores the Context, creates the local device and the
 * DeviceAccountManager, and parses the app's hosted-service XML. Only after that may start and
 * stop be called. start brings up the account descriptor, a fresh handler thread, the network and
 * time receivers, announces the parsed services through the registrar and opens the
 * HashServicesDatabase. stop undoes those steps.
 */
package platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import auth.device.WhisperConfigParser;
import i.a.a.core.host.time.TimeChangeListener;
import app.core.manager.ChannelProvider;
import app.core.manager.HandlerProvider;
import app.core.manager.PlatformCoreManager;
import i.a.a.device.DeviceIdGenerator;
import app.security.ssl.HashServicesDatabase;
import app.network.monitor.NetworkChangeReceiver;
import app.security.ssl.api.SecurityEndpoint;
import app.discovery.RegistrarService;
import i.a.a.f.account.AcceptAllValidator;
import i.a.a.f.account.AccountService;
import i.a.a.f.account.AccountSettings;
import i.a.a.f.account.DeviceAccountManager;
import i.a.a.f.account.TokenValidator;
import app.info.Countable;
import discovery.rpc.Device;
import discovery.rpc.DeviceProperties;
import discovery.rpc.Route;
import app.transport.ChannelFactory;
import app.transport.TransportManager;
import app.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Generic Android implementation of the platform.
 */
public class AndroidPlatform implements PlatformInterface<PlatformConfig>,
        SecurityEndpoint {

    /**
     * Null until initialize copies it from the config. While it is null, start and stop skip all
     * receiver and thread work, and getPackageName returns its fixed fallback.
     */
    private Context context;
    /**
     * Backs getService and hasService, keyed by the interface class a caller asks for. One object
     * can sit under several keys, as initialize does with connectionManager.
     */
    private final Map<Class<? extends PlatformService>, PlatformService> services;
    /**
     * Created by initLocalDevice. getLocalDevice locks on this object, so it must exist before
     * that method is called.
     */
    private Device localDevice;

    /**
     * Non-null only while registered with the Context. registerNetworkListener returns early when
     * it is set, and teardown clears it so a later start can register again.
     */
    private NetworkChangeReceiver networkStateListener;
    protected TimeChangeListener timeChangeListener;

    /**
     * Set in initialize. It serves as the ChannelProvider, AccountService and AccountSettings
     * entries, and it also supplies the device's display name and router name.
     */
    private DeviceAccountManager connectionManager;
    /**
     * Holds the services and dial application lists parsed in initialize. start announces both
     * lists, so initialize must have run first.
     */
    private WhisperConfigParser serviceHost = null;
    /**
     * Replaced on every start. stopHandlerThread runs first so the previous thread is quit rather
     * than left running.
     */
    private HandlerThread handlerThread;
    private Handler handler;
    /**
     * Opened in start and closed in stop. The HandlerProvider entry reads this field each time it
     * is asked, so it reports null until initialize creates the store.
     */
    private HashServicesDatabase transport;

    /**
     * Create a new platform with default settings.
     */
    public AndroidPlatform() {
        // Delegates with a DefaultPlatformOptions, which also lets the other constructor reuse
        // that object's own service map.
        this(new DefaultPlatformOptions());
    }

    public AndroidPlatform(Logger.LogHandler options) {
        // Installed as the global log handler before anything else, so messages logged during
        // setup already go to it.
        Logger.setHandler(options);

        // The cast is reached only when the runtime class is exactly DefaultPlatformOptions. A
        // subclass of it gets a new empty map instead.
        this.services = options.getClass().equals(DefaultPlatformOptions.class) ? ((DefaultPlatformOptions) options)
                .getServices() : new HashMap<>();
        // Anonymous provider that hands out the current transport. It stays valid across
        // initialize because it reads the field lazily.
        this.services.put(HandlerProvider.class, new HandlerProvider() {
            @Override
            public DeviceStore getHandler() {

                return transport;
            }

        });
        // Any later put under TokenValidator.class would replace this validator, since the map
        // keeps one value per key.
        this.services.put(TokenValidator.class, new AcceptAllValidator());
    }

    /**
     * Idempotent: a second call while a receiver is registered only logs. Passing the handler to
     * registerReceiver makes the callbacks run on the handler thread, not the main thread. On
     * failure the field is reset so a later call can try again, and the error is rethrown as
     * unchecked.
     */
    private void registerNetworkListener(Handler handler) {
        String TAG = "GenericAndroidPlatform";

        Logger.logTrace(TAG, "Seting up network state change listener, listner="
                + networkStateListener);
        if (networkStateListener != null) {
            return;
        }
        networkStateListener = new CheckTokenArgs(handler, this);
        try {
            Logger.logWarn(TAG, "Registering network state change listener, listener="
                    + networkStateListener);
            context.registerReceiver(networkStateListener,
                    networkStateListener.getIntentFilter(), null, handler);
        } catch (Exception e) {
            networkStateListener = null;
            throw new RuntimeException("Starting NetworkStateChangeListener failed", e);
        }

    }

    /**
     * Returns false instead of throwing for null input or when the Context rejects the call, for
     * example for a receiver that was never registered. This lets the teardown methods always go
     * on to clear their fields.
     */
    private boolean unregisterReceiver(Context context, BroadcastReceiver receiver) {
        String TAG = "GenericAndroidPlatform";

        if (context == null || receiver == null) {
            Logger.logTrace(TAG, "Fail to deregister receiver due to invalid input, context="
                    + context + ", receiver=" + receiver);
            return false;
        }

        try {
            context.unregisterReceiver(receiver);
            return true;
        } catch (Exception e) {

            Logger.logDebug(TAG, "Could not deregister receiver", e);
            return false;
        }
    }

    /**
     * Same pattern as registerNetworkListener: skipped if a listener is already set, callbacks run
     * on the given handler, and the field is reset when registration fails.
     */
    private void registerTimeListener(Handler handler) {
        if (timeChangeListener != null) {
            return;
        }
        timeChangeListener = new TimeChangeListener();
        try {
            context.registerReceiver(timeChangeListener, timeChangeListener.getIntentFilter(),
                    null, handler);
        } catch (Exception e) {
            timeChangeListener = null;
            throw new RuntimeException("Starting timeChangeListener failed");
        }
    }

    private HandlerThread createHandlerThread() {
        // Overwrites the field without stopping any earlier thread. Callers rely on start having
        // called stopHandlerThread just before.
        handlerThread = new HandlerThread("GenericAndroidPlatform");
        handlerThread.start();
        return handlerThread;
    }

    private Handler createHandler() {
        handlerThread = createHandlerThread();
        // The handler is bound to the new thread's looper, so everything posted to it, including
        // receiver callbacks, runs there in order.
        handler = new Handler(handlerThread.getLooper());
        return handler;
    }

    private void stopHandlerThread() {
        if (handlerThread != null) {
            // quit ends the looper loop and interrupt wakes the thread if it is blocked. Clearing
            // the field makes a repeated stop a no-op.
            handlerThread.quit();
            handlerThread.interrupt();
            handlerThread = null;
        }
    }

    @Override
    public <F extends PlatformService> F getService(Class<F> serviceClass) {
        // Unchecked cast of whatever was stored under the key. It returns null when the class was
        // never registered, so callers should check hasService first.
        return (F) services.get(serviceClass);
    }

    @Override
    public Device getLocalDevice(boolean refresh) {
        // Locks on the shared device so two callers don't add routes while another builds its
        // result. Each call re-adds routes from the available external channels, then returns a
        // new Device constructed from the shared one. The refresh flag is not consulted.
        synchronized (localDevice) {
            loadExternalChannels();
            return new Device(localDevice);
        }
    }

    private void initLocalDevice() {
        // The name starts empty. initialize replaces it with the router name when one exists.
        String deviceId = DeviceIdGenerator.generateDeviceId(context);
        localDevice = new Device("", deviceId, 0);
        localDevice.setProperties(new HashMap<String, String>());
        DeviceProperties deviceProperties = new DeviceProperties("Computer", "Android", Build.MANUFACTURER, Build.MODEL,
                Build.VERSION.RELEASE, Build.VERSION.INCREMENTAL);
        localDevice.setDeviceProperties(deviceProperties);
    }

    /**
     * Must run once before start. It fills the service table, starts the account descriptor (so
     * start only restarts it after a stop), and takes the display name and router name from the
     * account manager. transport and serviceHost are created before the XML lookup, so they exist
     * even when no XML is found.
     */
    public void initialize(PlatformConfig fallbackProvider) {
        this.context = fallbackProvider.context;
        initLocalDevice();
        connectionManager = new DeviceAccountManager(context, localDevice);
        services.put(ChannelProvider.class, connectionManager);
        services.put(AccountService.class, connectionManager);
        services.put(AccountSettings.class, connectionManager);
        services.put(SecurityEndpoint.class, this);
        connectionManager.getDescriptor().start();
        localDevice.setDisplayName(connectionManager.getDisplayName());
        String id = connectionManager.getRouter().getName();
        if (id != null) {
            localDevice.setName(id);
        }

        PackageManager pm;
        transport = new HashServicesDatabase(context);
        serviceHost = new WhisperConfigParser(context, new DefaultFactory());
        try {
            pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // The app's meta-data key whisperplay must hold the resource id of the service XML.
            // Without it, initialize returns before parsing and no services are hosted.
            if (ai.metaData == null || !ai.metaData.containsKey("whisperplay")) {
                Logger.logWarn("GenericAndroidPlatform", "No Whisperplay XML, will not be hosting any services");
                return;
            }
            XmlResourceParser xmlFile = pm.getResourcesForApplication(ai).getXml(
                    ai.metaData.getInt("whisperplay"));
            serviceHost.parse(xmlFile, ai.packageName);
            Logger.logTrace("GenericAndroidPlatform",
                    "Found " + serviceHost.services.size() + " services, and "
                            + serviceHost.dialApplications.size() + " dial services in "
                            + ai.packageName + " xml");
        } catch (Exception e) {
            // Any failure while reading or parsing is logged, not thrown, so initialize still
            // completes and the platform can start.
            Logger.logInfo("GenericAndroidPlatform", "Error parsing Application XML file. No services will be hosted", e);
        }
    }

    @Override
    public <F extends PlatformService> boolean hasService(Class<F> serviceClass) {
        return this.services.containsKey(serviceClass);
    }

    @Override
    public boolean isLocalDevice(Device device) {
        // Identity is by deviceName only: a null device or name is never local, and otherwise the
        // name must equal the local device's name.
        if (device == null || device.deviceName == null) {
            return false;
        }
        return device.deviceName.equals(this.localDevice.deviceName);
    }

    @Override
    public String getDeviceName() {
        return localDevice.deviceName;
    }

    @Override
    public void reset() {

    }

    // Adds the routes of the available external channels to the local device.
    public void loadExternalChannels() {
        String TAG = "GenericAndroidPlatform";
        TransportManager transportManager = TransportManager.getInstance();
        ChannelFactory[] channels = transportManager.getExternalChannels();
        // Null or empty means there is nothing to add. The local device keeps whatever routes it
        // already has.
        if (channels == null || channels.length == 0) {
            Logger.logInfo(TAG, "No external channel is available");
            return;
        }
        for (ChannelFactory channel : channels) {
            // Unavailable channels are skipped. The route is stored under the channel's name, so
            // each call re-adds the same keys.
            if (!channel.isAvailable()) {
                continue;
            }
            Route route;
            try {
                route = channel.getRoute();
                if (route != null) {
                    localDevice.addRoute(channel.getName(), route);
                }
            } catch (o.a.b.p.f e) {
                Logger.logDebug(TAG, "Couldn't add route for channel: " + channel.getName()
                        + ". Reason :" + e.getMessage());
            }
        }
    }

    @Override
    public void start() {
        String TAG = "GenericAndroidPlatform";

        Logger.logTrace(TAG, "Start GenericAndroidPlatform, context=" + context);

        ChannelProvider cp = getService(ChannelProvider.class);
        if (!cp.getDescriptor().isStarted()) {
            cp.getDescriptor().start();
        }
        connectionManager.removeOtherAuthorizations();

        if (context != null) {
            // Quits any thread left from an earlier start so repeated starts don't leave extra
            // threads running.
            stopHandlerThread();
            handler = createHandler();
            registerNetworkListener(handler);
            registerTimeListener(handler);
        }
        RegistrarService registrar = PlatformCoreManager.peekInstance().getRegistrar();
        registrar.announceRecords(this.serviceHost.services, this.serviceHost.dialApplications);
        transport.openDatabase();
    }

    @Override
    public void stop() {
        ChannelProvider cp = getService(ChannelProvider.class);
        cp.getDescriptor().stop();

        String TAG = "GenericAndroidPlatform";
        Logger.logTrace(TAG, "Stop GenericAndroidPlatform, context=" + context);
        if (context != null) {
            teardownNetworkListener();
            teardownTimeListener();
            stopHandlerThread();
        }
        transport.closeDatabase();
    }

    private void teardownNetworkListener() {
        String TAG = "GenericAndroidPlatform";
        Logger.logWarn(TAG, "Tearing down network state change listener, listner="
                + networkStateListener);
        if (networkStateListener == null) {
            return;
        }
        unregisterReceiver(context, networkStateListener);
        networkStateListener = null;
    }

    private void teardownTimeListener() {
        String TAG = "GenericAndroidPlatform";
        Logger.logWarn(TAG, "Tearing down time change listener");
        if (timeChangeListener == null) {
            return;
        }
        unregisterReceiver(context, timeChangeListener);
        timeChangeListener = null;
    }

    @Override
    public String getPackageName() {
        // Before initialize there is no Context, so a fixed package name is returned.
        return this.context != null ? this.context.getPackageName() : "com.amzn.wp.default";
    }

    public Countable getRefreshPolicy() {
        // Returns a new Countable on every call, whose size is 3 * 60 * 60 * 1000 = 10,800,000.
        // PlatformBase passes it to InetTransportFactory.
        return new Countable() {

            @Override
            public int size() {
                return 3 * 60 * 60 * 1000;
            }
        };
    }
}
