/*
 * Hosts a list of device handlers on one shared task pool. The constructor works out which
 * channels each handler may use, and each start registers every handler with a registrar, builds
 * one listening task per handler and channel, and submits them all. Each listener accepts clients
 * and gives each one a connection worker, which runs the handler's session until the server stops
 * or the session returns false. A remote setting names the service ids whose listeners allow one
 * connection per remote uuid. Stopping deregisters everything, cancels the listeners, shuts the
 * pool and calls onDestroy on each handler, either on the caller's thread or on a new one.
 */
package app.registry;

import platform.PlatformManager;
import platform.RemoteSettings;
import discovery.rpc.DeviceCallback;
import discovery.rpc.DeviceService;
import discovery.rpc.RegistrarClient;
import discovery.rpc.Service;
import app.transport.CacheTransport;
import app.transport.HeaderTransport;
import app.transport.InternalChannelFactory;
import app.transport.NoAcceptServerTransport;
import app.transport.TransportManager;
import app.util.Logger;
import app.util.ServiceConnector;
import app.util.StringUtil;
import app.util.TaskExecutor;
import app.util.CymeRenUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;

/**
 * startServing clears stopped and rebuilds serverListeners, and stopServing sets stopped and nulls
 * serverListeners, so one instance can be started and stopped repeatedly.
 */
public class MultiServiceServer extends o.a.b.o.b {

    /**
     * Shared by listener tasks and connection workers, so a full pool can reject either kind of
     * task.
     */
    final private TaskExecutor threadPool;
    /**
     * Set once in the constructor to the larger of Options.threadCount and the supported channel
     * count plus one.
     */
    final private int threadCount;
    /**
     * Volatile because the listener and worker loops read it on pool threads without a lock, while
     * stopServing writes it under the server's monitor.
     */
    volatile private boolean stopped;
    /**
     * Holds a record of every live header-based connection for diagnostic logging; logConnections
     * locks the list while iterating, as a synchronized list requires.
     */
    private List<ConnectionInfo> connectionInfos = Collections.synchronizedList(new ArrayList<ConnectionInfo>());

    /**
     * Service ids for which the one-connection-per-remote-device policy is on; the policy listener
     * replaces the whole set, and each ServerListener.refreshPolicy reads it.
     */
    private Set<String> activeServiceIds = new HashSet<String>();

    /**
     * Null until initServices, rebuilt on every start, and set back to null by stopServing;
     * onTransportExited checks for null before restarting anything.
     */
    private List<ServerListener> serverListeners;

    /**
     * Value record of one connection, used only for the connectionInfos log list.
     */
    private static class ConnectionInfo
    {
        String uuid;
        String serviceId;
        String connectionId;
        String channel;

        public ConnectionInfo (String uuid, String serviceId, String connectionId, String channel)
        {
            this.uuid = uuid;
            this.serviceId = serviceId;
            this.connectionId = connectionId;
            this.channel = channel;
        }

        /**
         * Two nulls count as equal, and one null against a non-null counts as unequal; e.g. (null,
         * null) gives true and (null, "a") gives false.
         */
        public static boolean equalsNullSafe(Object obj1, Object obj2)
        {
            if (obj1 == obj2)
                return true;
            else if (obj1 == null || obj2 == null)
                return false;
            else
                return obj1.equals(obj2);
        }

        /**
         * Compares all four fields, so unregisterConnection can remove an entry with a fresh
         * instance built from the same header values.
         */
        @Override
        public boolean equals(Object other)
        {
            if (!(other instanceof ConnectionInfo))
                return false;

            ConnectionInfo otherConnection = (ConnectionInfo) other;

            return (equalsNullSafe(this.uuid, otherConnection.uuid) &&
                    equalsNullSafe(this.serviceId, otherConnection.serviceId) &&
                    equalsNullSafe(this.connectionId, otherConnection.connectionId) &&
                    equalsNullSafe(this.channel, otherConnection.channel));
        }

        @Override
        public String toString() {
            return String.format(
                    "ConnectionInfo: | UUID: %s | Service Id: %s | Connection Id: %s | Channel %s |",
                    uuid, serviceId, connectionId, channel);
        }
    }

    /**
     * Ids of services whose transport was a NoAcceptServerTransport; created lazily, and the ids
     * are evicted from CacheTransport and the list cleared when the server stops.
     */
    private List<String> cachedServiceIds;
    /**
     * Attached in startServing through setSetting and detached in stopServing before teardown, so
     * a policy change can't reach listeners being cancelled.
     */
    private RemoteSettings.SettingListener policyListener = new RemoteSettings.SettingListener() {
        @Override
        public void onSettingChanged(RemoteSettings.SettingScope scope, String key, String value) {
            Set<String> newServiceIds = new HashSet<String>();

            // try to parse and get services, if that fails we retry with the default setting
            boolean isSuccess = false;
            // At most two parse attempts: first the pushed value, then the app-local setting read
            // after a failure. If both fail, newServiceIds stays the empty set, which turns the
            // policy off for every listener.
            int tryCount = 0;
            while (!isSuccess && tryCount < 2) {
                try {
                    newServiceIds = PlatformManager.peekInstance().getRemoteSettings().getKeys(value);
                    isSuccess = true;
                } catch (Throwable throwable) {
                    // now grab the default setting
                    Logger.logInfo("WPServer", "CONNECTION_POLICY_ONE_PER_REMOTE_DEVICE parse error on value=" + value, throwable);
                    // Reassigning value makes the second pass parse the stored setting instead of
                    // the value that failed.
                    value = PlatformManager.peekInstance().getRemoteSettings().getSetting(RemoteSettings.SettingScope.AppLocal, "whisperplay.conn_policy_one_per_remote_device");
                }
                tryCount++;
            }

            Logger.logWarn("WPServer", "CONNECTION_POLICY_ONE_PER_REMOTE_DEVICE curr services=" + String.valueOf(activeServiceIds) + " new services=" + newServiceIds);

            // if the set of services changed, apply the new policy to every listener
            if (!newServiceIds.equals(activeServiceIds)) {
                // The set is swapped rather than mutated, and each listener then recomputes its
                // own flag from it.
                activeServiceIds = newServiceIds;

                for (ServerListener listener : serverListeners) {
                    listener.refreshPolicy();
                }
            }
        }
    };
    /**
     * Handlers from Options, in the order they are registered, started, paused and destroyed.
     */
    final private List<DeviceHandler> services;
    /**
     * Filled once by countSupportedChannels in the constructor and read by registerAll on every
     * start; a handler that is null or whose channel check threw has no entry.
     */
    final private Map<DeviceHandler, List<String>> supportedChannels;

    /**
     * Builder for the server; its default of 20 threads is only a floor, because the constructor
     * raises it to the channel count plus one when that is larger.
     */
    public static class Options extends o.a.b.o.b.a<Options>
    {
        public List<DeviceHandler> services;
        public int threadCount = 20;

        public Options(List<DeviceHandler> services)
        {
            super(null);
            this.services = services;
        }

        /**
         * Returns this so calls can be chained on one Options instance.
         */
        public Options setThreadCount(int threadCount)
        {
            this.threadCount = threadCount;
            return this;
        }
    }

    public MultiServiceServer(Options options)
    {
        super(options);
        this.services = options.services;
        this.supportedChannels = new HashMap<DeviceHandler, List<String>>();
        this.threadPool = new TaskExecutor("WPServer");

        // the minimum thread allocation is the number of supported channels + 1,
        // a larger configured thread count takes precedence
        int nonConfigThreadCount = options.threadCount;
        // Example: three handlers allowed two channels each give 7; with options.threadCount 20
        // the pool gets 20, and with 5 it gets 7. This call also fills supportedChannels as a side
        // effect.
        int configThreadCount = countSupportedChannels() + 1;
        if (nonConfigThreadCount > configThreadCount) {
            this.threadCount = nonConfigThreadCount;
        } else {
            this.threadCount = configThreadCount;
        }

        if (this.threadCount <= 0) {
            throw new IllegalArgumentException("Cannot initialize thread pool. Threads calculated :" + threadCount + ". Min threads required :" + configThreadCount + ". Max threads required :" + nonConfigThreadCount);
        }
    }


    /**
     * Wraps the internal factory for channel name with the handler's state. A normal transport
     * gives a new listener. A NoAcceptServerTransport gives null, after recording the service id
     * as cached and storing the handler's extra data under it. A load failure is logged and also
     * gives null, so callers must skip null results.
     */
    private ServerListener createTransport(DeviceHandler device, String name, Service description) {
        try {
            TransportManager manager = TransportManager.getInstance();
            o.a.b.p.c transport = manager.wrapTransport(description, manager.getInternalFactoryFor(name), device.getState());

            //if we find a cache transport skip registering the type with the registry
            if(!(transport instanceof NoAcceptServerTransport)) {
                Logger.logTrace("WPServer", "server transport, sid=" + description.name);
                return new ServerListener(transport, description.name, name);
            } else {
                Logger.logTrace("WPServer", "cache transport, sid=" + description.name);
                addCachedServiceId(description.name);
                CacheTransport.store(description.name, device.getExtra());
            }
        } catch (o.a.b.p.f ex) {
            Logger.logInfo("WPServer", "Failed to load a transport: " + name + " for service: " + (device.getDescription() == null ? device.toString() : device.getDescription().name));
        }
        return null;
    }

    /**
     * Keeps, in the order of the channels array, the name of each channel for which
     * isChannelAllowed accepts the handler's access result.
     */
    private ArrayList<String> collectChannels(DeviceHandler device, TransportManager manager, InternalChannelFactory[] channels) {
        ArrayList<String> supportedChannels = new ArrayList<String>();
        for (InternalChannelFactory channel: channels) {
            DeviceHandler.AccessResult result = device.checkAccess(channel);
            boolean allowed = this.isChannelAllowed(channel, result);
            if (allowed) {
                Logger.logTrace("WPServer", "Adding " + channel.getName() + " for " + device.toString());
                supportedChannels.add(channel.getName());
            }
        }
        return supportedChannels;
    }

    /**
     * Shuts the pool first so workers and listeners get the grace and timeout to finish. It then
     * calls a(false) and notifyAll under the server's monitor, and only after that calls onDestroy
     * on each handler, each in its own try so one failure doesn't skip the rest.
     */
    private void notifyServerStopped(long stopGrace, long stopTimeout) {
        // wait until all the children are done
        threadPool.shutdown(stopGrace, stopTimeout);

        // Reset the running state
        synchronized (this) {
            a(false);
            notifyAll();
        }

        // Notify each service that it was stopped
        Logger.logTrace("WPServer","WPServer stopped, notifying listeners.");
        for (DeviceHandler device: services) {
            try {
                device.onDestroy();
            }
            catch (Exception ex){
                Logger.logDebug("WPServer", "Processor exception when handling server stop notification.", ex);
            }
        }
    }

    /**
     * Listeners that came back null, for cached or failed transports, are left out of
     * serverListeners.
     */
    private void startTransports(DeviceHandler device, List<String> transports, Service description) {
        for (String transport : transports) {
            ServerListener listener = this.createTransport(device, transport, description);
            if (listener != null)
                serverListeners.add(listener);
        }
    }

    /**
     * Synchronized with start and stop, so it doesn't race their changes to serverListeners. A
     * restart happens only when the server isn't stopped and isRestartOnExit returns true (false
     * by default). The replacement is built for each handler whose description name matches the
     * exited listener's serviceId, on the same transport name.
     */
    private synchronized void onTransportExited(ServerListener listener) {
        // If a transport exits and we have been asked to restart ourself
        Logger.logTrace("WPServer", "ServerTransport Exited :" + listener.serviceId + ". Server stopped? :" + stopped + ". Restart On Exit? :" + isRestartOnExit());
        if (!stopped && isRestartOnExit() && serverListeners != null) {
            //We want to restart the listener for that transport for that service process by itself
            serverListeners.remove(listener);
            for (DeviceHandler device : services) {
                Service description = device.getDescription();
                if (description != null && !StringUtil.isNullOrEmpty(description.name) && description.name.equals(listener.serviceId)){
                    ServerListener transport = createTransport(device, listener.transportName, description);
                    serverListeners.add(transport);
                    Logger.logTrace("WPServer", "Attempting a restart of the service since restartOnFailure is set :" + listener.serviceId);
                    threadPool.submitTask(transport);
                }
            }
        }
    }

    /**
     * An explicit DENY or ALLOW decides at once. Any other result falls back to the platform id:
     * when a factory exists for it, only the channel named after the platform id passes, and when
     * none exists every channel passes. Example: with platform id "p" registered, channel "p" is
     * allowed and "q" is not.
     */
    private boolean isChannelAllowed(InternalChannelFactory channel, DeviceHandler.AccessResult result) {
        if (result == DeviceHandler.AccessResult.DENY) {
            return false;
        } else if (result == DeviceHandler.AccessResult.ALLOW){
            return true;
        }

        String pid = PlatformManager.peekInstance().getPlatformId();
        InternalChannelFactory factory = TransportManager.getInstance().getInternalFactoryFor(pid);
        if (factory == null) {
            //if no platform we should allow all.
            return true;
        } else {
            return channel.getName().equals(pid);
        }
    }

    /**
     * Created on first use; a repeated id is appended again.
     */
    private void addCachedServiceId(String serviceId) {
        if (cachedServiceIds == null) {
            this.cachedServiceIds = new ArrayList<String>();
        }

        cachedServiceIds.add(serviceId);
    }

    /**
     * Holds the list's own lock for the whole walk, so adds and removes from workers wait until
     * the log line is built.
     */
    private void logConnections(String context) {
        synchronized (connectionInfos) {
            StringBuilder builder = new StringBuilder("ConnectionInfos: " + context);
            for (ConnectionInfo info : connectionInfos)
            {
                builder.append("\n");
                builder.append(info.toString());
            }
            Logger.logWarn("WPServer", builder.toString());
        }
    }

    /**
     * Evicts each recorded id from CacheTransport and then empties the list, so the next start
     * records them anew.
     */
    private void clearCachedServices() {
        if (this.cachedServiceIds != null) {
            //evict any cached messages
            for (String serviceId : this.cachedServiceIds) {
                CacheTransport.evict(serviceId);
            }

            //clear the list.
            this.cachedServiceIds.clear();
        }
    }

    /**
     * Per-thread slot that ConnectionWorker.doWork sets and removes in its finally, so
     * getCurrentTransport returns the client transport only on a thread that is processing a
     * request, and null elsewhere.
     */
    private static ThreadLocal<o.a.b.p.e> currentTransport = new ThreadLocal<o.a.b.p.e>();
    public static o.a.b.p.e getCurrentTransport() {
        return currentTransport.get();
    }

    /**
     * Builds a fresh listener list and initializes the pool with threadCount before registerAll
     * needs both, then calls onReset on each handler.
     */
    private void initServices() {
        serverListeners = new ArrayList<ServerListener>();
        threadPool.initializeWith(this.threadCount, null, true);
        if (services != null) {
            for (DeviceHandler handler: services) {
                handler.onReset();
            }
        }
    }

    /**
     * Matches the exact runtime class only, so a subclass instance is not found; the first match
     * in list order wins.
     */
    public DeviceHandler getService(Class<?> cls) {
        for (DeviceHandler device: services) {
            if (device.getClass() == cls)
                return device;
        }
        return null;
    }   

    /**
     * Callback holders are matched by their registered callback's service, and those without a
     * callback yet are skipped; other handlers are matched by their description name. The first
     * handler whose name equals id is returned.
     */
    public DeviceHandler getServiceById(String id) {
        Service service = null;
        for (DeviceHandler device: services) {
            if (device instanceof DeviceCallbackHolder) {
                DeviceCallback callback = ((DeviceCallbackHolder)device).getCallback();
                if (callback == null) {
                    continue;
                }
                service = callback.service;
            } else {
                service = device.getDescription();
            }

            String sid = service.name;
            
            if (sid != null && sid.equals(id)) {
                return device;
            }
        }
        return null;
    }

    /**
     * Returns early when b() is false or the server is already stopped. It detaches the policy
     * listener, deregisters (logging a failure and carrying on), evicts cached ids, and sets
     * stopped before cancelling listeners so their accept loops exit rather than take another
     * client.
     */
    public synchronized void stopServing(long stopGrace, long stopTimeout, boolean sync) {
        if (!b())
            return;
        if (stopped)
            return;

        PlatformManager.peekInstance().getRemoteSettings().
                unRegisterListener(
                        RemoteSettings.SettingScope.AppLocal,
                        "whisperplay.conn_policy_one_per_remote_device",
                        policyListener);

        try {
            Logger.logTrace("WPServer", "stopping WPServer");
            deregisterAll();
        } catch (o.a.b.h_2 ex) {
            Logger.logDebug("WPServer", "Failed to deregister services.", ex);
        }

        clearCachedServices();

        //Make sure to stop accepting just in case no cancellation takes place.
        stopped = true;
        if (serverListeners != null) {
            for (ServerListener listener: serverListeners) {
                try {
                    listener.onCancelled();
                } catch (Exception ex) {
                    Logger.logDebug("WPServer", "Problem interrupting server transport.", ex);
                }
            }
            // Nulling the list also tells onTransportExited, for listeners that exit after this
            // point, not to restart anything.
            serverListeners = null;
        }

        //verify that the grace period is properly set.
        if (stopTimeout < 0)
            stopTimeout = 20000;
        if (stopGrace < 0 || stopGrace > stopTimeout)
            stopGrace = stopTimeout / 2;

        // In sync mode the pool shutdown runs on the caller's thread while it still holds this
        // monitor; otherwise a new thread runs it, and that thread's synchronized(this) block
        // waits until this method returns.
        if (sync) {
            notifyServerStopped(stopGrace, stopTimeout);
        } else {
            final long grace = stopGrace;
            final long timeout = stopTimeout;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    notifyServerStopped(grace, timeout);
                }
            }).start();
        }
    }             

    /**
     * Removes the holder's registered callback from the registrar.
     */
    protected void deregisterCallback(DeviceCallbackHolder holder, DeviceService registrar) {
        registrar.removeRegistration(holder.getCallback());
    }

    /**
     * Builds the callback prefix from the platform package name plus "_" and the label when the
     * label is non-empty; e.g. package "pkg" with label "tv" gives "pkg_tv", and an empty label
     * gives "pkg". The registered callback is stored in the holder, where registerAll and
     * getServiceById read it.
     */
    protected void registerCallback(DeviceCallbackHolder holder, DeviceService registrar, String transport) {
        Service description = holder.getDescription();
        String prefix = holder.getLabel();
        String platformPkg = PlatformManager.peekInstance().getPackageName();
        if (!StringUtil.isNullOrEmpty(prefix)) {
            prefix = "_" + prefix;
        } else {
            prefix = "";
        }
        prefix = platformPkg + prefix;
        Logger.logTrace("WPServer", "registering callback with description=" + description + ", registrar=" + registrar + ", cbPrefix=" + prefix);
        holder.setCallback(registrar.registerDevice(prefix, transport, description.port, description.priority));
    }

    /**
     * Deregistration hands the handler's description to refreshService on the registrar.
     */
    protected void deregisterService(ServiceListHandler device, DeviceService registrar) {
        registrar.refreshService(device.getDescription());
    }

    /**
     * The handler itself does the registration, given the registrar and its allowed channel names.
     */
    protected void registerService(ServiceListHandler device, DeviceService registrar, List<String> supportedChannels) {
        Logger.logTrace("WPServer", "registering service=" + device.getDescription().name + ", registrar=" + registrar);
        device.onServicesChanged(registrar, supportedChannels);
    }

    /**
     * Protected hook, paired with acquireRegistrar and openRegistrar, so subclasses can change how
     * the registrar connection is made and released.
     */
    protected void releaseRegistrar(ServiceConnector<DeviceService, RegistrarClient> registrar) {
        registrar.disconnect();
    }

    protected DeviceService acquireRegistrar(ServiceConnector<DeviceService, RegistrarClient> registrar) {
        return registrar.getClient();
    }

    /**
     * Handlers that are ServiceListHandler are deregistered as services, and every other handler
     * is cast to DeviceCallbackHolder. The registrar is released at the end.
     */
    final protected void deregisterAll() throws o.a.b.h_2 {
        Logger.logTrace("WPServer", "deregistering");
        ServiceConnector<DeviceService, RegistrarClient> registrarConnector = this.openRegistrar();
        DeviceService service = this.acquireRegistrar(registrarConnector);
        for (DeviceHandler device: services) {
            if (device instanceof ServiceListHandler) {
                this.deregisterService((ServiceListHandler)device, service);
            } else {
                this.deregisterCallback((DeviceCallbackHolder)device, service);
            }
        }
        releaseRegistrar(registrarConnector);
    }

    protected ServiceConnector<DeviceService, RegistrarClient> openRegistrar() {
        return CymeRenUtil.getDefaultRegistrarClient();
    }

    /**
     * Adds up, over non-null handlers, the size of each handler's allowed channel list and stores
     * the list per handler. A handler whose check throws is logged and adds nothing. Example:
     * lists of sizes 2 and 1 give 3.
     */
    final protected int countSupportedChannels() {
        int supportedChannelCount = 0;
        InternalChannelFactory[] channels = TransportManager.getInstance().getInternalChannels();
        TransportManager manager = TransportManager.getInstance();
        for (DeviceHandler device: services) {
            if (device == null) {
                Logger.logDebug("WPServer", "service/callback is null");
                continue;
            }

            try {
                List<String> supportedChannels = this.collectChannels(device, manager, channels);
                Logger.logTrace("WPServer", "Looking at processor :" + device + ": supported channels :" +supportedChannels);
                supportedChannelCount += (supportedChannels == null) ? 0 : supportedChannels.size();
                this.supportedChannels.put(device, supportedChannels);
            } catch (Exception ex) {
                Logger.logInfo("WPServer" , "Failed to Register Processor", ex);
            }
        }
        Logger.logTrace("WPServer", "Total supported channels :" + supportedChannelCount);

        return supportedChannelCount;
    }

    /**
     * Service handlers get their transports started and are then registered. Callback holders are
     * registered first, on their first allowed channel, and their transports are then started with
     * the callback's service description. On any exception, every handler registered so far in
     * this call is deregistered and the failure is rethrown as h_2. A callback holder with an
     * empty channel list fails at get(0) and takes this path.
     */
    final protected void registerAll() throws o.a.b.h_2 {
        ServiceConnector<DeviceService, RegistrarClient> registrarConnector = this.openRegistrar();
        DeviceService service = this.acquireRegistrar(registrarConnector);
        List<DeviceHandler> registeredServices = new ArrayList<DeviceHandler>();
        for (DeviceHandler device: services) {
            if (device == null) {
                Logger.logDebug("WPServer", "service/callback is null");
                continue;
            }

            try {
                List<String> supportedChannels = this.supportedChannels.get(device);
                if (device instanceof ServiceListHandler) {
                    Logger.logTrace("WPServer", "registering service in WPServer with description :" + device.getDescription());
                    this.startTransports(device, supportedChannels, device.getDescription());
                    this.registerService((ServiceListHandler)device, service, supportedChannels);
                } else {
                    this.registerCallback((DeviceCallbackHolder)device, service, supportedChannels.get(0));
                    Logger.logTrace("WPServer", "registering callback in WPServer with description :" + ((DeviceCallbackHolder)device).getCallback().service);
                    this.startTransports(device, supportedChannels, ((DeviceCallbackHolder)device).getCallback().service);
                }
                registeredServices.add(device);
            } catch (Exception ex) {
                Logger.logInfo("WPServer" , "Failed to Register Processor", ex);
                for (DeviceHandler created: registeredServices) {
                    if (created instanceof ServiceListHandler) {
                        this.deregisterService((ServiceListHandler)created, service);
                    } else {
                        this.deregisterCallback((DeviceCallbackHolder)created, service);
                    }
                }
                throw new o.a.b.h_2("Failed to register processor", ex);
            }
        }
        releaseRegistrar(registrarConnector);
    }

    /**
     * Protected hook checked when a listener exits; subclasses return true to have that listener
     * rebuilt and resubmitted.
     */
    protected boolean isRestartOnExit() {
        return false;
    }

    /**
     * Returns early when b() is true. initServices must come before registerAll because
     * startTransports appends to serverListeners. A registration failure calls shutdown to undo
     * the partial start before rethrowing.
     */
    public synchronized void startServing() throws o.a.b.h_2 {
        if (b())
            return;
        stopped = false;
        a(true);
        initServices();

        try {
            registerAll();
        } catch (RuntimeException ex) {
            this.shutdown();
            throw ex;
        } catch (o.a.b.h_2 ex) {
            this.shutdown();
            throw ex;
        }

        // Reads the current policy value and writes it back with policyListener attached, which
        // ties the listener to this key until stopServing removes it.
        final String setting = PlatformManager.peekInstance().getRemoteSettings().getSetting(
                RemoteSettings.SettingScope.AppLocal,
                "whisperplay.conn_policy_one_per_remote_device");

        PlatformManager.peekInstance().getRemoteSettings().setSetting(
                RemoteSettings.SettingScope.AppLocal,
                "whisperplay.conn_policy_one_per_remote_device",
                setting, policyListener, true);

        // start the listeners
        for (int i = 0; i < serverListeners.size();) {
            try {
                // i advances only after a successful submit, so on rejection
                // serverListeners.get(i) is the listener that failed. The failure is recorded and
                // logged, the connections are logged, and the start aborts with a
                // RuntimeException.
                threadPool.submitTask(serverListeners.get(i));
                i++;
            } catch (RejectedExecutionException ex) {
                String serviceId = serverListeners.get(i).serviceId;
                // Callback-named services are counted under the platform package name instead of
                // their own id.
                Logger.recordMetric(null, "SERVER_START_FAILURE_" + (CymeRenUtil.isCallbackName(serviceId) ? PlatformManager.getInstance().getPackageName() : serviceId), Logger.LogHandler.MetricType.COUNTER, 1.0);
                Logger.logInfo("WPServer", "Failed to execute server listener. Thread pool full. Error Message :" +  ex.getMessage());
                logConnections("start(): RejectedExecutionException");
                throw new RuntimeException("Failed to start listener as the thread pool is full.");
            }
        }

        // Each handler gets onPause only after all listeners were submitted.
        for (DeviceHandler handler: services) {
            handler.onPause();
        }
    }

    /**
     * Asynchronous stop with a 10 s grace and a 20 s timeout; being synchronized and reentrant, it
     * can be called from startServing while that method holds the monitor.
     */
    public synchronized void shutdown() {
        stopServing(10000, 20000, false);
    }

    /**
     * One listening task per handler and allowed channel. It accepts clients on its transport and
     * hands each one to a ConnectionWorker on the shared pool.
     */
    private class ServerListener extends TaskExecutor.Task {

        private final String serviceId;
        private final String transportName;

        /**
         * doWork nulls transport and notifies under this lock when it exits, and onCancelled waits
         * on it for that signal.
         */
        private final Object transportLock = new Object();
        private o.a.b.p.c transport;
        /**
         * Latest worker per remote uuid; non-null only while the policy is on, and read or changed
         * only under connectionsLock.
         */
        private Map<String, ConnectionWorker> connectionsByUuid = null;
        private final Object connectionsLock = new Object();
        /**
         * submitWithRetry waits here for a pool slot, and wakeWaiters signals it after a worker
         * ends.
         */
        private final Object waitLock = new Object();
        /**
         * Connections whose uuid equals this local uuid are never subject to the one-per-device
         * policy.
         */
        private final String localUuid = CymeRenUtil.getLocalUuid();
        private boolean policyEnabled = false;

        public ServerListener(o.a.b.p.c transport, String serviceId, String transportName) {
            this.transport = transport;
            this.serviceId = serviceId;
            this.transportName = transportName;
        }

        /**
         * Serves one accepted client until the server stops, the processor returns false, or the
         * connection fails; cleanup in its finally always runs.
         */
        private class ConnectionWorker extends TaskExecutor.Task {

            private final o.a.b.p.e transport;
            /**
             * Keeps the header flush in doWork and the close in onCancelled from running at the
             * same time on one transport.
             */
            private final Object processLock = new Object();
            private final o.a.b.i_2 processor;

            private ConnectionWorker(o.a.b.p.e transport, o.a.b.i_2 processor) {
                this.transport = transport;
                this.processor = processor;
            }

            /**
             * Only header transports carry identity fields; other transports log a bare label.
             */
            private String toString(boolean starting) {
                if (transport instanceof HeaderTransport) {
                    HeaderTransport headerTransport = (HeaderTransport) transport;
                    return String.format(
                            "WorkerProcess: %s UUID: %s Service Id: %s, Connection Id: %s Channel: %s ",
                            starting ? "Starting" : "Closing",
                            headerTransport.getUuid(),
                            headerTransport.getServiceId(),
                            headerTransport.getConnectionId(),
                            headerTransport.getChannel());
                } else {
                    return "WorkerProcess:";
                }
            }

            /**
             * Only header transports are tracked, because ConnectionInfo is built from their uuid,
             * service id, connection id and channel.
             */
            private void registerConnection() {
                if (transport instanceof HeaderTransport) {
                    HeaderTransport headerTransport = (HeaderTransport) transport;
                    connectionInfos.add(
                            new ConnectionInfo(
                                    headerTransport.getUuid(),
                                    headerTransport.getServiceId(),
                                    headerTransport.getConnectionId(),
                                    headerTransport.getChannel()));
                    Logger.logWarn("WPServer", this.toString(true));
                }
            }

            private void unregisterConnection() {
                if (transport instanceof HeaderTransport) {
                    HeaderTransport headerTransport = (HeaderTransport) transport;
                    connectionInfos.remove(
                            new ConnectionInfo(
                                    headerTransport.getUuid(),
                                    headerTransport.getServiceId(),
                                    headerTransport.getConnectionId(),
                                    headerTransport.getChannel()));
                    Logger.logWarn("WPServer", this.toString(false));
                }
            }

            /**
             * Order: record the connection, flush headers, bind the thread-local, build protocols
             * from the server's factories, then loop the processor; the finally undoes these steps
             * in reverse.
             */
            @Override
            protected void doWork() {
                registerConnection();

                synchronized (processLock) {
                    if (transport instanceof HeaderTransport) {
                        try {
                            // flush the headers back to the client.
                            if (transport.h()) {
                                ((HeaderTransport) transport).flush();
                            }
                        } catch (o.a.b.p.f ex) {
                            Logger.logInfo("WPServer", "Fail to flush the headers back", ex);
                        }
                    }
                }

                //set the current connection
                currentTransport.set(transport);

                o.a.b.p.e inputTransport = null;
                o.a.b.p.e outputTransport = null;
                o.a.b.n.i_2 input = null;
                o.a.b.n.i_2 output = null;
                o.a.b.o.c requestEventHandler = null;
                o.a.b.o.a requestContext = null;
                try {
                    // both transport factories are applied, the accepted transport is used for input and output
                    MultiServiceServer.this.a_4.a(transport);
                    inputTransport = transport;
                    MultiServiceServer.this.b_3.a(transport);
                    outputTransport = transport;
                    input = MultiServiceServer.this.c.a(inputTransport);
                    output = MultiServiceServer.this.d.a(outputTransport);
                    // A header transport supplies its own protocol, and the processor receives
                    // serverProtocol as both its input and output arguments.
                    o.a.b.n.i_2 serverProtocol = input;
                    if (transport instanceof HeaderTransport) {
                         serverProtocol = ((HeaderTransport)transport).getProtocol();
                    }

                    requestEventHandler = MultiServiceServer.this.a();
                    if (requestEventHandler != null) {
                        requestContext = requestEventHandler.a(input, output);
                    }

                    //Keep processing requests while the server runs and the processor asks for more
                    do {
                        if (requestEventHandler != null) {
                            requestEventHandler.a(requestContext, inputTransport, outputTransport);
                        }
                    } while (!stopped && processor.a(serverProtocol, serverProtocol));
                } catch (o.a.b.p.f ex) {
                    //Client died, just move on
                    if (ex.a() != 5 && ex.a() != 4){
                        Logger.logDebug("WPServer", "Client " + transport + " has died, closing silently.", ex);
                    }
                } catch (o.a.b.h_2 ex) {
                    Logger.logInfo("WPServer", "Thrift error occurred during processing of message.", ex);
                } catch (Exception ex) {
                    Logger.logInfo("WPServer", "Error occurred during processing of message.", ex);
                } finally {
                    // removeConnection comes first, so the per-uuid map stops pointing at this
                    // worker before its transport is closed. Removing the thread-local keeps a
                    // reused pool thread from seeing this client.
                    ServerListener.this.removeConnection(this);
                    unregisterConnection();
                    currentTransport.remove();
                    if (requestEventHandler != null) {
                        requestEventHandler.a(requestContext, input, output);
                    }
                    if (inputTransport != null) {
                        inputTransport.a();
                    }

                    // Both references hold the same accepted transport, so this check prevents
                    // closing it twice.
                    if (outputTransport != inputTransport && outputTransport != null) {
                        outputTransport.a();
                    }
                }

                // wake a listener waiting to resubmit a worker
                ServerListener.this.wakeWaiters();
            }

            @Override
            public void onCancelled() {
                synchronized (processLock) {
                    try {
                        transport.a();
                    } catch (Exception ex) {
                        Logger.logDebug("WPServer", "Failed to interrupt connection.", ex);
                    }
                }
            }

            /**
             * Returns the client transport; interruptDuplicate and findRemoteConnection use it to
             * read the remote uuid.
             */
            public o.a.b.p.e getTaskId() {
                return this.transport;
            }
        }

        /**
         * Removes the map entry only if it still points to this worker. If a newer connection from
         * the same uuid has replaced it, the newer entry stays.
         */
        private void removeConnection(ConnectionWorker worker) {
            HeaderTransport t = findRemoteConnection(worker);
            if (t != null){
                synchronized (connectionsLock){
                    if (connectionsByUuid != null && worker == connectionsByUuid.get(t.getUuid())) {
                        connectionsByUuid.remove(t.getUuid());
                    }
                }
            }
        }

        /**
         * Enabling creates an empty map and disabling drops it, so a toggle forgets which workers
         * were tracked.
         */
        private void setPolicyEnabled(boolean enable) {
            if (enable != policyEnabled) {
                Logger.logWarn("WPServer", "STR.setConnectionPolicyOnePerRemoteDevice() enabled=" + enable + " service Id: " + this.serviceId);
                policyEnabled = enable;
                synchronized (connectionsLock){
                    //allocate or free map.
                    if (policyEnabled) {
                        connectionsByUuid = new HashMap<String, ConnectionWorker>();
                    } else {
                        connectionsByUuid = null;
                    }
                }
            }
        }

        /**
         * put returns the worker previously held for the same remote uuid, and that worker is
         * cancelled. Returning true makes the caller use submitWithRetry, since the cancelled
         * worker may still hold a pool slot for a moment. Example: a second connection from uuid U
         * cancels the first and waits for its slot.
         */
        private boolean interruptDuplicate(ConnectionWorker worker) {
            HeaderTransport t = findRemoteConnection(worker);
            if (t != null) {
                ConnectionWorker existingWorker = null;

                //there is at least one connection for the device.
                synchronized (connectionsLock){
                    if (connectionsByUuid != null) {
                        existingWorker = connectionsByUuid.put(t.getUuid(), worker);
                    }
                }

                if (existingWorker != null) {
                    HeaderTransport existingTransport = (HeaderTransport) existingWorker.getTaskId();

                    Logger.recordMetric(null, "ONE_PER_REMOTE_DEVICE_" + serviceId, Logger.LogHandler.MetricType.COUNTER, 1.0);
                    Logger.logTrace("WPServer", String.format(
                            "CONNECTION_POLICY_ONE_PER_REMOTE_DEVICE Interrupting client: UUID: %s Service Id: %s, Connection Id: %s Channel: %s ",
                                    existingTransport.getUuid(),
                                    this.serviceId,
                                    existingTransport.getConnectionId(),
                                    existingTransport.getChannel()));
                    existingWorker.onCancelled();
                    return true;
                }
            }
            return false;
        }

        /**
         * At most five attempts with a wait of up to 500 ms after each rejection, about 2.5 s in
         * the worst case; after five rejections it returns without submitting and without
         * throwing.
         */
        private void submitWithRetry(ConnectionWorker worker) {
            //Retry submission up to five times
            for (int i = 0; i < 5; ++i) {
                try {
                    // we retry since we can take away the existing process later.
                    threadPool.submitTask(worker);
                    break;
                } catch (RejectedExecutionException ex) {
                    //This will get free up by the close connection callback async
                    synchronized (waitLock) {
                        try {
                            // The bounded wait keeps a missed notify from blocking the listener
                            // indefinitely; an interrupt just ends the wait early.
                            waitLock.wait(500);
                        } catch (InterruptedException ex2) {
                            //Ignore.
                        }
                    }
                }
            }
        }

        /**
         * Returns null when the policy is off, the client is not a header transport, or its uuid
         * is the local one; otherwise it returns the header transport whose uuid keys the map.
         */
        private HeaderTransport findRemoteConnection(ConnectionWorker worker) {
            if (policyEnabled) {
                o.a.b.p.e t = worker.getTaskId();
                if (t instanceof HeaderTransport) {
                    HeaderTransport ht = (HeaderTransport) t;
                    if (!localUuid.equals(ht.getUuid())) {
                        return ht;
                    }
                }
            }
            return null;
        }

        /**
         * Only notifies while the policy is on, because submitWithRetry only runs on the duplicate
         * path.
         */
        private void wakeWaiters() {
            if (policyEnabled) {
                synchronized (waitLock) {
                    waitLock.notifyAll();
                }
            }
        }

        /**
         * refreshPolicy first aligns the flag with the current service set. If transport.e()
         * throws, the method returns before the cleanup block, so the transport isn't nulled and
         * onTransportExited isn't called.
         */
        @Override
        protected void doWork() {
            Logger.logTrace("WPServer", "Running transport listener for: " + serviceId);
            this.refreshPolicy();
            try {
                transport.e();
            } catch (o.a.b.p.f ex) {
                //Can't listen on this transport
                Logger.logInfo("WPServer", "Error occurred during listening.", ex);
                Logger.logTrace("WPServer", "Exiting transport listener: " + serviceId);
                return;
            }

            //Notify event handler that we are starting to serve

            try {
                if (MultiServiceServer.this.f_3 != null)
                    MultiServiceServer.this.f_3.a();
                int nerror = 0;
                while (!stopped) {
                    o.a.b.p.e client = null;
                    try {
                        // this just waits until a client is connected to the listening
                        // socket.
                        client = this.transport.a();
                        // The session is looked up per accepted client from the handler matching
                        // serviceId.
                        o.a.b.i_2 processor = getServiceById(serviceId).getSession();

                        // A null client or session skips this round, and the loop then rechecks
                        // stopped.
                        if (client == null || processor == null) {
                            //Interrupted.
                            continue;
                        }

                        ConnectionWorker worker = new ConnectionWorker(client, processor);

                        if (this.interruptDuplicate(worker)) {
                            this.submitWithRetry(worker);
                        } else {
                            //this is just a fire and forget process that is done in another thread.
                            threadPool.submitTask(worker);
                        }
                    } catch (RejectedExecutionException ex) {
                        //The connection should be closed.
                        Logger.logInfo("WPServer", "Failed to execute connection, too many connections active. sid=" + this.serviceId + " Error Message :" + ex.getMessage());
                        // A rejected client is given status 503 before its transport is closed,
                        // and the connection list is logged to show what is filling the pool.
                        if (client instanceof HeaderTransport) {
                            ((HeaderTransport)client).setStatus(503);
                        }
                        try {
                            logConnections("doRun(): RejectedExecutionException");
                        } finally {
                            if (client != null) {
                                client.a();
                            }
                        }
                    } catch (Exception ex) {
                        // Any other failure sets status 500. nerror counts failures while the
                        // server runs and is never reset on success, so the eleventh failure over
                        // this listener's life ends the loop; the client is closed in every case.
                        if (client instanceof HeaderTransport) {
                            ((HeaderTransport)client).setStatus(500);
                        }
                        try {
                            if (!stopped) {
                                nerror++;
                                //Log the error
                                Logger.logDebug("WPServer", "Transport error occurred during acceptance of message. #Failure :" + nerror, ex);
                            }

                            //See if we exceeded our max retry
                            if (nerror > 10) {
                                Logger.logDebug("WPServer", "Failure :" +  nerror + " exceeded max retries at :10. Stopping server.");
                                break;
                            }
                        } finally {
                            if (client != null) {
                                client.a();
                            }
                        }
                    }
                }
            } finally {

                //Clear the listening flag and clear the transport
                transport.c();

                //Notify anyone waiting for the listener to clear
                synchronized (transportLock) {
                    transport = null;
                    transportLock.notifyAll();
                }
            }

            Logger.logTrace("WPServer", "Exiting transport listener: " + serviceId);

            //Upon completion notify the server that the transport just exited so that we can stop serving.
            onTransportExited(this);
        }


        /**
         * Reads transport once into t because doWork may null it at the same time. It calls t.d(),
         * then waits up to 6666 ms (2 × 3333) for the listener to acknowledge. The null check
         * under the lock means a notify sent before the wait isn't missed.
         */
        @Override
        public void onCancelled() {
            //Interrupt the transport to exit any listeners.
            o.a.b.p.c t = transport;
            if (t != null) {
                t.d();

                //Wait for the listener to acknowledge
                synchronized (transportLock) {
                    if (transport != null) {
                        try {
                            transportLock.wait(2 * 3333);
                        } catch (InterruptedException ex) {
                            Logger.logInfo("WPServer", "Exception when waiting for server transport to interrupt", ex);
                        }
                    }
                }
            }
        }

        /**
         * Called when the listener starts and by the policy listener whenever the set of active
         * service ids changes.
         */
        public void refreshPolicy() {
            setPolicyEnabled(activeServiceIds.contains(this.serviceId));
        }
    }
}
