/*
 * Wraps a byte transport with a text handshake before any payload passes: an HTTP/1.0-style POST
 * request carrying service, device, token, channel and key headers, answered by a status line with
 * headers. A client instance writes the request in openTransport and reads the status right after.
 * A server instance parses the request, authenticates it through the token service, the delegate's
 * ChannelOpener or an optional Authenticator, and holds its status response until the first flush
 * or write through sendPendingAccept. Outgoing payload bytes are batched in a fixed-size buffer
 * under writeLock. The handshake can also request an associated transport, whose port travels back
 * in a response header.
 */
package app.transport;

import app.core.errors.ServiceException;
import app.transport.memory.MemoryTransport;
import app.util.Logger;
import app.util.ServiceConnector;
import app.util.StringUtil;
import app.util.CymeRenUtil;
import discovery.rpc.AccessLevel;
import discovery.rpc.AuthResult;
import discovery.rpc.AuthToken;
import discovery.rpc.BaseFault;
import discovery.rpc.Description;
import discovery.rpc.Device;
import discovery.rpc.DeviceProperties;
import discovery.rpc.Dictionary;
import discovery.rpc.Route;
import discovery.rpc.TokenService;
import discovery.rpc.TokenServiceClient;
import o.a.b.h_2;
import o.a.b.n.i_2;
import o.a.b.p.e;
import o.a.b.p.f;
import platform.PlatformManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds one side of a connection: isClient picks whether the handshake is written or parsed, and
 * the flags opened, awaitingResponse and pendingAccept track which handshake steps are still due.
 * Every read, write and flush override goes through ensureResponseRead or sendPendingAccept before
 * reaching the wrapped delegate.
 */
public class HeaderTransport extends ForwardingConnection {

    /**
     * Protocol constants
     */

    private static final String HTTP_PREFIX = "HTTP/";

    private static final String HTTP_VERSION = "1.0";

    private static final String OP_START = "POST ";

    private static final String WL_CONNECT_ENTITY = "/cymeren";

    /**
     * Request line prefix; with the version appended it reads "POST /cymeren HTTP/1.0", and the
     * server searches for this same text to find where the headers begin.
     */
    private static final String WL_CONNECT = OP_START + WL_CONNECT_ENTITY + " ";

    private static final String CRLF = "\r\n";

    private static final String KEY_SERVICE_NAME = "x-amzn-svc-name";

    private static final String KEY_SERVICE_UUID = "x-amzn-svc-uuid";

    private static final String KEY_SERVICE_VERSION = "x-amzn-svc-version";

    private static final String KEY_DEVICE_UUID = "x-amzn-dev-uuid";

    private static final String KEY_DEVICE_NAME = "x-amzn-dev-name";

    private static final String KEY_DEVICE_TYPE = "x-amzn-dev-type";

    private static final String KEY_DEVICE_TOKEN = "x-amzn-dev-token";

    private static final String KEY_DEVICE_NONCE = "x-amzn-dev-nonce";

    private static final String KEY_DEVICE_VERIFIED_DATA = "x-amzn-dev-veri-data";

    public static final String KEY_CHANNEL = "x-amzn-channel";

    /**
     * The two public key headers are written only as a pair, and a server adopts them only as a
     * pair and only when skipAuthToken is set.
     */
    public static final String KEY_LOC_PUB_KEY ="x-amzn-loc-pub-key";

    public static final String KEY_REM_PUB_KEY ="x-amzn-rem-pub-key";

    private static final String KEY_ASSOCIATED_TRANSPORT_ID = "x-amzn-assoc-trans-id";

    private static final String KEY_ASSOCIATED_TRANSPORT_PORT = "x-amzn-assoc-trans-port";

    private static final String KEY_CONNECTION_ID = "x-amzn-connection-id";

    private static final String KEY_CONNECTION_VERSION = "x-amzn-connection-version";

    private static final String KEY_CONNECTION_METADATA = "x-amzn-connection-metadata";

    private static final String KEY_SERVICE_HASH = "x-amzn-svc-hash";

    private static final String KEY_ACCOUNT_HINT = "x-amzn-account-hint";

    private static final String KEY_DEVICE_TYPE_HINT = "x-amzn-amzn-dev-type";

    /**
     * Default protocol name: a null or equal protocolName selects the binary protocol, and the
     * KEY_PROTOCOL header is then left out of the request.
     */
    private static final String PROTOCOL_NAME_BINARY = "bp";

    private static final String KEY_PROTOCOL = "x-amzn-protocol";

    /**
     * HTTP response code static strings.
     */

    private static final String RESPONSE_CODE_200 = "OK";

    /**
     * Reason text for every status other than 200, whatever the code.
     */
    private static final String RESPONSE_CODE_OTHER = "Fail";

    private static final String TAG = "TCymeRenTransport";




    /**
     * Second transport linked to this connection. A client creates it from the server's port
     * header, and a server obtains it from TransportManager.connectChannel. It is opened after the
     * handshake and shut down alongside the delegate in a().
     */
    protected e associatedTransport;

    /**
     * Key pair set by setPublicKeys, setPublicKeysFromChannel or copyFrom, or on a skipAuthToken
     * server by the request headers.
     */
    protected String localPublicKey;

    protected String remotePublicKey;

    /**
     * Chooses the handshake direction: true writes the request and reads the status, false parses
     * the request and writes the status.
     */
    protected boolean isClient;

    /**
     * Every other constructor funnels here. Passing skipAuthToken discards the given AuthToken, so
     * such a transport gets its token later from checkToken or copyFrom. The flags start as not
     * opened, response still awaited and accept still pending, with responseCode -1 meaning no
     * status has been chosen yet.
     */
    public HeaderTransport(e delegate, String associatedTransportId, String serviceId,
            String serviceName, short serviceVersion, String deviceUuid, String deviceName,
            String deviceType, AuthToken authToken, boolean isClient, Authenticator authenticator,
            ConnectionHandler connectionHandler, String channel, String protocolName,
            boolean skipAuthToken, boolean sslEnabled, String serviceHash,
            int connectionVersion,String connectinMetadata, String accountId, String deviceTypeHint) {
        super(delegate);
        this.associatedTransportId = associatedTransportId;
        this.serviceId = serviceId;
        this.serviceName = serviceName;
        this.serviceVersion = serviceVersion;
        this.protocolName = protocolName;
        this.protocol = null;

        this.deviceUuid = deviceUuid;
        this.deviceName = deviceName;
        this.deviceType = deviceType;

        this.wrapped = delegate;
        this.isClient = isClient;
        this.authenticator = authenticator;
        this.connectionHandler = connectionHandler;
        this.channel = channel;
        awaitingResponse = true;
        pendingAccept = true;

        // response
        headers = null;
        requestBuilder = null;

        opened.set(false);
        responseCode = -1;
        authLevel = 0;

        this.sslEnabled = sslEnabled;

        if (skipAuthToken) {
            this.skipAuthToken = true;
            this.authToken = null;
        } else {
            this.skipAuthToken = false;
            this.authToken = authToken;
        }

        writeBuffer = new byte[WRITE_BUFFER_SIZE];
        writeBufferLength = 0;

        // Random id from 0 to 8191 as a decimal string, so a draw of 517 gives "517". A server
        // overwrites it with the client's KEY_CONNECTION_ID header, so both sides log the same id.
        this.connectionId = Integer.toString(random.nextInt(8192));
        this.serviceHash = serviceHash;
        this.connectionVersion = connectionVersion;
        this.connectionMetadata = connectinMetadata;
        this.accountHint = accountId;
        this.deviceTypeHint = deviceTypeHint;
        device = null;
    }

    /**
     * Assembles the Device that getDevice returns from the handshake fields. It needs deviceUuid,
     * which a server has only after readConnectionHeaders; otherwise IllegalStateException is
     * thrown.
     */
    private void buildDevice() {
        if (deviceUuid == null) {
            throw new IllegalStateException("Cannot assemble device with a null UUID");
        }
        device = new Device();
        device.setUuid(deviceUuid);
        device.setAccountHint(this.accountHint);
        device.setName(deviceName);

        // Older devices send no service hash
        if (StringUtil.isNullOrEmpty(serviceHash)) {
            // Returning here leaves a device that carries only uuid, account hint and name, with
            // no routes, type or properties.
            Logger.logTrace(TAG,
                    "Connection from an older device. Cannot assemble device from header");
            return;
        }
        // A route is bound from connectionMetadata and the delegate only when a channel factory
        // exists for channel. The map stays empty when binding yields null, and routes stay unset
        // when there is no factory.
        ChannelFactory channelFactory = PlatformManager.peekInstance().getChannel(channel);

        if (null != channelFactory) {
            Route route =
                    channelFactory.bindRoute(connectionMetadata, wrapped);
            HashMap<String, Route> channelRouteMap = new HashMap<>();
            if (null != route) {
                channelRouteMap.put(channel, route);
            }
            device.setRoutes(channelRouteMap);
        }

        // getDeviceType parses deviceType with Integer.valueOf, so a null or non-numeric type
        // throws NumberFormatException at this point.
        device.setDeviceType(getDeviceType());
        DeviceProperties deviceProperties = new DeviceProperties();
        device.setProperties(deviceProperties);
        // The properties dictionary always gets a single entry holding deviceTypeHint, which may
        // be null.
        Dictionary d = new Dictionary();
        deviceProperties.setDictionary(d);
        d.setEntries(new HashMap<String, String>());
        deviceProperties.getDictionary().putEntry("dev.amazon.device.type", deviceTypeHint);
    }

    /**
     * Runs before the delegate's a() and b() calls and in getResponseCode. It throws f(1) unless
     * h() holds, that is, unless both this wrapper and its delegate report open. The flag is
     * cleared before reading, so the status is read at most once: a failed read or a non-200 code
     * is not retried, and later calls return without reading. A server clears awaitingResponse in
     * readConnectionHeaders, so on a server this method only checks h().
     */
    private void ensureResponseRead() throws f {
        // Once opened, responses should either have been read or
        // writeConnectionHeaders (a request) should have been called.

        if (!h()) {
            throw new f(1);
        }

        if (awaitingResponse) {
            awaitingResponse = false;
            if (isClient) {
                // The client keeps the parsed response headers in the shared field so that
                // getHeader can expose them.
                headers = new HashMap<String, String>();
                int responseCode = readResponseHeaders(headers);

                this.responseCode = responseCode;
                if (responseCode != 200) {
                    // A non-200 status becomes a ServiceException through errorFromCode; for
                    // example, 401 gives code 1005.
                    throw errorFromCode(responseCode);
                }
                // A reverse transport is created only when this client asked for one and the
                // server answered with a non-empty port. It is opened later in openTransport.
                if (associatedTransportId != null) {
                    String transportPortToConnect = headers.get(KEY_ASSOCIATED_TRANSPORT_PORT);
                    if (!StringUtil.isNullOrEmpty(transportPortToConnect)) {
                        // If port sent by server, create transport and try to connect for 'reverse' connection
                        associatedTransport = TransportManager.getInstance().createChannelTransport(associatedTransportId, transportPortToConnect);
                        Logger.logWarn(TAG, "Response associated transport info :"+ transportPortToConnect +
                                ". Associated transport :" + associatedTransport);
                    }
                }
            }
        }
    }

    /**
     * Builds the whole client request in requestBuilder: the request line, one "key:value" line
     * per header, and a closing empty line. The headers from KEY_CONNECTION_ID onward are written
     * unconditionally, so a null field reaches appendHeader and StringBuilder appends it as the
     * text null.
     */
    private void writeConnectionHeaders() {
        // Store operation
        requestBuilder = new StringBuilder();
        requestBuilder.append(WL_CONNECT);
        // Version
        requestBuilder.append(HTTP_PREFIX + HTTP_VERSION);
        requestBuilder.append(CRLF);

        // Device UUID
        appendHeader(requestBuilder, KEY_DEVICE_UUID, deviceUuid);

        // Device Name
        appendHeader(requestBuilder, KEY_DEVICE_NAME, deviceName);

        // Device Type
        appendHeader(requestBuilder, KEY_DEVICE_TYPE, deviceType);

        // Service UUID
        appendHeader(requestBuilder, KEY_SERVICE_UUID, serviceId);

        // Service Name
        appendHeader(requestBuilder, KEY_SERVICE_NAME, serviceName);

        // Service Version
        appendHeader(requestBuilder, KEY_SERVICE_VERSION, Short.toString(serviceVersion));

        // Add protocol name header
        // Note: Binary protocol is default, no need to specify
        if ((protocolName != null) && !PROTOCOL_NAME_BINARY.equals(protocolName)) {
            appendHeader(requestBuilder, KEY_PROTOCOL, protocolName);
        }

        // Token headers go out only when a token survived construction, meaning skipAuthToken was
        // false. Verified data is added only when it is present and non-empty.
        if (authToken != null) {
            appendHeader(requestBuilder, KEY_DEVICE_TOKEN, authToken.hashedSecret);
            appendHeader(requestBuilder, KEY_DEVICE_NONCE, Long.toString(authToken.nonce));
            if (authToken.hasVerifiedData() && !StringUtil.isNullOrEmpty(authToken.getVerifiedData())) {
                appendHeader(requestBuilder, KEY_DEVICE_VERIFIED_DATA, authToken.getVerifiedData());
            }
        }
        if (channel != null) {
            appendHeader(requestBuilder, KEY_CHANNEL, channel);
        }

        if (associatedTransportId != null) {
            // If a transport Id exists, forward this to server
            appendHeader(requestBuilder, KEY_ASSOCIATED_TRANSPORT_ID, associatedTransportId);
        }

        // Public keys are only sent when both are set
        if (!StringUtil.isNullOrEmpty(localPublicKey) && !StringUtil.isNullOrEmpty(remotePublicKey)) {
            appendHeader(requestBuilder, KEY_LOC_PUB_KEY, localPublicKey);
            appendHeader(requestBuilder, KEY_REM_PUB_KEY, remotePublicKey);
        }

        appendHeader(requestBuilder, KEY_CONNECTION_ID, connectionId);
        appendHeader(requestBuilder, KEY_CONNECTION_VERSION, String.valueOf(connectionVersion));
        appendHeader(requestBuilder, KEY_CONNECTION_METADATA, connectionMetadata);
        appendHeader(requestBuilder, KEY_SERVICE_HASH, serviceHash);
        appendHeader(requestBuilder, KEY_ACCOUNT_HINT, accountHint);
        appendHeader(requestBuilder, KEY_DEVICE_TYPE_HINT, deviceTypeHint);

        Logger.logWarn(TAG, String
                .format("Initiating connection to Service: %s Connection Id: %s Channel: %s",
                        serviceId, connectionId, channel));

        // The terminating CRLF leaves an empty line after the last header.
        requestBuilder.append(CRLF);
    }

    /**
     * True when this transport's delegate is a connected ChannelOpener. validateHeaders uses this
     * to decide whether a request without a token is authenticated through the channel.
     */
    private boolean hasAuthFeature() {
        return isAuthFeature(this);
    }

    /**
     * Returns true only for a ChannelOpener whose isConnected() is true. Any other delegate,
     * including null, gives false because instanceof fails.
     */
    protected static boolean isAuthenticationFeatureTransport(e transport) {
        Logger.logTrace(TAG, "isAuthenticationFeatureTransport - transport:" + transport);

        boolean canAuth = false;
        if (transport instanceof ChannelOpener) {
            canAuth = ((ChannelOpener) transport).isConnected();
        }

        return canAuth;
    }

    /**
     * Server side: the request text comes from s() on the protocol object that CymeRenUtil builds
     * for the delegate.
     */
    private String readRequestLine() throws h_2 {
        return CymeRenUtil.createReadProtocol(wrapped).s();
    }

    /**
     * Client side: the status text comes from s() on the protocol object that CymeRenUtil builds
     * for the delegate.
     */
    private String readResponseLine() throws h_2 {
        return CymeRenUtil.createWriteProtocol(wrapped).s();
    }

    /**
     * Passes the buffered bytes, if any, to the delegate's c() and then starts a fresh buffer.
     * Holding writeLock keeps this from interleaving with c(). c() already holds the lock when it
     * calls here, which Java's reentrant monitors allow. An empty buffer returns without touching
     * the delegate.
     */
    private void flushWriteBuffer() throws f {
        synchronized (writeLock) {
            if (writeBufferLength <= 0) {
                return;
            }

            wrapped.c(writeBuffer, 0, writeBufferLength);
            writeBuffer = new byte[WRITE_BUFFER_SIZE];
            writeBufferLength = 0;
        }
    }

    /**
     * Authenticates a tokenless request through the delegate's openChannel. The delegate must be a
     * ChannelOpener, or IllegalArgumentException is thrown. validateAuthResult throws for a null
     * or non-ZERO result, so the level is read only from a granted result.
     */
    private int authenticate(String sid, String uuid, short version) throws AuthenticationException,
            f {
        if (!(wrapped instanceof ChannelOpener)) {
            throw new IllegalArgumentException("Delegate is not a TAuthenticatedTransport.");
        }
        int level = 0;
        AuthResult result = ((ChannelOpener) wrapped).openChannel(sid, uuid, version);
        AccessLevel success = (result != null ? result.result : null);
        // Only non-ZERO results are logged, because ZERO is the one value that validateAuthResult
        // accepts.
        if ((success != null) && (success != AccessLevel.ZERO)) {
            String resultCode =
                    ((result != null) ? String.valueOf(result.result.getValue()) : "null");
            Logger.logDebug(TAG, "getAuthLevelFromTransport result: " + resultCode);
        }

        validateAuthResult(result);

        level = result.currentHighLevel;
        return level;
    }

    /**
     * Token path: checkToken builds the token from the header strings and queries the token
     * service. validateAuthResult then requires a ZERO result before the level is returned.
     */
    private int authenticateWithToken(String sid, String uuid, short version, String token,
            String nonce, String verifiedData) throws AuthenticationException, f {
        int level = 0;
        AuthResult result = checkToken(sid, uuid, version, token, nonce, verifiedData);
        validateAuthResult(result);
        level = result.currentHighLevel;
        return level;
    }

    /**
     * Parses the server's status line and headers into the given map and returns the status code.
     * All read failures surface as f or ServiceException. A line that does not start with "HTTP/",
     * or has no space after that prefix, yields 400 without parsing headers. For example,
     * "HTTP/1.0 200 OK\r\n" has its first space at index 8, so the code starts at 9 and ends at
     * the space at 12, giving 200.
     */
    private int readResponseHeaders(HashMap<String, String> headers) throws f {
        // HTTP/1.0 <CODE>
        String str = null;
        try {
            str = readResponseLine();
        } catch (HeaderFormatException hfe) {
            // Critical failure... cannot understand the data on the wire
            Logger.logInfo(TAG, "Failed reading response header in HTTP. First byte: " + (int) hfe.firstByte);
            throw new f(hfe);
        } catch (ServiceException e) {
            throw e;
        } catch (f te) {
            throw te;
        } catch (h_2 ce) {
            throw new f(ce);
        }

        int len = str.length();
        int httpStart = HTTP_PREFIX.length();

        if (str.startsWith(HTTP_PREFIX)) {
            // Find the second space
            int secondWhite = str.indexOf(' ', httpStart);
            if (secondWhite != -1) {
                int firstWhite = secondWhite + 1;
                // The code stays 400 if no space, CR or LF follows it, since the scan then ends
                // without parsing anything.
                int responseCode = 400;

                // Scan forward for the end of the response code
                for (secondWhite = firstWhite; secondWhite < len; secondWhite++) {
                    char c = str.charAt(secondWhite);
                    if ((c == ' ') || (c == '\r') || (c == '\n')) {
                        try {
                            responseCode =
                                    Integer.parseInt(str.substring(firstWhite, secondWhite));
                            // A -1 parsed from the wire is treated like an unusable code and
                            // becomes 400.
                            if (responseCode == -1) {
                                Logger.logInfo(TAG, "Invalid response code in response header.");
                                responseCode = 400;
                            }
                        } catch (NumberFormatException nfe) {
                            Logger.logInfo(TAG, "Failed to parse int!! :" + str.substring(firstWhite, secondWhite));
                            // A non-numeric code returns 400 at once and leaves the headers map
                            // empty.
                            return 400;
                        }

                        break;
                    }
                }

                // Now parse any headers after this point
                int curPos = str.indexOf(CRLF, firstWhite);
                if (curPos == -1) {
                    throw new ServiceException(604,
                            "Invalid header format.");
                }
                parseHeaders(headers, curPos + CRLF.length(), str);

                return responseCode;
            }
        }

        return 400;
    }

    /**
     * Picks the protocol for a transport: the binary one when protocolName is null or "bp",
     * otherwise CymeRenUtil.createProtocol by name.
     */
    private i_2 protocolFor(e transport) {
        if ((protocolName == null) || PROTOCOL_NAME_BINARY.equals(protocolName)) {
            return CymeRenUtil.createBinaryProtocol(transport);
        } else {
            return CymeRenUtil.createProtocol(protocolName, transport);
        }
    }

    /**
     * Utility methods
     */
    private void appendHeader(StringBuilder builder, final String header, String value) {
        // Writes "header:value" followed by CRLF. A value whose first '\r' is directly followed by
        // '\n' is skipped with a log, so "a\r\nb" is not written while "a\rb" is. A null value
        // passes the check.
        if (value != null) {
            int i = value.indexOf('\r');
            // Check whether there is content after '\r'
            if ((i != -1) && ((i < (value.length() - 1)))) {
                // Validate no CRLF strings exist in the value
                if (value.charAt(i + 1) == '\n') {
                    // Don't append this header since it contains CRLF
                    Logger.logInfo(TAG, "Attempted inserting invalid header (contains CRLF)- "
                            + header + ":" + value);
                    return;
                }
            }
       }
        builder.append(header);
        builder.append(":");
        builder.append(value);
        builder.append(CRLF);
    }

    /**
     * Parses "KEY: VALUE\r\n" lines from curPos with a five-state scan and stores each pair, so a
     * later duplicate replaces an earlier one. A value runs up to the next '\r' and keeps any
     * trailing spaces, and "Key:\r\n" stores an empty string. A key or value not closed by '\r'
     * before the string ends is not stored. For example, "  id: 7\r\n" skips two spaces, takes key
     * "id" at the colon, skips one space, and stores "7" at the '\r'.
     */
    private void parseHeaders(HashMap<String, String> headers, int curPos, String header) {
        // Headers are in the format (KEY: VALUE\r\n)
        //  Leading whitespace before the key and before the value is skipped.

        int sublen = header.length();
        int i = curPos;
        int secondI = -1;
        String key = null;
        String value = null;

        int state = STATE_LEADING_WHITE;
        char lastC = 0;

        // Could be more efficient and not call str.charAt() so many times
        for (; i < sublen; i++) {
            char c = header.charAt(i);
            switch (state) {
            case STATE_LEADING_WHITE:
                // Skip leading white spaces
                if (c == ' ') {
                    continue;
                }

                // The first non-space character opens the key. The loop moves past it without
                // testing it for ':', so a leading colon becomes part of the key.
                secondI = i;
                state = STATE_KEY;
                break;

            case STATE_KEY:
                if (c == ':') {
                    key = header.substring(secondI, i);
                    state = STATE_ADVANCE_HEADER;
                    secondI = -1;
                }
                break;

            case STATE_ADVANCE_HEADER:
                // Advance to the beginning of the value
                if (c == '\r') {
                    // Previous header value was null
                    value = "";
                    headers.put(key, value);
                    state = STATE_CR_CAUGHT;
                } else if (c != ' ') {
                    secondI = i;
                    state = STATE_VALUE;
                    break;
                }
                break;

            case STATE_VALUE:
                // Read the value up to the '\r'
                if (c == '\r') {
                    value = header.substring(secondI, i);
                    headers.put(key, value);
                    state = STATE_CR_CAUGHT;
                }
                break;

            case STATE_CR_CAUGHT:
                // Could throw some exceptions here to validate proper header format,
                // but could cause parsing failures for a benign format issue.
                if ((c == '\n') && (lastC == '\r')) {
                    // End of this header.
                    state = STATE_LEADING_WHITE;
                    secondI = -1;
                }
                break;
            }
            // lastC lets STATE_CR_CAUGHT require the LF to follow a CR directly. Other characters
            // after the CR are ignored until a CR LF pair appears.
            lastC = c;
        }
    }

    /**
     * Validates the connection request headers and returns the caller's access level.
     */
    private int validateHeaders(HashMap<String, String> headers) throws AuthenticationException,
            f {
        // Service UUID and device UUID are mandatory and fail with 602 and 603. The service
        // version is optional: it stays -1 when absent and fails with 601 when it is not a short,
        // such as "70000".
        String sid = headers.get(KEY_SERVICE_UUID);
        if (sid == null) {
            throw new ServiceException(602,
                    "Invalid ServiceID in header");
        }

        String uuid = headers.get(KEY_DEVICE_UUID);
        if (uuid == null) {
            throw new ServiceException(603,
                    "Invalid Device UUID in header");
        }

        short version = -1;
        if (headers.containsKey(KEY_SERVICE_VERSION)) {
            try {
                version = Short.valueOf(headers.get(KEY_SERVICE_VERSION));
            } catch (NumberFormatException nfe) {
                throw new ServiceException(601,
                        "Invalid version in header");
            }
        }

        String authToken = headers.get(KEY_DEVICE_TOKEN);
        String authNonce = headers.get(KEY_DEVICE_NONCE);
        String verifiedData = headers.get(KEY_DEVICE_VERIFIED_DATA);
        Logger.logTrace(TAG, "validateHeaders read auth token string:"
                + (authToken == null ? null : "<redacted>") + ":" + authNonce
                + ":" + verifiedData);

        // With no token and a connected ChannelOpener delegate, access comes from the channel.
        // Otherwise the token path runs even with a null token, where checkToken can still succeed
        // through an existing token on a skipAuthToken transport.
        if (StringUtil.isNullOrEmpty(authToken) && hasAuthFeature()) {
            Logger.logTrace(TAG, "validateHeaders getAuthLevelFromTransport:" + uuid + ":" + sid);
            return authenticate(sid, uuid, version);
        } else {
            // On a skipAuthToken transport, the client's channel header replaces the configured
            // channel before the cloud check reads it.
            String channelFromHeader = headers.get(KEY_CHANNEL);
            if (!StringUtil.isNullOrEmpty(channelFromHeader) && skipAuthToken) {
                channel = channelFromHeader;
            }

            Logger.logTrace(TAG, "validateHeaders channel:" + channel + ";delegate:" + wrapped);
            // For cloud traffic over an internal route, first try authenticating
            // with the local device's uuid.
            boolean isForCloud = "cloud".equals(channel);
            // An internal route is a local socket class matched by its class name, a
            // MemoryTransport or a CacheTransport.
            boolean isInternalRoute =
                    wrapped.getClass().getName().equals("com.amazon.cymeren.port.android.transport.TLocalSocket")
                            || (wrapped instanceof MemoryTransport)
                            || (wrapped instanceof CacheTransport);

            if (isInternalRoute && (authToken != null) && isForCloud) {
                Logger.logTrace(TAG,
                        "validateHeaders internal route for cloud, get auth level from token.");
                try {
                    AuthResult result =
                            checkToken(sid, CymeRenUtil.getLocalUuid(), version, authToken,
                                    authNonce, verifiedData);
                    // Only a ZERO result for the local uuid returns early. A non-ZERO result or
                    // any exception falls through to the attempt with the remote uuid.
                    if ((result != null) && (AccessLevel.ZERO.equals(result.result))) {
                        Logger.logTrace(TAG,
                                "validateHeaders internal route for cloud, authentication succeeds with local uuid.");
                        return result.currentHighLevel;
                    }
                } catch (Exception e) {
                    Logger.logDebug(TAG, "Exception when trying to authenticate with local uuid:"
                            + e.getMessage());
                }
                Logger.logTrace(TAG,
                        "validateHeaders internal route for cloud, try authentication with remote uuid.");
            }
            return authenticateWithToken(sid, uuid, version, authToken, authNonce, verifiedData);
        }
    }

    /**
     * Asks the token service on the local device whether this.authToken grants access for the
     * given service, device and version. When the header token and nonce are both present, they
     * replace this.authToken; a non-numeric nonce makes Long.parseLong throw
     * NumberFormatException. When either is missing and the skipAuthToken shortcut does not apply,
     * the current this.authToken is sent as it is, possibly null.
     */
    private AuthResult checkToken(String sid, String uuid, short version, String authToken,
            String authNonce, String verifiedData) throws ServiceException {
        AuthResult authResult = null;
        if ((authToken != null) && (authNonce != null)) {
            Logger.logTrace(TAG, "Parsed token with nonce " + authNonce + " and data <redacted>");
            this.authToken = new AuthToken(authToken, Long.parseLong(authNonce));
            if (!StringUtil.isNullOrEmpty(verifiedData)) {
                this.authToken.setVerifiedData(verifiedData);
            }
        } else if ((this.authToken != null) && skipAuthToken) {
            // No token in the request, but this transport already carries one:
            // report success.
            return new AuthResult(AccessLevel.ZERO, authLevel);
        }

        Description svcDesc = CymeRenUtil.createAuthDescriptor();
        // A fresh connector is made for each check. The finally block disconnects it whether
        // checkToken returns or throws, and connection failures become ServiceException 1000.
        ServiceConnector lookup =
                new ServiceConnector<>(CymeRenUtil.getLocalDevice(false),
                        svcDesc, new TokenServiceClient.ClientFactory());

        try {
            TokenService client = (TokenService) lookup.connectDefault();
            authResult = client.checkToken(this.authToken, sid, uuid, version);
        } catch (h_2 ce) {
            throw new ServiceException(1000, ce);
        } finally {
            lookup.disconnect();
        }

        AccessLevel success = (authResult != null ? authResult.result : null);
        if ((success != null) && (success != AccessLevel.ZERO)) {
            String resultCode =
                    ((authResult != null) ? String.valueOf(authResult.result.getValue())
                            : "null");
            Logger.logDebug(TAG, "Token validation result: " + resultCode);
        }

        return authResult;
    }

    /**
     * States of parseHeaders, in order: skipping spaces before a key, reading a key, skipping to a
     * value, reading a value, and waiting for the LF after a CR.
     */
    private static final int STATE_LEADING_WHITE = 0;

    private static final int STATE_KEY = 1;

    private static final int STATE_ADVANCE_HEADER = 2;

    private static final int STATE_VALUE = 3;

    private static final int STATE_CR_CAUGHT = 4;

    /**
     * Bytes that c() will hold before passing them on; a single larger write bypasses the buffer.
     */
    protected static final int WRITE_BUFFER_SIZE = 1470;

    /**
     * Shared by all instances to draw connection ids.
     */
    private static Random random = new Random();

    protected String serviceId;

    protected String serviceName;

    protected short serviceVersion;

    protected String protocolName;

    /**
     * Protocol cached by getProtocol or set by readConnectionHeaders. It is reset to null wherever
     * protocolName can change.
     */
    protected i_2 protocol;

    protected String deviceUuid;

    protected String deviceName;

    protected String deviceType;

    /**
     * Server-side check called in readConnectionHeaders, where only a 200 result admits the
     * connection. Null skips the check.
     */
    protected Authenticator authenticator;

    /**
     * Receives the delegate at the end of openTransport; null means nothing is handed over.
     */
    protected ConnectionHandler connectionHandler;

    /**
     * Channel name. On a server it can be replaced from the request headers when skipAuthToken is
     * set.
     */
    protected String channel;

    /**
     * True until the status exchange is consumed: a client reads the status in ensureResponseRead,
     * and a server clears the flag after reading the request.
     */
    protected boolean awaitingResponse;

    /**
     * True while a server's status response is still unwritten. sendPendingAccept clears it and
     * restores it if the delegate fails with code 0 or 1.
     */
    protected boolean pendingAccept;

    /**
     * On a client, the headers parsed from the server's response. On a server, the extra headers
     * added through addHeader and sent with the status response; the request headers stay local to
     * readConnectionHeaders.
     */
    protected HashMap<String, String> headers;

    /**
     * Client request text, rebuilt by each writeConnectionHeaders call.
     */
    protected StringBuilder requestBuilder;

    /**
     * Set only after the handshake in openTransport succeeds. h() requires it together with the
     * delegate's own h().
     */
    protected AtomicBoolean opened = new AtomicBoolean();

    /**
     * -1 means no status yet, and sendPendingAccept turns -1 into 200 before writing.
     */
    protected int responseCode;

    /**
     * Access level from validateHeaders. checkToken's skipAuthToken shortcut also returns it, and
     * copyFrom copies it.
     */
    protected int authLevel;

    protected boolean sslEnabled;

    /**
     * Marks a transport whose identity can be filled in later: the constructor token is dropped,
     * copyFrom is allowed, and a server adopts the request's channel and keys.
     */
    protected boolean skipAuthToken;

    protected AuthToken authToken;

    /**
     * Pending outgoing bytes. Only indices below writeBufferLength hold data, and after
     * construction both fields change only under writeLock.
     */
    protected byte[] writeBuffer;

    protected int writeBufferLength;

    private final Object writeLock = new Object();

    /**
     * Id of the associated transport: sent by a client, or taken from the request on a server.
     */
    protected String associatedTransportId;

    protected String connectionId;

    protected String serviceHash;

    protected int connectionVersion;

    protected String connectionMetadata;

    protected String accountHint;

    protected String deviceTypeHint;

    /**
     * Built lazily by getDevice and reused afterwards.
     */
    protected Device device;



    /**
     * Server-side constructor. Identity fields start as null and are filled from the request by
     * readConnectionHeaders. isClient is false and there is no connection handler.
     */
    public HeaderTransport(e delegate, Authenticator authenticator, String channel,
            boolean skipAuth, boolean sslEnabled) {
        this(delegate, null,         // associatedTransportId
                null,                // serviceId
                null,                // serviceName
                (short) -1,          // serviceVersion
                null,                // deviceUuid
                null,                // deviceName
                null,                // deviceType
                null,                // authToken
                false,               // isClient
                authenticator,
                null,                // connectionHandler
                channel,
                null,                // protocolName
                skipAuth,
                sslEnabled,
                null,                // serviceHash
                0,                   // connectionVersion
                null,                // connectionMetadata
                null,                // deviceAccountId
                null                // deviceTypeHint
        );
    }

    /**
     * Client-side constructor. Service id, name and version come from the Description, and
     * isClient is true. skipAuthToken is false, so the token is kept for the request headers, and
     * no authenticator or connection handler is set.
     */
    public HeaderTransport(e delegate, String associatedTransportId,
            Description serviceInfo,
            String deviceUuid, String deviceName, String deviceType,
            AuthToken authToken, String channel, String protocolName,
            boolean sslEnabled, String serviceHash, int connectionVersion,
            String connectionMetadata, String accountHint, String deviceTypeHint) {
        this(delegate, associatedTransportId, serviceInfo.sid, serviceInfo.name,
                serviceInfo.version, deviceUuid, deviceName, deviceType, authToken, true,
                null, null, channel, protocolName, false, sslEnabled, serviceHash,
                connectionVersion, connectionMetadata, accountHint, deviceTypeHint);
    }
    /**
     * Fills the key pair from the channel's view of the delegate, but only when sslEnabled;
     * otherwise it only logs. A missing channel factory throws ServiceException 650, and
     * setPublicKeys rejects an empty or identical pair.
     */
    public void setPublicKeysFromChannel() throws f {

        if(sslEnabled) {
            ChannelFactory channelFactory = PlatformManager.getInstance().getChannel(channel);
            if (null == channelFactory) {
                throw new ServiceException(650,
                        "Unable to create socket factory for channel " + channel);
            }
            ChannelFactory.RouteKey localEndpointRouteKey = channelFactory.
                    resolveEndpoint(wrapped);
            setPublicKeys(localEndpointRouteKey.key, localEndpointRouteKey.value);
        } else {
            Logger.logTrace(TAG,"Transport attempting to set public keys but " +
                    "underlying not marked as SSL: " + this);
        }
    }

    /**
     * Reaches the delegate's a() only after ensureResponseRead, so a client's status is settled
     * first, and a failed status throws here instead.
     */
    @Override
    public int a(byte[] buffer, int offset, int length) throws f {
        ensureResponseRead();
        return wrapped.a(buffer, offset, length);
    }

    /**
     * Reads from the field map, which holds response headers on a client and headers added with
     * addHeader on a server. Returns null before any headers exist.
     */
    public String getHeader(String key) {
        return (headers == null) ? null : headers.get(key);
    }

    /**
     * Returns at once unless h() holds. b() runs first so that a pending accept and any buffered
     * bytes are passed to the delegate. A failure there is logged, and a() is still called on the
     * associated transport and then on the delegate.
     */
    @Override
    public void a() {
        if (!h()) {
            return;
        }

        try {

            b();
        } catch (f e) {
            // Log the error, but continue attempting to close the socket.
            Logger.logInfo(TAG, "Exception when flushing", e);
        } finally {
            if (associatedTransport != null) {
                associatedTransport.a();
            }
            wrapped.a();
        }

            Logger.logWarn(
                    TAG,
                    String
                            .format("Closing connection for Service: %s isClient: %s Connection Id: %s Channel: %s",
                                    serviceId, isClient, connectionId, channel));
    }

    /**
     * Adopts another transport's identity, keys, auth level and connection info, but only when
     * this one has skipAuthToken set; otherwise it only logs. protocol is set to null so that
     * getProtocol rebuilds it from the copied protocolName.
     */
    public void copyFrom(HeaderTransport transport) {
        if (skipAuthToken) {
            serviceId = transport.serviceId;
            serviceName = transport.serviceName;
            deviceUuid = transport.deviceUuid;
            deviceName = transport.deviceName;
            deviceType = transport.deviceType;
            channel = transport.channel;
            authLevel = transport.authLevel;
            protocolName = transport.protocolName;
            authToken = transport.authToken;
            protocol = null;
            localPublicKey = transport.localPublicKey;
            remotePublicKey = transport.remotePublicKey;
            connectionId = transport.connectionId;
            connectionVersion = transport.connectionVersion;
            connectionMetadata = transport.connectionMetadata;
            serviceHash = transport.serviceHash;
            accountHint = transport.accountHint;
            deviceTypeHint = transport.deviceTypeHint;

            // Generate authToken if this feature transport.
            if (isAuthFeature(transport) && authToken == null) {
                Description serviceDescription = null;
                try {
                    try {
                        serviceDescription =
                                CymeRenUtil.lookupDescription(new BaseFault(serviceId,
                                        CymeRenUtil.getLocalDevice(false)));
                    } catch (Exception e) {
                        Logger.logDebug(TAG, "quickDescriptionLookup failed.", e);
                    }

                    if (serviceDescription == null) {
                        Logger.logInfo(TAG,
                                "Skipping authToken. Failed to create Description during writeConnectionHeaders for service "
                                        + serviceId);
                    } else {
                        authToken = TransportManager.getTokenTransport(serviceDescription);
                        Logger.logTrace(TAG,
                                "Set up internal route auth token");
                    }
                } catch (f e) {
                    Logger.logDebug(TAG, "cannot generate auth token for internal route", e);
                }
            }
        } else {
            Logger.logInfo(TAG, "Attempting to change header values incorrectly.");
        }
    }

    /**
     * Rejects null, empty or equal keys with IllegalArgumentException, so ("k1", "k1") fails, and
     * sets both keys together.
     */
    public void setPublicKeys(String localPublicKey, String remotePublicKey) {
        if(StringUtil.isNullOrEmpty(localPublicKey)
                || StringUtil.isNullOrEmpty(remotePublicKey)
                || localPublicKey.equals(remotePublicKey)) {
            throw new IllegalArgumentException("Invalid key when setting public keys");
        }
        this.localPublicKey = localPublicKey;
        this.remotePublicKey = remotePublicKey;
    }

    /**
     * Runs the handshake once. The delegate's i() is called first when its h() is false and
     * skipWrap is not set, and any failure there propagates. The client writes its request; the
     * server reads and validates one, and an AuthenticationException there becomes
     * ServiceException 1005. After opened is set, a client reads the status and opens any
     * associated transport, and the connection handler receives the delegate.
     */
    public void openTransport(boolean skipWrap) throws f {
        if (!wrapped.h() && !skipWrap) {
            try {
                wrapped.i();
            } catch (f e) {
                // The caller know what to do about this...
                throw e;
            }
        }

        // Repeat calls stop here, after the delegate check, so the handshake is never written or
        // read twice.
        if (opened.get()) {
            return;
        }

        // Write the connection headers if this is a client.
        if (isClient) {
            try {
                writeRequest();
            } catch (ServiceException se) {
                throw se;
            } catch (h_2 ce) {
                throw new f(ce);
            }
        } else { // parse the headers if this is a server
            try {
                readConnectionHeaders();
            } catch (AuthenticationException ae) {
                // If there was an authentication error, then throw a
                // service exception of unauthorized.
                throw new ServiceException(1005, ae);
            } catch (ServiceException se) {
                throw se;
            } catch (h_2 ce) {
                throw new f(ce);
            }
        }

        // Set before ensureResponseRead, because that method throws f(1) unless h() is already
        // true.
        opened.set(true);
        if (isClient) {
            ensureResponseRead();
            if (associatedTransport != null) {
                associatedTransport.i();
            }
        }

        // Handle this connection.
        if (connectionHandler != null) {
            connectionHandler.handle(wrapped);
        }
    }

    /**
     * Applies the same gating as a(byte[], int, int): the status exchange must be settled before
     * the delegate's b() is reached.
     */
    @Override
    public int b(byte[] buffer, int offset, int length) throws f {
        ensureResponseRead();
        return wrapped.b(buffer, offset, length);
    }

    /**
     * Sends a pending server accept first, then the buffered bytes, then calls the delegate's b().
     * When the accept could not be written, nothing is passed on.
     */
    @Override
    public void b() throws f {
        if (sendPendingAccept()) {
            flushWriteBuffer();

            wrapped.b();
        }
    }

    /**
     * Chooses the server's status before sendPendingAccept writes it. readConnectionHeaders
     * overwrites this value on both success and rejection.
     */
    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    /**
     * Adds a header to the server's status response. It is sent only if added while pendingAccept
     * is still true. The map is created on first use.
     */
    public void addHeader(String key, String value) {
        if (headers == null) {
            headers = new HashMap<String, String>(1);
        }

        headers.put(key, value);
    }

    /**
     * Buffers outgoing bytes. Writing while not open only logs a warning. If the server accept
     * cannot be sent, the bytes are dropped without error. For example, with 1000 bytes held, a
     * 600-byte write would exceed 1470, so the 1000 are passed on and the 600 are buffered. A
     * 2000-byte write passes on the buffer and then goes straight to the delegate.
     */
    @Override
    public void c(byte[] buf, int off, int len) throws f {
        if (!h()) {
            Logger.logWarn(TAG, "Transport not open, and writing");
        }
        if (!sendPendingAccept()) {
            return;
        }

        synchronized (writeLock) {
            if (len > WRITE_BUFFER_SIZE) {
                // Since this exceeds the amount we'd buffer, 
                // flush first to keep write order correct.
                flushWriteBuffer();

                wrapped.c(buf, off, len);
                return;
            }

            if (writeBufferLength + len > WRITE_BUFFER_SIZE) {
                flushWriteBuffer();
            }

            System.arraycopy(buf, off, writeBuffer, writeBufferLength, len);
            writeBufferLength += len;
        }
    }

    /**
     * Calls the delegate directly, without the handshake checks.
     */
    @Override
    public String f() {
        return wrapped.f();
    }

    @Override
    public boolean h() {
        // return false until we know we're both open.
        return opened.get() && wrapped.h();
    }

    /**
     * Opens with skipWrap false, so a delegate whose h() is false gets i() first.
     */
    @Override
    public void i() throws f {
        openTransport(false);
    }

    /**
     * Writes the server's status response once, ahead of any payload; on a client it only clears
     * the flag. It returns false only when the delegate fails with code 0 or 1, leaving the accept
     * pending so a later flush or write tries again. For example, responseCode 401 with one added
     * header produces "HTTP/1.0 401 Fail", that header line, and an empty line.
     */
    public boolean sendPendingAccept() throws f {
        if (pendingAccept) {
            pendingAccept = false;
            if (!isClient) {
                // -1 means nothing chose a status, and that is taken as success.
                if (responseCode == -1) {
                    responseCode = 200;
                }

                // Write the accept headers to the underlying transport
                StringBuilder response = new StringBuilder(256);

                // HTTP/Version Code Msg
                response.append(HTTP_PREFIX);
                response.append(HTTP_VERSION);
                response.append(' ');
                response.append(responseCode);
                response.append(' ');
                response.append((responseCode == 200) ? RESPONSE_CODE_200
                        : RESPONSE_CODE_OTHER);
                response.append('\r');
                response.append('\n');

                // Now write the additional headers if there are any
                if ((headers != null) && (headers.size() != 0)) {
                    Iterator<Map.Entry<String, String>> itor = headers.entrySet().iterator();
                    while (itor.hasNext()) {
                        Map.Entry<String, String> next = itor.next();

                        response.append(next.getKey());
                        response.append(':');
                        response.append(next.getValue());
                        response.append('\r');
                        response.append('\n');
                    }
                }

                // Need a final CRLF (signifying the end of headers)
                response.append('\r');
                response.append('\n');

                try {
                    // Use WRITE protocol since we're the server and this is a response
                    CymeRenUtil.createWriteProtocol(wrapped).a(response.toString());
                    wrapped.b();
                } catch (f e) {
                    // Codes 0 and 1 leave the accept pending, and the false result tells b() and
                    // c() to pass nothing on.
                    if ((e.a() == 0)
                            || (e.a() == 1)) {
                        // Transport was never given a chance to respond, it got killed
                        // because the connection was closed mid-handshake.
                        Logger.logWarn(
                                TAG,
                                "Unable to write accept message back to client. This is a normal condition if client sent a one-way communcation and dropped the connection.");
                        // The accept was not delivered, so leave it pending.
                        pendingAccept = true;
                        return false;
                    }

                    throw e;
                } catch (h_2 ce) {
                    throw new f(ce);
                }
            }
        }

        return true;
    }

    /**
     * Client half of the handshake: builds the request text, hands it to the protocol object that
     * CymeRenUtil creates for the delegate, then calls the delegate's b().
     */
    protected void writeRequest() throws h_2 {
        writeConnectionHeaders();

        CymeRenUtil.createReadProtocol(wrapped).a(requestBuilder.toString());
        // Flush the initial header stream
        wrapped.b();
    }

    public e getAssociatedTransport() {
        return associatedTransport;
    }

    /**
     * Builds a new protocol object on each call, unlike getProtocol's cached one. Returns null
     * when there is no associated transport.
     */
    public i_2 getAssociatedProtocol() {
        e transport = getAssociatedTransport();
        if (transport == null) {
            return null;
        }
        return protocolFor(transport);
    }

    public String getChannel() {
        return channel;
    }

    /**
     * Lazily wraps this transport rather than the delegate, so protocol traffic passes through the
     * handshake gating and the write buffer.
     */
    public i_2 getProtocol() {
        if (protocol == null) {
            protocol = protocolFor(this);
        }

        return protocol;
    }

    public String getConnectionId() {
        return connectionId;
    }

    /**
     * Integer.valueOf throws NumberFormatException when deviceType is null or not numeric.
     */
    public int getDeviceType() {
        return Integer.valueOf(deviceType);
    }

    /**
     * Builds the device on first use; buildDevice throws while deviceUuid is null.
     */
    public Device getDevice() {
        if (device == null) {
            buildDevice();
        }
        return device;
    }

    public String getLocalPublicKey() {
        return localPublicKey;
    }

    public String getRemotePublicKey() {
        return remotePublicKey;
    }

    /**
     * Forces the client's status read. On the first call a non-200 status throws instead of being
     * returned, and later calls return the stored code.
     */
    public int getResponseCode() throws f {
        ensureResponseRead();
        return responseCode;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getServiceHash() {
        return serviceHash;
    }
    public String getDeviceUuid() {
        return deviceUuid;
    }

    public boolean hasAssociatedTransport() {
        return associatedTransport != null;
    }

    /**
     * Server half of the handshake. Request headers are parsed into a local map, validated and
     * authenticated, then copied into the identity fields. Every rejection first sets a status and
     * calls sendPendingAccept, so the client gets a response before the exception. A 400 goes out
     * for unreadable or incomplete requests and failed Authenticator checks, a 501 for an unknown
     * protocol, and validateAuthResult chooses the codes for token failures.
     */
    protected void readConnectionHeaders() throws AuthenticationException,
            f {
        // Read and parse the incoming message to get service/device details
        HashMap<String, String> headers = new HashMap<String, String>(10);
        String connectRequest = null;

        try {
            // Use READ protocol since we're the server, and this is a request.
            connectRequest = readRequestLine();
            // Successful read
            awaitingResponse = false;
        } catch (HeaderFormatException hfe) {
            // The client receives a 400 status before the failure propagates.
            responseCode = 400;
            sendPendingAccept();
            throw new f(hfe);
        } catch (f te) {
            if (te.a() == 5) {
                // Remote side closed the connection
                throw new ServiceException(699,
                        "Remote side has terminated connection prematurely");
            }
            throw new f(te);
        } catch (h_2 ce) {
            throw new f(ce);
        }

        int i = -1;
        String svcUuid = null, svcName = null, uuid = null, name = null, type = null, channel = null, loc_pub_key = null, rem_pub_key = null, protocolExpression =
                null, remoteSocketInfo = null;
        // Without the POST request line all fields stay null, so the check below rejects the
        // request with 400 and ServiceException 650. A request line with no CRLF after it fails
        // with 604 and sends no response.
        if ((i = connectRequest.indexOf(WL_CONNECT)) != -1) {
            if ((i = connectRequest.indexOf(CRLF, i + WL_CONNECT.length())) == -1) {
                throw new ServiceException(604, "Invalid header format.");
            }
            parseHeaders(headers, i + CRLF.length(), connectRequest);
            // Adopts the client's connection id, or null if the header is absent, so both sides
            // log the same id.
            this.connectionId = headers.get(KEY_CONNECTION_ID);
            Logger.logWarn(
                    TAG,
                    String.format(
                            "Incoming connection from Device: %s to Service: %s  Connection Id: %s Channel: %s",
                            headers.get(KEY_DEVICE_UUID), headers.get(KEY_SERVICE_UUID), connectionId, headers.get(KEY_CHANNEL)));

            // Validate headers first
            authLevel = validateHeaders(headers);

            // These fields are read only after validateHeaders succeeds. Because the
            // required-field check comes afterwards, a request missing name or type is
            // authenticated before it is rejected.
            svcUuid = headers.get(KEY_SERVICE_UUID);
            svcName = headers.get(KEY_SERVICE_NAME);
            name = headers.get(KEY_DEVICE_NAME);
            uuid = headers.get(KEY_DEVICE_UUID);
            type = headers.get(KEY_DEVICE_TYPE);
            channel = headers.get(KEY_CHANNEL);
            loc_pub_key = headers.get(KEY_LOC_PUB_KEY);
            rem_pub_key = headers.get(KEY_REM_PUB_KEY);

            protocolExpression = headers.get(KEY_PROTOCOL);

            remoteSocketInfo = headers.get(KEY_ASSOCIATED_TRANSPORT_ID);
            this.serviceHash = headers.get(KEY_SERVICE_HASH);
            this.connectionMetadata = headers.get(KEY_CONNECTION_METADATA);
            this.accountHint = headers.get(KEY_ACCOUNT_HINT);
            this.deviceTypeHint = headers.get(KEY_DEVICE_TYPE_HINT);
            // A KEY_CONNECTION_VERSION that is not an integer discards the four connection-info
            // fields just taken from the headers, and connectionVersion keeps its earlier value.
            String version = headers.get(KEY_CONNECTION_VERSION);
            if (version != null) {
                try {
                    connectionVersion = Integer.valueOf(version);
                } catch (NumberFormatException e) {
                    Logger.logInfo(TAG, "Could not parse Connection Info Version. " +
                            "Info from this connection will not be used :" + e.getMessage());
                    this.serviceHash = null;
                    this.connectionMetadata = null;
                    this.accountHint = null;
                    this.deviceTypeHint = null;
                }
            }
        }

        // Name and type are required here even though validateHeaders checked only the ids.
        // svcName may still be null.
        if ((svcUuid == null) || (name == null) || (uuid == null) || (type == null)) {
            responseCode = 400;
            sendPendingAccept();
            throw new ServiceException(650, String.format(
                    "Bad request for Connection Id: %s", connectionId));
        } else {
            Logger.logWarn(
                    TAG,
                    "Connection accepted for" + ": sid: " + svcUuid + " UUID: " + uuid
                            + " Device Type: " + type + " Connection Id: " + connectionId
                            + " Channel: " + channel);
        }

        // 200 is the default and the only result that admits the connection.
        int authResult = 200;
        if (authenticator != null) {
            // Authenticate the request
            authResult = authenticator.authenticate(svcUuid, uuid, name, type);
        }


        // An Authenticator rejection is answered with 400 whatever code it returned, and surfaces
        // as f with that code in the message.
        if (authResult != 200) {
            responseCode = 400;
            sendPendingAccept();
            throw new f(String.format(
                    "Request failed: %d for Connection Id: %s", authResult, connectionId));
        }

        responseCode = 200;
        serviceId = svcUuid;
        serviceName = svcName;
        deviceUuid = uuid;
        deviceName = name;
        deviceType = type;
        associatedTransportId = remoteSocketInfo;

        // The server connects the requested associated transport. If TransportManager returns
        // connection info, it is sent back as KEY_ASSOCIATED_TRANSPORT_PORT in the still-pending
        // response, and the client uses it in ensureResponseRead.
        if (remoteSocketInfo != null) {
            TransportManager.TransportHandle handle = TransportManager.getInstance().connectChannel(remoteSocketInfo);
            associatedTransport = handle.transport;

            Logger.logWarn(TAG, "Associated transport requested :"+ remoteSocketInfo +
                    ". Associated transport :" + associatedTransport + ": string :" + handle.connectionInfo);
            if (!StringUtil.isNullOrEmpty(handle.connectionInfo)) {
                addHeader(KEY_ASSOCIATED_TRANSPORT_PORT, handle.connectionInfo);
            }
        }

        // A protocol header replaces protocolName and builds the protocol over this transport
        // right away. A null result is answered with 501 and throws ServiceException 605.
        if (protocolExpression != null) {
            protocolName = protocolExpression;
            protocol = CymeRenUtil.createProtocol(protocolExpression, this);

            if (protocol == null) {
                responseCode = 501;
                sendPendingAccept();
                throw new ServiceException(605, "Unsupported Protocol: "
                        + protocolName);
            }
        }

        // Channel and public keys from the request are adopted only on a skipAuthToken transport,
        // and the keys only as a pair.
        if (skipAuthToken) {
            if (!StringUtil.isNullOrEmpty(channel)) {
                this.channel = channel;
            }
            if (!StringUtil.isNullOrEmpty(loc_pub_key) && !StringUtil.isNullOrEmpty(rem_pub_key)) {
                this.localPublicKey = loc_pub_key;
                this.remotePublicKey = rem_pub_key;
            }
        }
    }

    /**
     * Checks whether the authentication result grants access; otherwise records a metric,
     * sends an error response where applicable, and throws.
     * @param result Authentication result
     * @throws AuthenticationException
     * @throws f
     */
    void validateAuthResult(AuthResult result) throws AuthenticationException, f {
        // A null result throws without writing a status and leaves responseCode unchanged.
        if (result == null) {
            Logger.recordMetric(null, "TOKEN_VALIDATION_RESULT_NULL",
                    Logger.LogHandler.MetricType.COUNTER, 1.0);
            Logger.logDebug(TAG,
                    "checkToken returned null result. Responding back with UNAUTHORIZED failure.");
            throw new AuthenticationException("checkToken returns null result");
        }

        // Only ZERO passes. FIVE, FOUR, THREE and SIX are answered with 401 and EIGHT with 505.
        // Any other non-ZERO value records the metric and throws without writing a status. The
        // metric name ends in the result's numeric value, so a value v gives
        // TOKEN_VALIDATION_RESULT_v.
        int httpResponseCode = 401;
        boolean updateHttpCode = false;
        if (!AccessLevel.ZERO.equals(result.result)) {
            if (AccessLevel.FIVE.equals(result.result)) {
                Logger.logDebug(TAG,
                        "Request used invalid token. Responding back with UNAUTHORIZED failure.");
                updateHttpCode = true;
            } else if (AccessLevel.FOUR.equals(result.result)) {
                Logger.logDebug(
                        TAG,
                        "Request expected local device to have a record, it did not. Responding back with UNAUTHORIZED failure.");
                updateHttpCode = true;
            } else if (AccessLevel.THREE.equals(result.result)) {
                Logger.logDebug(TAG,
                        "Requesting device access level too low. Responding back with UNAUTHORIZED failure.");
                updateHttpCode = true;
            } else if (AccessLevel.SIX.equals(result.result)) {
                Logger.logDebug(TAG,
                        "Requesting device has invalid nonce. Responding back with UNAUTHORIZED failure.");
                updateHttpCode = true;
            } else if (AccessLevel.EIGHT.equals(result.result)) {
                Logger.logDebug(
                        TAG,
                        "Requesting device is not known. Responding back with HTTP_NO_CALLER_DEVICE failure.");
                httpResponseCode = 505;
                updateHttpCode = true;
            }
            Logger.recordMetric(null,
                    "TOKEN_VALIDATION_RESULT_" + result.result.getValue(),
                    Logger.LogHandler.MetricType.COUNTER, 1.0);
            if (updateHttpCode) {
                responseCode = httpResponseCode;
                sendPendingAccept();
            }
            throw new AuthenticationException("Token invalid, error: " + result.result.getValue());
        }
    }

    /**
     * Checks the given transport's delegate, not this one's, so copyFrom can test the source
     * transport.
     */
    private boolean isAuthFeature(HeaderTransport transport) {
        Logger.logTrace(TAG,
                "isAuthenticationFeatureTransport - transport.delegate:" + transport.wrapped);
        return isAuthenticationFeatureTransport(transport.wrapped);
    }

    /**
     * Maps a server status to a ServiceException: 400 gives 650, 501 gives 605, 503 gives 1002,
     * 504 gives 1001, 404 gives 1003, 500 gives 1004, 401 gives 1005 and 505 gives 1008. Any other
     * code, such as 302, gives -1 with a generic message.
     */
    public static ServiceException errorFromCode(int responseCode) {
        int errorCode = -1;
        String errorMsg = "Unknown error returned from server";
        if (responseCode == 400) {
            errorCode = 650;
            errorMsg = "Sever unable to parse connection request";
        } else if (responseCode == 501) {
            errorCode = 605;
            errorMsg = "Server unable to use specified connection protocols";
        } else if (responseCode == 503) {
            errorCode = 1002;
            errorMsg = "Server busy. Doesn't accept new connections";
        } else if (responseCode == 504) {
            errorCode = 1001;
            errorMsg = "WP Core busy. Doesn't accept new connections";
        } else if (responseCode == 404) {
            errorCode = 1003;
            errorMsg = "Remote service can't be found or started.";
        } else if (responseCode == 500) {
            errorCode = 1004;
            errorMsg = "Remote service internal error";
        } else if (responseCode == 401) {
            errorCode = 1005;
            errorMsg = "Remote device authentication error";
        } else if (responseCode == 505) {
            errorCode = 1008;
            errorMsg = "Caller device can't be found on remote device";
        }
        return new ServiceException(errorCode, errorMsg);
    }
}
