/*
 * Runs the platform core. initialize creates the pools, builds the built-in and registry-supplied
 * services into two multi-service servers, and creates routers for each channel. start serves both
 * servers and then hands each router to the external connection pool, where it is served with up
 * to four attempts. stop clears the started flag first so those loops exit, then closes the
 * routers, stops discovery and shuts the servers down.
 */
package app.core.manager;

import app.discovery.AuthExternalService;
import app.discovery.AuthInternalService;
import app.discovery.DeviceAuthManager;
import app.discovery.DeviceManagerService;
import app.discovery.DiscoveryListener;
import app.discovery.NonceManager;
import app.discovery.RegistrarService;
import app.discovery.RouterServer;
import app.registry.AbstractServiceHandler;
import app.registry.MultiServiceServer;
import app.registry.MultiServiceServer.Options;
import app.transport.ChannelFactory;
import app.transport.InternalChannelFactory;
import app.transport.CymeRenServerTransport;
import app.util.Logger;
import app.util.ServiceConnector;
import app.util.TaskExecutor;
import app.util.CymeRenUtil;
import discovery.rpc.DeviceService;
import discovery.rpc.RegistrarClient;
import discovery.rpc.Service;
import platform.PlatformInterface;
import platform.PlatformManager;
import platform.PlatformProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlatformCoreManager extends PlatformManager {
    
    private static final String TAG = "PlatformCoreManager";
    
    /**
     * Session listeners keyed by descriptor id, taken from the registry during initialize.
     */
    private Map<String, DiscoveryListener> sessions;
    /**
     * Services served by systemServer, keyed by description name; it is also the lookup table for
     * the registrar in getRegistrar and PlatformServer.
     */
    private Map<String, ServiceBase> systemServices;
    /**
     * Auth services served by externalServer; getRemoteChannel also treats its keys as system
     * services.
     */
    private Map<String, ServiceBase> externalServices;

    /**
     * Holds up to two routers per channel, one secure and one insecure, for each router whose
     * transport could be created.
     */
    private ArrayList<RouterServer> routers;
    private TaskExecutor helperPool;
    private TaskExecutor externalConnectionPool;
    private MultiServiceServer externalServer;
    private MultiServiceServer systemServer;
    
    private ServiceRegistry<?> registry;
    
    private DeviceAuthManager deviceManager;
    
    /**
     * isStarted reads it under the instance lock, and the synchronized start and stop write it;
     * enableChannel reads it without the lock, and volatile makes those writes visible there.
     */
    private volatile boolean started;
    
    /*
     * creates the router for the channel and returns it, or null on failure
     */
    private RouterServer createRouter(ChannelFactory factory, boolean isSecure) {
        String channel = factory.getName();
        RouterServer routerServer = null;
        try {
            // createTransport already retries up to three times, so a null result here goes
            // straight to the failure log.
            o.a.b.p.c serverTransport = createTransport(factory, isSecure);
            if (serverTransport != null) {
                CymeRenServerTransport server = new CymeRenServerTransport(serverTransport, channel, isSecure);
                routerServer = new RouterServer(server, getRegistrar(), isSecure, externalConnectionPool, channel);
                Logger.logWarn(TAG, "Loaded Service router for external transport="+channel+", secure="+isSecure);
                return routerServer;
            }
        } catch (Exception e) {
            //just catch it
            if (routerServer != null) {
                routerServer.close();
            }
        }
        
        Logger.logInfo(TAG, "Failed to start service router for "+channel+", secure="+isSecure);
        return null;
    }
    
    /**
     * Rebuilds the router's transport from the factory registered under its channel name, starts
     * that factory and re-announces through the registrar. It returns false, with the reason
     * logged, if isWhisperTransport is false, if the channel is unknown or if no transport could
     * be created.
     */
    private boolean startRouter(RouterServer router) {
        String msg;
        
        if (router.isWhisperTransport()) {
            String channel = router.getChannelName();
            ChannelFactory factory = channels.get(channel);
            
            if (factory != null) {

                boolean isSecure = router.isSecure();

                o.a.b.p.c serverTransport = createTransport(factory, isSecure);
                if (serverTransport != null) {
                    router.setServerTransport(new CymeRenServerTransport(serverTransport, channel, isSecure));

                    factory.start();
                    getRegistrar().announce(false);
                    return true;
                }

                msg = "Fail to get a delegate server transport after retries. ";
            } else {
                msg = "Invalid external communication channel factory";
            }
        } else {
            msg = "The server transport is not a valid TCymeRenServerTransport";
        }

        Logger.logInfo(TAG, msg);
        return false;
    }
    
    /**
     * Asks the factory for a transport up to three times, using getDefaultTransport for secure
     * routers and getTransportFactory otherwise. A thrown exception and a null return each use up
     * an attempt, because retries is incremented in finally. For example, null, then an exception,
     * then a value returns that value on the third try; three failures return null.
     */
    private o.a.b.p.c createTransport(ChannelFactory factory, boolean isSecure) {
        int retries = 0;
        o.a.b.p.c transport = null;
        while (transport == null && retries < 3) {
            try {
                if (isSecure) {
                    transport = factory.getDefaultTransport();
                } else {
                    transport = factory.getTransportFactory();
                }
            } catch (Exception e) {
                Logger.logDebug(TAG, "Exception when creating server transport for channel :"+factory.getName()
                        + ": is secure? :" + isSecure + ", retries="+retries);
            } finally {
                retries++;
            }
        }
        
        return transport;
    }
    
    /**
     * Submits one task per router. The task serves the router until it is found closed or four
     * attempts are used, and checks the started flag before each attempt so that stop ends the
     * loop.
     */
    private void servePool(final RouterServer router) {
        externalConnectionPool.submit(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 4; i++) {
                    if (!isStarted()) {
                        Logger.logWarn(TAG, "Platform is not started, no need to serve thread pool router anymore");
                        return;
                    }

                    /*
                     * the first attempt uses the router's existing transport,
                     * later attempts recreate it
                     */
                    if ((i == 0) || startRouter(router)) {
                        // Because of the short-circuit, startRouter is never called on attempt 0;
                        // a failed rebuild on a later attempt still uses up one of the four tries.
                        try {
                            router.reset();
                            router.serve();
                        } catch (o.a.b.p.f e) {
                            Logger.logDebug(TAG, "Thread pool serve failed, retry=" + i
                                    + ", channel=" + router.getChannelName()
                                    + ", isSecure=" + router.isSecure(), e);
                        }

                        // If the router is already closed when serve returns, as after
                        // stopRouters, the loop ends without a retry.
                        if (router.isClosed()) {
                            Logger.logWarn(TAG, "Thread pool is stopped normally, don't need to retry anymore");
                            return;
                        }

                        // Otherwise serve returned or threw on its own, and the router is closed
                        // before the next attempt rebuilds its transport.
                        router.close();
                    } else {
                        Logger.logWarn(TAG, "Fail to recreate thread pool router, try again");
                    }
                }
            }
        });
    }
    
    /**
     * Both accessors return the PlatformManager singleton cast to this class; neither one creates
     * an instance.
     */
    public static synchronized PlatformCoreManager getInstance() {
        return peekInstance();
    }
    
    public static synchronized PlatformCoreManager peekInstance() {
        return (PlatformCoreManager) PlatformManager.instance;
    }
    
    private synchronized boolean isStarted() {
        return started;
    }
    
    /**
     * Builds the routers for each registered channel, secure before insecure; if neither router
     * could be built for a channel, its factory is stopped.
     */
    private void loadRouters() {
        Logger.logWarn(TAG, "loading routers");
        //one secure and one insecure router per channel
        routers = new ArrayList<RouterServer>(channels.size()*2);
        for (ChannelFactory factory : channels.values()) {
            RouterServer two = createRouter(factory, true);
            if (two != null) {
                routers.add(two);
            }
            
            RouterServer one = createRouter(factory, false);
            if (one != null) {
                routers.add(one);
            }
            
            if (two == null && one == null) {
                if (factory != null) {
                    //stop the transport if exists from the first stage
                    factory.stop();
                }
            }
        }
        
    }
    
    /**
     * Builds the service tables and both servers. The registrar, its announcer and the
     * DeviceManagerService go into systemServices, the two auth services go into externalServices,
     * and the registry's services are merged into systemServices last.
     */
    private void loadSystemServices() {
        Logger.logWarn(TAG, "Loading system services:");
        systemServices = new HashMap<String, ServiceBase>();
        externalServices = new HashMap<String, ServiceBase>();
        
        RegistrarService registrar = new RegistrarService();
        systemServices.put(registrar.getDescription().getName(),registrar);
        Logger.logWarn(TAG, "Registrar loaded.");
        
        // The announcer and the explorer manager come from the registrar, so the registrar must be
        // created first.
        AbstractServiceHandler discovery = registrar.getAnnouncer();
        ((Map) systemServices).put(discovery.getDescription().getName(), discovery);
        Logger.logWarn(TAG, "ServiceDiscovery loaded.");
        
        AbstractServiceHandler dmService = new DeviceManagerService(registrar.getExplorerManager());
        ((Map) systemServices).put(dmService.getDescription().name, dmService);
        Logger.logWarn(TAG, "DeviceManagerService loaded");
        
        NonceManager nonceManager = new NonceManager();
        // One DeviceAuthManager instance is shared by both auth services and is kept for
        // getDeviceManager.
        deviceManager = new DeviceAuthManager(nonceManager);
        
        AbstractServiceHandler authExternal = new AuthExternalService(deviceManager);
        ((Map) externalServices).put(authExternal.getDescription().name, authExternal);
        Logger.logWarn(TAG, "AuthDaemonExternalService loaded.");

        AbstractServiceHandler authInternal = new AuthInternalService(deviceManager);
        ((Map) externalServices).put(authInternal.getDescription().name, authInternal);
        Logger.logWarn(TAG, "AuthDaemonInternalService loaded.");
        
        // putAll runs after the built-ins, so a registry service with the same name replaces a
        // built-in one, including the entry getRegistrar casts.
        systemServices.putAll(registry.getServices());
        
        // The list is a copy of the map values taken now, so later additions to the maps do not
        // reach this server; each server gets 30 threads.
        List<ServiceBase> externalList = new ArrayList<ServiceBase>(externalServices.values());
        Options options = new Options(externalList);
        options.setThreadCount(30);
        
        externalServer = new PlatformServer(options);
        
        List<ServiceBase> systemList = new ArrayList<ServiceBase>(systemServices.values());
        options = new Options(systemList);
        options.setThreadCount(30);
        
        systemServer = new PlatformServer(options);
    }
    
    private void startRouters() {
        for (RouterServer router : routers) {
            //This may contain valid transports or not
            servePool(router);
        }
    }
    
    private void stopRouters() {
        for (RouterServer router : routers) {
            router.close();
        }
    }
    
    @Override
    public InternalChannelFactory getRemoteChannel(Service service, String channel) {
        
        // Services named in either table are routed over the "cache" channel, which
        // ServiceBase.checkAccess allows; a null service keeps the requested channel.
        boolean isSystemService = (service != null && (systemServices.containsKey(service.name) || externalServices.containsKey(service.name)));
        
        channel = isSystemService ? "cache" : channel;
        
        return super.getRemoteChannel(service, channel);
    }
    
    @Override
    public synchronized <T extends PlatformInterface<?>> void initialize(PlatformProvider<T> provider) {
        // The provider must be a ServiceRegistry, since loadSystemServices and the sessions lookup
        // both read from it.
        registry = (ServiceRegistry<?>) provider;
        
        helperPool = new TaskExecutor("HelperPool");
        helperPool.initialize(2);
        
        externalConnectionPool = new TaskExecutor("ExternalConnectionPool");
        // The pools are created before loadRouters because each RouterServer is handed
        // externalConnectionPool.
        externalConnectionPool.initializeWith(100, null, true);

        super.initialize(provider);
        
        // System services load before the routers because createRouter passes getRegistrar() to
        // each RouterServer.
        loadSystemServices();
        
        sessions = this.registry.getSessions();
        
        loadRouters();
    }
    
    @Override
    protected void onPlatformStart() {}
    
    @Override
    public void enableChannel(String channel) {
        super.enableChannel(channel);
        // The search for the new channel only starts once start has run; before that the channel
        // is only enabled in the base class.
        if (started) {
            RegistrarService registrar = getRegistrar();
            if (registrar != null) {
                registrar.searchFor(channel);
            } else {
                Logger.logDebug(TAG, "Explorer onNetworkConnected change ignored since registrar is null");
            }
        } else {
            Logger.logTrace(TAG, "Explorer onNetworkConnected change ignored while sleeping");
        }
    }

    @Override
    public void disableChannel(String channel) {
        // Unlike enableChannel, this stops the search whether or not the platform is started.
        super.disableChannel(channel);
        RegistrarService registrar = getRegistrar();
        if (registrar != null) {
            registrar.stopSearch(channel);
        } else {
            Logger.logDebug(TAG, "Explorer onNetworkDisconnected change ignored since registrar is null");
        }
    }
    
    public DeviceAuthManager getDeviceManager() {
        return deviceManager;
    }
    
    public Collection<DiscoveryListener> getAllSessions() {
        return sessions.values();
    }
    
    public DiscoveryListener getSession(String descriptorId) {
        return sessions.get(descriptorId);
    }
    
    @Override
    public String getPlatformId() {
        return registry.getName();
    }

    public void removeSession(String descriptorId) {
        DiscoveryListener session = sessions.remove(descriptorId);

        session.setEnabled(false);
    }
    
    @Override
    public synchronized void start() throws o.a.b.h_2 {
        // Repeated start calls are ignored while started is set.
        if (started) {
            Logger.logWarn(TAG, "Platform core manager already started, skip");
            return;
        }
        
        // The flag is set before anything is served, so servePool tasks pass their isStarted
        // check.
        started = true;

        super.start();

        //Lets Start the System servers
        Logger.logWarn(TAG, "Starting WP System servers...");
        // The internal servers start before the routers that accept outside connections.
        externalServer.startServing();
        systemServer.startServing();
        
        Logger.logWarn(TAG, "Start listening on external connections");
        startRouters();
    }
    
    @Override
    public synchronized void stop() {
        // Clearing the flag first lets each serving task stop at its next isStarted check instead
        // of retrying.
        started = false;
        
        Logger.logTrace(TAG, "Stopping core manager");
        
        Logger.logTrace(TAG, "stopping routers");
        //Let's close all the streams.
        stopRouters();
        
        //Now Stop Publishing and other services
        Logger.logTrace(TAG, "stopping system server");
        RegistrarService registrar = getRegistrar();
        if (registrar != null) {
            registrar.stopDiscovery();            
        }
        
        super.stop();
        
        externalServer.shutdown();
        systemServer.shutdown();
        
        helperPool.shutdown(2000, 5000);
    }
    
    /**
     * Looks the registrar up by the name of the standard registrar descriptor; it returns null
     * until loadSystemServices has filled systemServices.
     */
    public synchronized RegistrarService getRegistrar() {
        if (systemServices == null || systemServices.isEmpty()) {
            return null;
        }

        return (RegistrarService) systemServices.get(CymeRenUtil.createRegistrarDescriptor().name);
    }
    
    /**
     * Server type used for both service sets: it has no registrar connection to open or release,
     * hands out the local registrar as its DeviceService and returns true from isRestartOnExit.
     */
    private class PlatformServer extends MultiServiceServer {

        public PlatformServer(Options options) {
            super(options);
        }


        @Override
        protected ServiceConnector<DeviceService, RegistrarClient> openRegistrar() {
            return null;
        }
        
        @Override
        protected void releaseRegistrar(ServiceConnector<DeviceService, RegistrarClient> registrar) {
            
        }
        
        @Override
        protected DeviceService acquireRegistrar(ServiceConnector<DeviceService, RegistrarClient> registrar) {
            return (DeviceService) systemServices.get(CymeRenUtil.createRegistrarDescriptor().name);
        }
        
        @Override
        protected boolean isRestartOnExit() {
            return true;
        }
    }
    
}
