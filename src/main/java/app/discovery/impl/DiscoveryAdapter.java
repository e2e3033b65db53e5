/*
 * Runs player discovery as static state shared by every caller. Starting records the client
 * listener, service name and device filter, then connects to the platform. When the platform
 * reports a connection, a new thread builds a server hosting a registrar-event handler and a
 * status handler, registers with the registrar, and reports the devices already known. It then
 * sets ready and wakes threads blocked in getHandler. After that, registrar events and status
 * pushes come back through notifyDiscovered, notifyLost and dispatchStatus to the client listener
 * and to the subscribed PlayerDeviceImpl objects. Stopping clears the listener, tears down the
 * registration and server, disconnects and resets ready.
 */
package app.discovery.impl;

import android.content.Context;
import android.util.Log;

import app.registry.DeviceCallbackHolder;
import app.registry.DeviceHandler;
import app.registry.MultiServiceServer;
import platform2.PlatformManager;
import platform2.CymeRenPlatformListener;
import discovery.rpc.BaseFault;
import discovery.rpc.Device;
import discovery.rpc.DeviceCallback;
import discovery.rpc.DeviceProperties;
import app.link.core.rpc.DeviceService;
import discovery.rpc.RegistrarClient;
import app.link.core.rpc.media.remote.SimplePlayer;
import app.link.core.rpc.media.remote.SimplePlayerFactory;
import app.media.remote.SimplePlayerStatus;
import app.util.ProtocolFault;
import app.util.ProtocolSetting;
import app.util.ServiceConnector;
import app.util.ThreadUtil;
import app.util.CymeRenUtil;
import app.discovery2.DiscoveryClient;

import org.apache.thrift.TException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation of the Discovery API
 */
public class DiscoveryAdapter {

    private static final String TAG = "WPControllerAdapter";

    /**
     * Maps device id to the PlayerDeviceImpl holding an active status subscription.
     * PlayerDeviceImpl.addStatusListener adds entries once its remote call succeeds. Entries leave
     * on device loss or when the last listener is removed, and the map is emptied when discovery
     * starts.
     */
    private static Map<String, PlayerDeviceImpl> players = new HashMap<>();
    private static MultiServiceServer server;
    private static String serviceName;
    private static BaseFault filter;
    private static DiscoveryClient.DiscoveryListener listener;
    /**
     * Guards the blocks that add and remove the registrar callback registration, so the two cannot
     * interleave.
     */
    private static Object registrarLock = new Object();
    /**
     * Monitor on which getHandler waits and which the connect thread notifies after setting ready.
     */
    private static Object handlerLock = new Object();
    /**
     * Becomes true once the connect thread finishes setup, whether setup succeeded or threw.
     * stopDiscovery resets it, so later getHandler callers block until the next connection.
     */
    private static volatile boolean ready = false;


    /**
     * Asks the registrar for devices matching the filter and keeps only those with a local route,
     * as judged by isCloudOnly. For example, routes {cloud, wifi} are kept, while {cloud} or no
     * routes at all are dropped.
     */
    private static List<Device> filterDevices(DeviceService regisClient, BaseFault filter) {

        List<Device> devices = regisClient.getDevicesByFilter(filter);

        // filter out the devices that do not have local routes
        List<Device> mdevice = new ArrayList<>();
        for (Device device : devices) {
            if (!isCloudOnly(device)) {
                mdevice.add(device);
            }
        }
        return mdevice;
    }

    public final static void startDiscovery(Context context, DiscoveryClient.DiscoveryListener listener) {

        // Same as startDiscoveryWithService with a fixed default service name.
        startDiscoveryWithService(context, "amzn.thin.pl", listener);
    }

    public final static void startDiscoveryWithService(Context context,
                                                       String serviceName,
                                                       DiscoveryClient.DiscoveryListener listener) {

        // These fields must be set before connecting. The connect thread reads serviceName to
        // build the registrar handler, and searchInitialDevices reads filter and listener.
        DiscoveryAdapter.listener = listener;
        DiscoveryAdapter.serviceName = serviceName;
        DiscoveryAdapter.filter = new ProtocolFault(serviceName);

        // Drops subscriptions left from a previous session, so dispatchStatus ignores pushes for
        // them.
        players.clear();
        PlatformManager.connect(context, callback);
    }

    /**
     * Reuses the subscribed wrapper when the id is in players, so the client gets the object that
     * already carries its status listeners. Otherwise it wraps the device in a new instance that
     * is not put into the map. Listener exceptions are logged and do not propagate into the
     * registrar event handler.
     */
    static final void notifyDiscovered(Device device) {

        if (listener != null) {
            try {
                PlayerDeviceImpl pd = players.get(device.getId());
                if (pd == null) {

                    pd = new PlayerDeviceImpl(device);
                }
                listener.playerDiscovered(pd);
            } catch (Exception e) {
                Log.e(TAG, "Exception in client discovery callback", e);
            }
        }
    }

    static final void dispatchStatus(String deviceId, SimplePlayerStatus ps, long pos) {
        // Ids with no entry (never subscribed, or already lost or unsubscribed) are ignored.
        PlayerDeviceImpl pd = players.get(deviceId);
        if (pd != null) {
            pd.notifyStatus(ps, pos);
        }
    }

    static final void notifyLost(Device device) {

        if (listener != null) {

            try {
                // Removing the entry before notifying means later status pushes for this id are
                // dropped, and a rediscovery starts without the old subscription.
                PlayerDeviceImpl pd = players.remove(device.getId());
                if (pd == null) {

                    pd = new PlayerDeviceImpl(device);
                }
                listener.playerLost(pd);
            } catch (Exception e) {
                Log.e(TAG, "Exception in client discovery (removed) callback", e);
            }
        }
    }

    /**
     * Builds a new connector to the device's player service on each call. submitCall connects it
     * and disconnects it around every single request.
     */
    static final ServiceConnector<SimplePlayer, SimplePlayerFactory> createConnection(Device device) {

        ProtocolSetting setting = new ProtocolSetting(serviceName, device);
        return new ServiceConnector<>(device, CymeRenUtil.createBinaryProtocol(setting), new SimplePlayerFactory.Default());
    }

    static void registerRegistrarListener() {
        //Start the Registrar Searching mechanism
        searchInitialDevices();
    }

    /**
     * Returns true when the device has no routes, an empty route map, or exactly one route keyed
     * "cloud". Example: {"cloud"} gives true; {"cloud", "wifi"} gives false because its size is 2;
     * {"wifi"} gives false because the cloud key is absent.
     */
    private static boolean isCloudOnly(Device device) {
        if (device.hasRoutes()) {
            Map routes = device.getRoutes();
            Log.d(TAG, "device=" + device.getId() + " routes=" + routes.keySet().toString());

            if (routes.size() > 0) {
                return routes.containsKey("cloud") && routes.size() == 1;
            }
        }
        return true;
    }


    /*
     * Register handler for a given device
     */
    final static DeviceCallback registerHandlerForDevice(Device device) {

        // Returns the shared status callback only for a device without a subscription yet. The
        // returned null tells addStatusListener the remote side already has the callback. The
        // getHandler path may block until the connect thread sets ready.
        if (!players.containsKey(device.getId())) {
            Log.i(TAG, "registerHandlerForDevice - getting from processor");
            return getHandler();
        }
        Log.i(TAG, "registerHandlerForDevice - already registered");
        return null;
    }

    /*
     * Teardown callback handler
     */
    private static void teardownCallbackHandler() {

        // Runs first because removeRegistrarListener looks up the registrar handler through
        // server.
        removeRegistrarListener();
        server.shutdown();
    }

    /*
     * Unregister handler for a given device
     */
    final static void unregisterHandlerForDevice(Device device) {
        //Remove the device if it was added previously
        Log.i(TAG, "unregisterHandlerForDevice - Removing device from the map");
        // Local map removal only; the caller makes the remote removeStatusListener call itself.
        players.remove(device.getId());
    }


    /**
     * Blocks until ready, then fetches the status handler's DeviceCallback and stamps local device
     * properties on it before returning it. It returns null when server is unset, for example when
     * setup threw before the server was assigned or after shutdownAdapter cleared it.
     */
    final static DeviceCallback getHandler() {

        synchronized (handlerLock) {

            // The loop rechecks ready after every wakeup or interrupt. An interrupt is logged and
            // waiting resumes, so only ready ends the wait.
            while (!ready) {
                try {
                    Log.d(TAG, "getHandler - wait for WhisperPlayAvailable");
                    handlerLock.wait();
                } catch (InterruptedException e) {
                    Log.e(TAG, "InterruptedException msg=" + e);
                }
            }
        }

        if (server != null) {

            DeviceCallbackHolder holder = (DeviceCallbackHolder) server.getService(StatusCallback.class);
            DeviceCallback callback = holder.getCallback();

            //Populating local device properties
            if (callback.info.getProperties() == null) {
                callback.info.setProperties(new DeviceProperties());
            }

            callback.info.properties.setManufacturer(android.os.Build.MANUFACTURER);
            callback.info.properties.setModel(android.os.Build.MODEL);
            callback.info.properties.setLocalControl(true);
            callback.info.properties.setRemoteControl(true);

            return callback;

        } else {
            Log.e(TAG, "getHandler - mCallbackHandler was null");
            return null;
        }
    }

    /**
     * Returns the live map, not a copy; PlayerDeviceImpl writes to it directly.
     */
    protected final static Map<String, PlayerDeviceImpl> getHandlers() {

        return players;

    }

    /**
     * Opens a registrar connection, registers the registrar-event callback, subscribes to the
     * service names, and reports each currently known device with a local route straight to the
     * listener. The connection is disconnected in finally on every path. Only TException is caught
     * here; other exceptions reach the catch in onConnected.
     */
    private final static void searchInitialDevices() {

        ServiceConnector<DeviceService, RegistrarClient> conn = null;
        try {
            conn = CymeRenUtil.getDefaultRegistrarClient();
            DeviceService registrarClient = conn.connectDefault();

            if (server != null) {

                synchronized (registrarLock) {
                    DeviceCallbackHolder holder = (DeviceCallbackHolder) server.getService(RegistrarCallback.class);

                    DeviceCallback callback = holder.getCallback();

                    // Registering before the initial query means a service added during the query
                    // still arrives as an event. Such a device can then be reported both here and
                    // through notifyDiscovered.
                    registrarClient.addRegistration(callback);
                    Log.i(TAG, "initRegistrarListener - searchAll");
                    List<String> svcNames = registrarClient.getServiceNames();
                    // The "tcomm" name is excluded, and a null answer becomes an empty list, so
                    // addServiceFlagged always receives a non-null list.
                    if (svcNames != null)
                        svcNames.remove("tcomm");
                    else
                        svcNames = new ArrayList<>();

                    registrarClient.addServiceFlagged(null, svcNames, false);
                    List<Device> devices = filterDevices(registrarClient, filter);

                    if (devices != null) {
                        for (Device device : devices) {

                            try {
                                // Each initial device gets a fresh wrapper. players is empty at
                                // this point, because new subscriptions wait in getHandler until
                                // ready is set after this search.
                                listener.playerDiscovered(new PlayerDeviceImpl(device));
                            } catch (Exception e) {
                                Log.e(TAG, "Exception in client discovery callback", e);
                            }
                        }
                    }
                    Log.i(TAG, "Number of initial devices supporting:" + (devices != null ? devices.size() : 0));
                }
            } else {
                Log.e(TAG, "initRegistrar - CallbackHandler was null");
            }

        } catch (TException e) {
            Log.e(TAG, "TException connecting to registrar", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

    }

    /**
     * Mirrors the registration done in searchInitialDevices. Every exception, including one from
     * obtaining the connector, is logged and swallowed, so teardown goes on to shut the server
     * down.
     */
    private static void removeRegistrarListener() {
        ServiceConnector<DeviceService, RegistrarClient> conn;
        try {
            Log.i(TAG, "removeRegistrarListener - Enter");
            conn = CymeRenUtil.getDefaultRegistrarClient();
            try {
                DeviceService regisClient = conn.connectDefault();

                if (server != null) {

                    synchronized (registrarLock) {
                        DeviceCallbackHolder holder = (DeviceCallbackHolder) server.getService(RegistrarCallback.class);
                        DeviceCallback callback = holder.getCallback();
                        regisClient.removeRegistration(callback);
                        Log.i(TAG, "removeRegistrarListener - Exit");
                    }
                }
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception msg= ", e);
        }
    }

    /*
     * Shutting down entire adapter  - all internal services
     */
    private static void shutdownAdapter() {
        Log.i(TAG, "shutdownAdapter - Init");
        // Acts only while a server exists. Nulling it makes later getHandler calls return null and
        // repeated stops skip this block.
        if (server != null) {
            Log.i(TAG, "shutdownAdapter - Enter");
            teardownCallbackHandler();
            server.shutdown();
            server = null;
            Log.i(TAG, "shutdownAdapter - Exit");
        }
    }

    public final static void stopDiscovery() {
        // Clearing the listener first stops events that arrive during teardown from reaching the
        // client, since notifyDiscovered, notifyLost and onWarning all check it. players is not
        // cleared here; the next start empties it.
        listener = null;
        shutdownAdapter();
        PlatformManager.disconnect(callback);
        // Reset last, so a later getHandler waits for the next connection to finish setup.
        ready = false;
    }


    /**
     * Platform lifecycle listener. Connection triggers setup on a new thread, any warning becomes
     * a discovery failure for the client, and start and error events are ignored.
     */
    private final static CymeRenPlatformListener callback =
            new CymeRenPlatformListener() {

                @Override
                public void onStarted() {
                }

                @Override
                public void onConnected() {
                    ThreadUtil.startInNewThread(new Runnable(){

                        @Override
                        public void run() {
                            try {
                                Log.i(TAG, "CymeRenPlatform connected");
                                // The registrar handler is built from the current serviceName,
                                // which it stores to filter events.
                                server =
                                        CymeRenUtil.createServer(new DeviceHandler[] {
                                                new RegistrarCallback(serviceName),
                                                new StatusCallback()
                                                }, 12);

                                Log.i(TAG, "CymeRenPlatform connected - start callback handler");
                                // Serving starts before registering with the registrar, so the
                                // server is already serving when the registrar is given its
                                // callback.
                                server.startServing();

                                Log.i(TAG, "CymeRenPlatform connected - init registrarListener");
                                registerRegistrarListener();

                                synchronized (handlerLock) {
                                    Log.i(TAG, "CymeRenPlatform connected - synchronized enter");
                                    // Set only after the server is serving and the registrar
                                    // listener is installed. If setup throws, the catch below
                                    // sets it instead, so getHandler does not wait forever.
                                    ready = true;
                                    handlerLock.notifyAll();
                                    Log.i(TAG, "CymeRenPlatform connected - synchronized exit");
                                }
                            }
                            catch (Exception e) {
                                Log.e(TAG, "Exception: ", e);
                                synchronized (handlerLock) {
                                    // Setting ready even after a failure keeps getHandler callers
                                    // from waiting forever. They then get null if server was never
                                    // assigned.
                                    ready = true;
                                    handlerLock.notifyAll();
                                }
                            }
                        }});
                }

                @Override
                public void onWarning(int code) {
                    // Any warning code is reported as a discovery failure, and exceptions from the
                    // listener are logged.
                    if (listener != null) {
                        try {
                            listener.discoveryFailure();
                        } catch (Exception e) {
                            Log.e(TAG, "Exception in client discovery failure callback", e);
                        }
                    }
                }

                @Override
                public void onError(int code) {
                }
            };

}
