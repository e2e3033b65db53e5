/*
 * Connects to a service on a remote or local device and returns a client of type N obtained from
 * the given factory over the opened transport. Public connect calls go through connectWithMetrics,
 * which counts attempts, successes and failures, and then through connectWithRetry, which loops
 * over connectOnce. Each connectOnce picks a transport from TransportManager, opens it and builds
 * the client; translateError and handleConnectionFailure turn failures into coded exceptions.
 * Retryable response errors arrive as WrappedException and are retried once per transport, while
 * codes 2 and 1012 exclude the failing transport and fail over to another. The client, transport,
 * transport name and protocol are shared fields read and written by the synchronized methods.
 */
package app.util;

import app.core.errors.ServiceException;
import app.core.errors.WrappedException;
import app.transport.CacheTransport;
import app.transport.HeaderTransport;
import app.transport.TransportChannel;
import app.transport.TransportManager;
import app.util.Logger.LogHandler;
import app.util.Logger.LogHandler.MetricType;
import discovery.rpc.Device;
import discovery.rpc.DeviceCallback;
import discovery.rpc.Service;
import platform.PlatformManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ServiceConnector<N, T extends o.a.b.l_2> {
    /**
     * Transport from the latest connectOnce; disconnect calls a() on it and sets it to null.
     */
    protected o.a.b.p.e      transport;
    protected N              client;
    /**
     * Client built from the HeaderTransport's server protocol, or null when it offers none;
     * disconnect leaves this field untouched.
     */
    protected N    secondaryClient;

    /**
     * Null stands for the local device: initialize replaces a local device with null, and several
     * error checks treat null and local alike.
     */
    protected Device         device;
    protected Service        serviceDescription;
    protected o.a.b.m_2<T> clientFactory;
    /**
     * Protocol for the next attempt; connectWithRetry seeds it from the caller, and a 501 response
     * can replace it.
     */
    protected String         protocol;
    /**
     * Channel name chosen by the latest connectOnce; it is used in metric names and is added to
     * the exclusion set on failover.
     */
    protected String         transportName;

    /**
     * Substrings searched for in exception messages, in this order, to classify a failure as a
     * transient network error with code 2.
     */
    private static final String[] ERROR_CODES = new String[] {
            "ETIMEDOUT",
            "EHOSTUNREACH",
            "ECONNREFUSED",
    };
    /**
     * Package name for non-callback services, otherwise the service id; it is part of every metric
     * name.
     */
    private String                serviceKey;
    private LogHandler.LogSession metrics;

    /**
     * Delegates with no protocol list.
     */
    public ServiceConnector(Device device, Service serviceDescription, o.a.b.m_2<T> factory) {
        this(device, serviceDescription, factory, null);
    }

    public ServiceConnector(Device device, Service serviceDescription, o.a.b.m_2<T> factory, List<String> protocol) {
        if (device == null) {
            throw new IllegalArgumentException("Input Device is null");
        }

        if (serviceDescription == null) {
            throw new IllegalArgumentException("Input Description is null");
        }

        if (factory == null) {
            throw new IllegalArgumentException("Input TServiceClientFactory<T> is null");
        }

        initialize(device, serviceDescription, factory, protocol);
    }

    /**
     * The callback's device is passed on unchecked, so a null device there is also handled like
     * the local device.
     */
    public ServiceConnector(DeviceCallback deviceCallback, o.a.b.m_2<T> factory) {
        if (deviceCallback == null) {
            throw new IllegalArgumentException("Input DeviceCallback is null");
        }

        if (deviceCallback.getCallbackService() == null) {
            throw new IllegalArgumentException("Input DeviceCallback has null description");
        }

        if (factory == null) {
            throw new IllegalArgumentException("Input TServiceClientFactory<T> is null");
        }

        initialize(deviceCallback.getDevice(), deviceCallback.getCallbackService(), factory, null);
    }

    /**
     * Without a device, the connector targets the local device.
     */
    public ServiceConnector(Service serviceDescription, o.a.b.m_2<T> factory) {
        if (serviceDescription == null) {
            throw new IllegalArgumentException("Input Description is null");
        }

        if (factory == null) {
            throw new IllegalArgumentException("Input TServiceClientFactory<T> is null");
        }

        initialize(null, serviceDescription, factory, null);
    }

    private synchronized N connectWithMetrics(final String preferredChannel, final boolean performRetry, final String protocol,
            final int maxRetries, final ConnectionOptions options) {
        // The exclusion set is created here and filled by connectWithRetry on failover. On failure
        // it is read back so that each excluded transport gets its own failure count, in addition
        // to the last one tried.
        final Set<String> excludedTransports = new HashSet<String>();
        try {
            Logger.recordMetric(metrics, "CONNECTION_ATTEMPTS_" + serviceKey, MetricType.COUNTER, 1);
            N client = connectWithRetry(preferredChannel, performRetry, protocol, maxRetries, options, excludedTransports);
            Logger.recordMetric(metrics, String.format("%s%s_%s", "CONNECTION_SUCCESS_", serviceKey, transportName), MetricType.COUNTER, 1);
            return client;
        } catch (o.a.b.h_2 e) {
            if (!excludedTransports.isEmpty()) {
                for (String excludedTransport:excludedTransports) {
                    Logger.recordMetric(metrics, String.format("%s%s_%s", "CONNECTION_FAILURE_", serviceKey, excludedTransport), MetricType.COUNTER, 1);
                }
            }
            Logger.recordMetric(metrics, String.format("%s%s_%s", "CONNECTION_FAILURE_", serviceKey, transportName), MetricType.COUNTER, 1);
            // The caught exception leaves unchanged through sneakyThrow, and the finally block
            // publishes the records on both success and failure.
            throw ServiceConnector.<RuntimeException>sneakyThrow(e);
        } finally {
            Logger.recordMetric(metrics, null, MetricType.RECORD, 0); // publishes the telemetry data records
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }

    private String resolveTransportName(ConnectionParams params, Set<String> excludes) {
        // Asks TransportManager which channel it would choose for these params, skipping the
        // excluded names; returns null when none is found.
        TransportChannel channel = getDiscovery().findChannel(params.getDevice(), params.getDescription(), params.getChannel(),
                excludes);
        return channel == null ? null : channel.getName();
    }

    private o.a.b.p.e createTransport(ConnectionParams params, String preferredProtocol, int maxRetries, Set<String> excludes) {
        // Acquires the transport from TransportManager using the same params and exclusions as
        // resolveTransportName, plus the protocol, attempt count and options.
        return getDiscovery().acquireTransport(params.getDevice(), params.getDescription(), params.getChannel(),
                preferredProtocol, maxRetries, params.getOptions(), excludes);
    }

    private void initialize(Device device, Service serviceDescription, o.a.b.m_2<T> factory,
            List<String> protocol) {
        // Client and transport are reset so that the first connect builds both from scratch.
        client = null;
        transport = null;
        clientFactory = factory;
        this.device = device;
        if (device != null && CymeRenUtil.isLocalDevice(device)) {
            this.device = null;
        }

        this.serviceDescription = serviceDescription;
        if (protocol != null && !protocol.isEmpty()) {
            ArrayList<String> protocols = new ArrayList<String>(protocol);
        }

        serviceKey = CymeRenUtil.isNonCallbackService(serviceDescription) ? PlatformManager.peekInstance().getPackageName() : serviceDescription.getSid();

        metrics = Logger.getSession();
    }

    /**
     * The maxRetries argument is connectWithRetry's running attempt count. The first
     * WrappedException (count 1) returns, and the loop tries again. The second (count 2) throws
     * ServiceException with code -1 and the wrapped cause. With performRetry false, the first one
     * throws.
     */
    private void handleRetry(final boolean performRetry, final int maxRetries, WrappedException e) throws ServiceException {
        Logger.logWarn("Connection",
                "Attempts per channel :" + maxRetries + ": channel :" + transportName + ": should Retry :" + performRetry);

        if (!performRetry || maxRetries >= 2) {
            throw new ServiceException(-1, e.getCauseException());
        }

        // do nothing, keep looping and calling connectOnce - this is basically a retry
    }

    /**
     * Creates a client from the server protocol of the given transport.
     * @param transport the opened transport
     * @return the client, null if the transport offers no server protocol
     */
    private N getClientFromTransport(HeaderTransport transport) {
        o.a.b.n.i_2 serverProtocol = transport.getServerProtocol();
        return serverProtocol != null ? (N) getClientFactory().a(serverProtocol) : null;
    }

    /**
     * Picks the first known protocol from the string passed in that differs from the current protocol.
     *
     * @param supported comma seperated list of supported protocols advertised by the server
     * @return the protocol, null if unable to pick one
     */
    private String pickProtocol(String supported) {
        if (StringUtil.isNullOrEmpty(supported)) {
            return null;
        }

        // Entries are trimmed before matching; for example, with protocol "p1" and supported "p1,
        // p2", both known, "p1" is skipped as the current protocol and "p2" is returned.
        String[] protocols = supported.split(",");
        for (String item:protocols) {
            item = item.trim();
            if (isSupportedTransport(item) && !item.equals(protocol)) {
                return item;
            }
        }

        // no match, return null
        return null;
    }

    /**
     * Enables service level encryption on the transport, if asked for in the service description.
     * @param transport the opened transport
     * @throws o.a.b.p.f
     */
    private void applyEncryption(HeaderTransport transport) throws o.a.b.p.f {
        // connectOnce calls this only after both clients have been created from the transport.
        if (serviceDescription != null && CymeRenUtil.describeDescriptor(serviceDescription.security)) {
            transport.enableEncryption();
        }
    }

    private boolean isNonEmpty(String input) {
        return !StringUtil.isNullOrEmpty(input);
    }

    private N getOrCreateClient() {
        // A CacheTransport serves an existing client looked up by its address; when one is found,
        // connectOnce returns it without opening the transport.
        if (transport instanceof CacheTransport) {
            client = (N) CacheTransport.lookup(((CacheTransport) transport).getAddress());
            
            if (client == null) {
                Logger.recordMetric(metrics, String.format("%s%s_%s", Logger.errorPrefix, serviceKey, transportName), MetricType.COUNTER, 1);
                Logger.logDebug("Connection", "Unable to get client for TWpObjectCacheTransport: " + ((CacheTransport) transport).getAddress());
            }
        }

        // For any other transport, the current field is returned; it is null whenever
        // connectWithRetry reaches connectOnce, because that method returns early on an existing
        // client and disconnect clears it after each failure.
        return client;
    }

    private boolean isNoRouteError(Exception ex) {
        // Matches a ServiceException whose a() value is 1, the code connectOnce throws when no
        // transport is acquired.
        if (ex instanceof ServiceException && ((ServiceException) ex).a() == 1) {
            Logger.logDebug("Connection", "No route to service :" + serviceDescription + ": on device :" + CymeRenUtil.describeDevice(device));
            return true;
        }

        return false;
    }

    private boolean isTransientNetworkError(Exception ex) {
        String msg = ex.getMessage();
        if (msg != null) {
            // The first listed code found in the message wins; for example, a message containing
            // both ECONNREFUSED and ETIMEDOUT is logged and counted as ETIMEDOUT.
            for (String errorCode:ERROR_CODES) {
                if (msg.contains(errorCode)) {
                    Logger.logDebug("Connection", "Could not reach service :" + serviceDescription + ", on device :"
                            + CymeRenUtil.describeDevice(device) + ". Error code :" + errorCode + ". Message :" + msg);
                    Logger.recordMetric(metrics, String.format("%s%s_%s_%s", "CLIENT_WPTE_ERROR_CODE_", errorCode, serviceKey, transportName), MetricType.COUNTER, 1);
                    return true;
                }
            }
        }

        return false;
    }

    private void logClosingConnection() {
        if (transport instanceof HeaderTransport) {
            HeaderTransport headerTransport = (HeaderTransport) transport;
            Logger.logWarn("Connection",
                    String.format("Closing connection to Service: %s on Device: %s Connection Id: %s Channel: %s",
                            headerTransport.getServiceId(), headerTransport.getDeviceId(),
                            headerTransport.getConnectionId(), headerTransport.getChannel()));
        }
    }

    /**
     * Returns -1 when the transport cannot supply a response code, and that -1 makes
     * handleConnectionFailure fall back to rethrowError.
     */
    int getErrorCode(HeaderTransport transport) {
        int errorCode = -1;
        try {
            errorCode = transport.getResponseCode();
            Logger.logTrace("Connection", "Error code obtained from response :" + errorCode);
        } catch (o.a.b.p.f ex) {
            Logger.logTrace("Connection", "ErrorType: " + ex.a() + " " + ex);
        }

        if (errorCode == -1) {
            Logger.logInfo("Connection",
                    "Could not get response code for connection failure to :" + serviceDescription + ": on device :"
                            + CymeRenUtil.describeDevice(device));
        }

        return errorCode;
    }

    synchronized ConnectionParams newParams(final String preferredChannel, ConnectionOptions options) {
        // Options are dropped for non-callback services, so only other services pass
        // ConnectionOptions to TransportManager.
        if (CymeRenUtil.isNonCallbackService(serviceDescription)) {
            options = null;
        }
        return new ConnectionParams(device, serviceDescription, preferredChannel, options);
    }

    /**
     * Connects to the service and returns its client.
     * @param numAttemptsPerChannel the number of attempts per channel
     * @return the connected client
     */
    public synchronized N connect(final int numAttemptsPerChannel) {
        // No preferred channel or protocol, retries enabled, no options.
        return connectWithMetrics(null, true, null, numAttemptsPerChannel, null);
    }

    /**
     * Connects to the service and returns its client.
     *
     * @param preferredChannel - the preferred channel shortname. Leave empty if you don't have a preferred channel
     * @param preferredProtocol - the preferred protocol
     * @param numAttemptsPerChannel - the number of attempts per channel
     * @return the connected client
     */
    public synchronized N connect(final String preferredChannel, final String preferredProtocol,
            final int numAttemptsPerChannel) {
        return connectWithMetrics(preferredChannel, true, preferredProtocol, numAttemptsPerChannel, null);
    }

    /**
     * Performs a single connection attempt using the specified channel, protocol, and options.
     */
    synchronized N connectOnce(final String preferredChannel, final String preferredProtocol, final int numAttemptsPerChannel,
            final ConnectionOptions options, Set<String> excludeTransports)
            throws o.a.b.h_2, ServiceException, WrappedException {

        Logger.logTrace("Connection", "doConnectOnce, device=" + CymeRenUtil.describeDeviceFull(device) + ", service=" + serviceDescription + ", protocol="
                + preferredProtocol + ", channel=" + preferredChannel);

        try {
            ConnectionParams params = newParams(preferredChannel, options);
            // The name is resolved first so that transportName is set for the metric names even
            // when acquiring the transport fails.
            transportName = resolveTransportName(params, excludeTransports);
            transport = createTransport(params, preferredProtocol, numAttemptsPerChannel, excludeTransports);
    
            if (this.transport == null) {
                // Thrown inside the try, so the catch below handles it and passes it through
                // translateError like any other failure.
                throw new ServiceException(1);
            }
    
            // A client returned here skips opening the transport and the setup timer.
            client = getOrCreateClient();
            if (client != null) {
                return client;
            }
    
            // The setup timer starts just before transport.i() and stops once the client exists;
            // on failure the catch removes it instead.
            Logger.recordMetric(metrics, String.format("%s%s_%s", "CONNECTION_SETUP_TIME_", serviceKey, transportName), MetricType.START_TIMER, 0);
            transport.i();

            if (transport instanceof HeaderTransport) {
                HeaderTransport headerTransport = (HeaderTransport) transport;
    
                client = (N) getClientFactory().a(headerTransport.getProtocol());
                secondaryClient = getClientFromTransport(headerTransport);
                applyEncryption(headerTransport);
            } else {
                client = (N) getClientFactory().a(CymeRenUtil.createBinaryProtocol(transport));
            }
    
            Logger.recordMetric(metrics, String.format("%s%s_%s", "CONNECTION_SETUP_TIME_", serviceKey, transportName), MetricType.STOP_TIMER, 0);
        } catch (Exception ex) {
            Logger.logTrace("Connection", "Exception in connection: " + ex.getMessage(), ex);
            Logger.recordMetric(metrics, String.format("%s%s_%s", "CONNECTION_SETUP_TIME_", serviceKey, transportName), MetricType.REMOVE_TIMER, 0);
            // translateError throws a coded ServiceException for recognised failures.
            // handleConnectionFailure always throws for a HeaderTransport, so the generic
            // exception below is reached only for other transports with unrecognised errors.
            translateError(ex);
            handleConnectionFailure(transport, preferredProtocol, ex);
            throw new ServiceException(-1, "Unknown error, can't create a valid client in connection");
        }

        if (client == null) {
            throw new ServiceException(-1, "Connection client is null");
        }

        return client;
    }

    synchronized N connectWithRetry(final String preferredChannel, final boolean performRetry, final String preferredProtocol, final int numAttemptsPerChannel,
            final ConnectionOptions options, Set<String> excludeTransports) throws ServiceException, o.a.b.h_2 {

        // An existing client is returned as is, so calling connect again on a connected instance
        // opens nothing new.
        if (client != null) {
            return client;
        }

        // Each pass hands the protocol field to connectOnce, so a protocol chosen by
        // handleErrorResponse after a 501 is used on the next pass.
        protocol = preferredProtocol;
        int attempts = 0;
        while (true) {
            Logger.logTrace("Connection",
                    "Connection Attempt #:" + attempts + ": Excluded transports :" + excludeTransports);
            // closeCurrent stays true on every exit except a successful return, so the finally
            // block tears down the transport before a retry, a failover or a thrown error.
            boolean closeCurrent = true;
            try {
                client = connectOnce(preferredChannel, protocol, numAttemptsPerChannel, options, excludeTransports);
                closeCurrent = false;
                return client;
            } catch (WrappedException e) {
                // WrappedException provides information for opportunistic connection retry
                if (e.getCauseException() instanceof ServiceException) {
                    ServiceException serviceException = (ServiceException)e.getCauseException();
                    Logger.recordMetric(metrics, String.format("%s%d_%s_%s", "CLIENT_WPTE_ERROR_CODE_", serviceException.a(), serviceKey, transportName), MetricType.COUNTER, 1);
                }

                // The count reaches handleRetry, which allows one retry and throws on the second
                // WrappedException.
                attempts++;
                handleRetry(performRetry, attempts, e);
            } catch (ServiceException serviceException) {
                Logger.recordMetric(metrics, String.format("%s%d_%s_%s", "CLIENT_WPTE_ERROR_CODE_", serviceException.a(), serviceKey, transportName), MetricType.COUNTER, 1);

                // A socket timeout is also counted under code 1007, in addition to its own code.
                if (isSocketTimeout(serviceException)) {
                    Logger.recordMetric(metrics, String.format("%s%d_%s_%s", "CLIENT_WPTE_ERROR_CODE_", 1007, serviceKey, transportName), MetricType.COUNTER, 1);
                }

                Logger.logDebug("Connection", "Exception in connection. Exception code :" + serviceException.a());
                // Failover happens only when there is no preferred channel and the code is 2 or
                // 1012. For example, code 2 with no channel adds the current transport name to the
                // exclusions and loops, while code 2 with a channel set rethrows.
                if (isNonEmpty(preferredChannel) || !isFailoverEligible(serviceException)) {
                    throw serviceException;
                }
                Logger.logWarn("Connection", "Excluded transport :" + transportName);
                Logger.recordMetric(metrics, String.format("%s%s_%s", "CONNECTION_FAIL_OVER_", serviceKey, transportName), MetricType.COUNTER, 1);
                excludeTransports.add(getTransportName());
                // a new transport starts with a fresh attempt count
                attempts = 0;
            } finally {
                // Shut down the transport unless a client is being returned
                if (closeCurrent) {
                    disconnect();
                }
            }
        }
    }

    /**
     * Calls a() on the transport and then clears transport and client; transportName and
     * secondaryClient keep their values. With no transport, only the client is cleared.
     */
    public synchronized void disconnect() {
        if (transport != null) {
            logClosingConnection();
            transport.a();
            transport = null;
        }

        client = null;
    }

    /**
     * Called for a 401 response before the retry.
     */
    void clearAuthTokens(Device device) throws o.a.b.p.f {
        CymeRenUtil.revokeToken(device);
    }

    void handleConnectionFailure(o.a.b.p.e transport, String preferredProtocol, Exception ex)
            throws o.a.b.p.f, WrappedException {
        // Only a HeaderTransport carries a response code; for any other transport this returns
        // without throwing.
        if (transport instanceof HeaderTransport) {
            HeaderTransport headerTransport = (HeaderTransport) transport;
            int errorCode = getErrorCode(headerTransport);

            if (errorCode == -1) {
                rethrowError(ex);
            }

            // The exception for the code is built before the retry decision, so the same exception
            // is either wrapped for a retry or thrown directly.
            ServiceException serviceException = HeaderTransport.createException(errorCode);
            boolean performRetry = handleErrorResponse(headerTransport, preferredProtocol, errorCode);
            Logger.logTrace("Connection", "Error code obtained from response=" + errorCode + ", performRetry=" + performRetry);

            if (performRetry) {
                throw new WrappedException("Connection retry is possible", serviceException);
            }

            throw serviceException;
        }
    }

    boolean isFailoverEligible(ServiceException e) {
        // These are the codes translateError assigns to transient network errors and to route
        // failures on a remote device.
        return e.a() == 2 || e.a() == 1012;
    }

    // Returns whether the connection should be retried after the given response error code
    synchronized boolean handleErrorResponse(HeaderTransport transport, String preferredProtocol, int errorCode)
            throws o.a.b.p.f {
        boolean performRetry = false;
        switch (errorCode) {
            // 501: the server lists its protocols in a response header, and a different known
            // protocol is stored in the protocol field for the next attempt; with none usable, no
            // retry.
            case 501:
                String avaProtocols = transport.getResponseHeader("x-amzn-avail-prots");
                Logger.logWarn("Connection", "supported headers :" + avaProtocols);

                String newProtocol = pickProtocol(avaProtocols);
                if (StringUtil.isNullOrEmpty(newProtocol)) {
                    return false;
                }

                Logger.logWarn("Connection",
                               "Specified protocol " + preferredProtocol
                               + " is not supported, attempting connection again with new protocol: "
                               + newProtocol);

                protocol = newProtocol;
                return true;

            // 401: tokens for the remote device are revoked and the attempt is repeated; with a
            // null device nothing can be cleared, so there is no retry.
            case 401:
                Logger.logWarn("Connection", "Unable to authenticate with other device, clearing tokens and retrying (once).");
                if (device != null) {
                    clearAuthTokens(device);
                } else {
                    // No device info available to clear the auth tokens.
                    return false;
                }
                return true;

            // 505: the local device and its services are relayed to the remote device through
            // DeviceRelay, and a retry follows only if that succeeds; a null device never retries.
            case 505:
                if (device != null) {
                    Logger.logWarn("Connection",
                                   "Service requires symmetric discovery but the local device is unknown on destination device");
                    if (DeviceRelay.relayToService(device, getTransportName())) {
                        performRetry = true;
                    }
                }
                // falls through: the code is also logged as not recognized
            default:
                Logger.logTrace("Connection", "Error code is not recognized, code=" + errorCode);
                return performRetry;
        }
    }

    boolean isConnectionRefused(Exception ex) {
        // True only for an o.a.b.p.f on a non-callback service on the local device whose message
        // contains "Connection refused"; translateError then uses code 1006 instead of 1011.
        return ex instanceof o.a.b.p.f
                && CymeRenUtil.isNonCallbackService(serviceDescription)
                && (device == null || CymeRenUtil.isLocalDevice(device))
                && ex.getMessage() != null
                && (ex.getMessage().contains("Connection refused"));
    }

    boolean isSupportedTransport(String protocol) {
        return CymeRenUtil.isKnownProtocol(protocol);
    }

    public synchronized N connectDefault() {
        // Passes -1 as the per-channel attempt count.
        return connectWithMetrics(null, true, null, -1, null);
    }

    boolean isRetryableDeviceError(Exception ex) {
        // Any o.a.b.p.f on the local device matches, so translateError runs this check only after
        // the no-route and transient checks.
        return (device == null || CymeRenUtil.isLocalDevice(device)) &&
                ex instanceof o.a.b.p.f;
    }

    public synchronized String getTransportName() {
        return transportName;
    }

    boolean isRouteFailure(Exception ex) {
        // Applies only to a remote device, and only to o.a.b.p.f values 1 and 3 from a().
        if (device != null && !CymeRenUtil.isLocalDevice(device)
                && ex instanceof o.a.b.p.f) {
            int errorType = ((o.a.b.p.f) ex).a();
            return errorType == 1
                    || errorType == 3;
        }

        return false;
    }

    public synchronized N getClient() {
        return client;
    }

    boolean isSocketTimeout(Exception ex) {
        String msg = ex.getMessage();
        // Matches on the message text only, not on the exception type.
        return !StringUtil.isNullOrEmpty(msg) && msg.contains("SocketTimeoutException");
    }

    synchronized o.a.b.m_2<T> getClientFactory() {
        return clientFactory;
    }

    /**
     * Checks run in a fixed order and the first match throws: no route (1), transient network (2),
     * local-device transport error (1006 if refused, else 1011), remote route failure (1012). For
     * example, a local-device o.a.b.p.f with ETIMEDOUT in its message becomes 2, not 1011. With no
     * match it returns normally.
     */
    void translateError(Exception ex) throws ServiceException {
        if (isNoRouteError(ex)) {
            throw new ServiceException(1, ex);
        }

        if (isTransientNetworkError(ex)) {
            throw new ServiceException(2, ex);
        }

        if (isRetryableDeviceError(ex)) {
            if (isConnectionRefused(ex)) {
                throw new ServiceException(1006, ex);
            }
            throw new ServiceException(1011, ex);
        }

        if (isRouteFailure(ex)) {
            throw new ServiceException(1012, ex);
        }
    }

    TransportManager getDiscovery() {
        // Every channel lookup and transport acquisition goes through the shared TransportManager
        // instance.
        return TransportManager.getInstance();
    }

    public static interface Callback<N> {
        void accept(final N client) throws o.a.b.h_2;
    }

    /**
     * Always throws: a ServiceException with a non-zero a() value keeps its own code, and anything
     * else is wrapped with code -1.
     */
    void rethrowError(Exception e) throws ServiceException {
        if (e instanceof ServiceException) {
            ServiceException serviceException = (ServiceException) e;
            if (serviceException.a() != 0) {
                throw serviceException;
            }
        }

        throw new ServiceException(-1, e);
    }

    public synchronized HeaderTransport getCymeRenTransport() {
        // Also throws when nothing is connected, because a null transport is not a
        // HeaderTransport.
        if (transport instanceof HeaderTransport) {
            return (HeaderTransport)transport;
        }

        throw new IllegalArgumentException("Invalid tranport class in getCymeRenTransport");
    }

    /**
     * Immutable set of device, description, channel and options built by newParams for one attempt
     * and read by both TransportManager calls.
     */
    static final class ConnectionParams {
        private final Device            device;
        private final Service           description;
        private final String            channel;
        private final ConnectionOptions options;

        public ConnectionParams(Device device, Service description, String channel, ConnectionOptions options) {
            this.device = device;
            this.description = description;
            this.channel = channel;
            this.options = options;
        }

        public String getChannel() {
            return channel;
        }

        public Device getDevice() {
            return device;
        }

        public ConnectionOptions getOptions() {
            return options;
        }

        public Service getDescription() {
            return description;
        }
    }
}
