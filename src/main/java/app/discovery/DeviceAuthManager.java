/*
 * Manages the shared secrets this device holds with remote devices, and uses them to issue and
 * verify access tokens built with hmacStrings. On the calling side, createToken reuses a stored
 * DeviceAuthRecord or runs exchangeSecrets, which sends level tokens to the remote's
 * requestAuthorization. On the answering side, authorizeDevice verifies those tokens, takes the
 * highest verified level and returns a fresh secret with a fingerprint. checkToken later
 * recomputes a presented token's hash from the stored secret and consumes its nonce through the
 * NonceManager. Records live in an in-memory map that is loaded from the descriptor database at
 * construction and written back on background threads, so every lookup reads the map, never the
 * database.
 */
package app.discovery;

import org.apache.thrift.TException;
import app.core.manager.ChannelProvider;
import app.core.manager.PlatformCoreManager;
import app.discovery.listener.DeviceDiscoveryListener;
import app.core.errors.ServiceException;
import platform.PlatformManager;
import platform.TokenStore;
import i.a.a.f.account.TokenValidator;
import platform.auth.DeviceAuthRecord;
import discovery.rpc.AccessLevel;
import discovery.rpc.AuthParameters;
import discovery.rpc.AuthResult;
import discovery.rpc.AuthToken;
import discovery.rpc.BaseFault;
import discovery.rpc.Device;
import sdk.device.link.rpc.DiscoveryService;
import sdk.device.link.rpc.DiscoveryServiceClient;
import discovery.rpc.ReturnAuthParameters;
import sdk.device.link.rpc.ServiceRoute;
import app.transport.HeaderTransport;
import app.transport.NumberedTransportException;
import sdk.device.link.transport.TransportException;
import app.transport.WrappedTransportException;
import app.util.AuthenticationChecker;
import app.util.EncryptionUtil;
import app.util.Logger;
import app.util.ServiceConnector;
import app.util.StringUtil;
import app.util.ThreadUtil;
import app.util.CymeRenUtil;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceAuthManager {
    /**
     * Static, so one set of uuids is shared by every instance in the process. createToken adds a
     * uuid while it authorizes that device and removes it in its finally block, and the set also
     * serves as the monitor that waiting threads block on.
     */
    protected static final Set<String> authorizingDevices = new HashSet(4);
    /**
     * Maps a device uuid to its auth record. It is filled by loadRecords and changed only through
     * storeRecord, removeRecord and removeRecordsAboveLevel, and it is a concurrent map so
     * checkToken can read it without a lock.
     */
    protected Map<String, DeviceAuthRecord> records = new ConcurrentHashMap();
    /**
     * Nonce sequences kept per device uuid and a boolean channel flag: exchangeSecrets uses false,
     * authorizeDevice uses true, and createToken uses the record's createdLocally flag.
     */
    private final NonceManager store;
    /**
     * Random secret for internal-route records, generated fresh for each instance rather than read
     * back from the database.
     */
    private final String internalSecret;

    /**
     * Loads persisted records first; when no platform instance exists the map starts empty and
     * every device must exchange secrets again.
     */
    public DeviceAuthManager(NonceManager nonceStore) {
        this.store = nonceStore;
        loadRecords();
        this.internalSecret = generateRandomId();
    }

    /**
     * Caller side of pairing: connects to the device's discovery service, offers one token per
     * level this side can produce, then checks each level token the device returns against the
     * device's own nonce. It returns the stored record only if the fingerprint matches and the
     * highest verified level reaches routePriorityLevel.
     */
    private DeviceAuthRecord exchangeSecrets(Device device, String originalSecret, int routePriorityLevel, boolean manualApprovalOnly) throws TException {
        int highestLevel = 0;
        // Clearing first means rnonce, and the nonce accepted later, start from a fresh sequence
        // for this uuid.
        this.store.clearNonces(device.uuid);
        long rnonce = this.store.nextNonce(device.uuid, false);
        TokenStore router = PlatformCoreManager.peekInstance().getService(ChannelProvider.class).getRouter();
        ServiceConnector connector = null;
        String lus;
        String rus;
        ReturnAuthParameters callParams = null;
        try {
            connector = new ServiceConnector<>(device, DiscoveryServiceInfo.DESCRIPTION, new DiscoveryServiceClient.Factory());
            DiscoveryService discovery = (DiscoveryService) connector.connectDefault();
            Map<String, String> tokens = new HashMap<>(3);
            HeaderTransport transport = connector.getCymeRenTransport();
            lus = transport.getLocalUniqueId();
            rus = transport.getRemoteUniqueId();
            // Both transport ids go into every level token; if either id is empty, or the two are
            // equal, the tokens would not be tied to this one connection, so the exchange stops
            // here.
            if (StringUtil.isNullOrEmpty(lus) || StringUtil.isNullOrEmpty(rus) || lus.equals(rus)) {
                throw new TransportException("Unable to create unique SSL transport");
            }
            // The guest token is always offered, under the key "100", keyed by a fixed byte string
            // and bound to both ids and rnonce.
            String guestToken = EncryptionUtil.hmacStrings(new String[]{lus, rus}, rnonce, "GuestSecret".getBytes("UTF-8"));
            tokens.put(Integer.valueOf(100).toString(), guestToken);
            // Household and account tokens are offered only when the router can create them
            // (non-null), so a device without those credentials offers fewer levels.
            String dt = router.createHouseholdToken(lus, rus, rnonce);
            if (dt != null) {
                tokens.put(Integer.valueOf(1000).toString(), dt);
            }
            String at = router.createAccountToken(lus, rus, rnonce);
            if (at != null) {
                tokens.put(Integer.valueOf(1337).toString(), at);
            }
            if (tokens.size() != 0) {
                AuthParameters authParameters = new AuthParameters(tokens, rnonce);
                authParameters.setUseManualApproval(manualApprovalOnly);
                // The reply carries the remote's level tokens, nonce, secret and fingerprint;
                // authorizeDevice's manual-approval path answers with an empty
                // ReturnAuthParameters whose secret is null.
                callParams = discovery.requestAuthorization(authParameters, CymeRenUtil.getLocalDevice(false));
            }
        } catch (Exception e2) {
            // Every failure in this block, including the TransportException thrown above for bad
            // ids, reaches the caller wrapped in a TException.
            throw new TException(e2);
        } finally {
            // The connection is closed before the reply is examined, so all the checks below are
            // purely local.
            if (connector != null) {
                connector.disconnect();
            }
        }
        // A null secret means the remote granted nothing, for example while it waits for manual
        // approval.
        if (callParams == null || callParams.secret == null) {
            Logger.logTrace("AuthenticationData", "This device did not create shared secret with device: " + CymeRenUtil.describeDeviceLegacy(device));
            throw new TransportException("Not authorized for any private access");
        }
        String dh = callParams.secret;
        long callNonce = callParams.cnonce;
        // The responder's nonce is recorded on the outgoing channel; every returned level token
        // and the fingerprint are computed with this callNonce, not with rnonce.
        this.store.acceptNonce(device.uuid, false, callNonce);
        try {
            // Levels: 100 guest, 1000 household, 1337 account
            for (Map.Entry<String, String> e : callParams.levels.entrySet()) {
                String los = e.getKey();
                String val = e.getValue();
                // Keys are parsed with Integer.valueOf, so a non-numeric key throws
                // NumberFormatException out of this method, while an unknown numeric key is only
                // logged. One mismatching level token aborts the whole exchange with nothing
                // stored. highestLevel keeps the maximum, so verified 100 and 1000 give 1000 in
                // any map order.
                switch (Integer.valueOf(los).intValue()) {
                    case 100:
                        String eguestToken = EncryptionUtil.hmacStrings(new String[]{lus, rus}, callNonce, "GuestSecret".getBytes("UTF-8"));
                        if (tokensEqual(eguestToken, val)) {
                            if (highestLevel < 100) {
                                highestLevel = 100;
                                break;
                            } else {
                                break;
                            }
                        } else {
                            Logger.logInfo("AuthenticationData", "Secrets for Guest level do not match! Possible hack attempt.");
                            throw new TransportException("Illegal returned secret");
                        }
                    case 1000:
                        if (router.verifyHouseholdToken(val, lus, rus, callNonce)) {
                            if (highestLevel < 1000) {
                                highestLevel = 1000;
                                break;
                            } else {
                                break;
                            }
                        } else {
                            Logger.logInfo("AuthenticationData", "Secrets for Household level do not match! Possible hack attempt.");
                            throw new TransportException("Illegal returned secret");
                        }
                    case 1337:
                        if (router.verifyAccountToken(val, lus, rus, callNonce)) {
                            if (highestLevel < 1337) {
                                highestLevel = 1337;
                                break;
                            } else {
                                break;
                            }
                        } else {
                            Logger.logInfo("AuthenticationData", "Secrets for Account level do not match! Possible hack attempt.");
                            throw new TransportException("Illegal returned secret");
                        }
                    default:
                        Logger.logDebug("AuthenticationData", "Unknown account level ignored: " + los);
                        break;
                }
            }
        } catch (UnsupportedEncodingException uee) {
            throw new WrappedTransportException(uee);
        }
        String efp;
        try {
            // Expected fingerprint: hmacStrings over (local uuid, device uuid) keyed by the
            // returned secret dh. authorizeDevice builds its fingerprint over (remote uuid, its
            // own uuid), which is the same pair seen from the other side.
            efp = EncryptionUtil.hmacStrings(new String[]{CymeRenUtil.getLocalUuid(), device.uuid}, callNonce, dh.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException uee) {
            throw new WrappedTransportException(uee);
        }
        if (tokensEqual(efp, callParams.fingerprint)) {
            Logger.logTrace("AuthenticationData", "Assigning shared secrets with device: " + device.uuid);
            DeviceAuthRecord dar = new DeviceAuthRecord(dh, highestLevel, false);
            // The record is stored before the level test, so an insufficient level still leaves a
            // record. Example: highest 1000 against a route needing 1337 stores level 1000 and
            // then throws; the next createToken for that route sees 1000 < 1337 and runs the
            // exchange again.
            storeRecord(device.uuid, dar);
            if (highestLevel < routePriorityLevel) {
                Logger.logTrace("AuthenticationData", "This device does not have high enough auth level with device " + device.uuid);
                Logger.logWarn("AuthenticationData", "Attempted level " + routePriorityLevel + " vs. highest level " + highestLevel);
                throw new TransportException("Not authorized at requested level");
            }
            return dar;
        }
        Logger.logInfo("AuthenticationData", "Invalid fingerprint on secret exchange with device: " + CymeRenUtil.describeDeviceLegacy(device));
        throw new TransportException("Invalid secret exchange");
    }

    /**
     * Builds a token for calling a service on routeDevice. It serialises authorizations per device
     * uuid, reuses the stored secret when its level is high enough and otherwise obtains a new
     * record, then signs the next nonce. forRoot picks the internal record instead of a network
     * exchange.
     */
    private AuthToken createToken(ServiceRoute description, Device routeDevice, boolean manualApprovalOnly, String packageName, boolean forRoot) throws TException {
        // Both unsupported route kinds are rejected before the per-device lock is taken, so they
        // never block other callers.
        if (CymeRenUtil.isVerifiedConnection(description)) {
            Logger.logWarn("AuthenticationData", "Verified connections are not supported in this version, failing authentication.");
            throw new TransportException("Cannot create VALIDATED token in this version.");
        }
        if (CymeRenUtil.isServiceEncrypted(description)) {
            Logger.logWarn("AuthenticationData", "Service level encryption is not supported in this version, failing authentication.");
            throw new TransportException("Cannot create SERVICE_ENCRYPTION token in this version.");
        }
        Integer routePriorityLevel = CymeRenUtil.getPriorityLevel(description);
        // When verifiedData is non-empty, the verified token variant is used and its hash also
        // covers that data.
        String verifiedData = CymeRenUtil.describeDescriptor(description);
        // Only one authorization per device at a time; waits up to 40 seconds for a running one
        synchronized (authorizingDevices) {
            // The flag marks that this thread has already waited. On the next pass the 40-second
            // limit is measured from start, and then the uuid is checked again. A thread that
            // finds the uuid free adds it and leaves the loop holding the claim.
            boolean interrupted = false;
            long start = System.currentTimeMillis();
            do {
                if (interrupted) {
                    if (System.currentTimeMillis() - start > 40000) {
                        throw new TransportException("Timed out waiting for authorize");
                    }
                    interrupted = false;
                }
                if (authorizingDevices.contains(routeDevice.uuid)) {
                    try {
                        // wait releases the monitor, so the thread holding the claim can enter the
                        // finally block below and call notifyAll; an InterruptedException is
                        // treated like any other wake-up.
                        authorizingDevices.wait();
                    } catch (InterruptedException ie) {
                    }
                    interrupted = true;
                } else {
                    authorizingDevices.add(routeDevice.uuid);
                    interrupted = false;
                }
            } while (interrupted);
        }
        // The try starts only after the claim is taken, so the finally block releases a uuid that
        // this call itself added.
        try {
            DeviceAuthRecord dar = this.records.get(routeDevice.uuid);
            String secret = null;
            int accessLevel = 0;
            if (dar != null) {
                secret = dar.secret;
                accessLevel = dar.highestLevel;
            }
            // A new record is needed when none exists, it has no secret, or its level is below the
            // route's, e.g. a stored level of 100 against a route needing 1000.
            if (dar == null || secret == null || accessLevel < routePriorityLevel.intValue()) {
                if (forRoot) {
                    // Internal routes get a locally built record at level 1337 with no network
                    // exchange.
                    dar = createInternalRecord();
                } else {
                    dar = exchangeSecrets(routeDevice, secret, routePriorityLevel.intValue(), manualApprovalOnly);
                }
                Logger.logTrace("AuthenticationData", "Assigning shared secrets with device: " + routeDevice.uuid);
                secret = dar.secret;
            }
            // createdLocally picks the nonce channel: records made by authorizeDevice and internal
            // records use true, and records made by exchangeSecrets use false.
            long nonce = this.store.nextNonce(routeDevice.uuid, dar.createdLocally);
            try {
                // The verified variant needs a TokenValidator service, and that service must allow
                // packageName, which is the appFlags passed to the public methods.
                if (!StringUtil.isNullOrEmpty(verifiedData)) {
                    if (!PlatformManager.peekInstance().hasService(TokenValidator.class)) {
                        throw new TransportException("Amazon Access Level not Supported");
                    }
                    if (!PlatformManager.peekInstance().getService(TokenValidator.class).isAllowed(packageName)) {
                        throw new TransportException("Not an Amazon Signed App: " + packageName);
                    }
                    // The hash covers both uuids, verifiedData and its length as a decimal string,
                    // keyed by the shared secret; checkToken recomputes it with the uuids in
                    // receiver order. For example, 12 characters of verifiedData add the string
                    // "12".
                    String hashedSecret = EncryptionUtil.hmacStrings(new String[]{CymeRenUtil.getLocalUuid(), routeDevice.uuid, verifiedData, Integer.toString(verifiedData.length())}, nonce, secret.getBytes("UTF-8"));
                    AuthToken token = new AuthToken(hashedSecret, nonce);
                    token.setVerifiedData(verifiedData);
                    return token;
                }
                // The plain variant hashes only the two uuids with the nonce.
                String hashedSecret2 = EncryptionUtil.hmacStrings(new String[]{CymeRenUtil.getLocalUuid(), routeDevice.uuid}, nonce, secret.getBytes("UTF-8"));
                return new AuthToken(hashedSecret2, nonce);
            } catch (UnsupportedEncodingException uee) {
                throw new WrappedTransportException(uee);
            }
        } finally {
            // Releases the claim and wakes every waiter; each one rechecks the set, so only one of
            // them gets the uuid next.
            synchronized (authorizingDevices) {
                if (!authorizingDevices.remove(routeDevice.uuid)) {
                    Logger.logInfo("AuthenticationData", "Synchronization error in authenticate device!");
                }
                authorizingDevices.notifyAll();
            }
        }
    }

    /**
     * Puts the record in the map at once and persists it on a new thread, so the method returns
     * before the database write. Any previous value other than this exact instance, including
     * null, makes the code run replaceRecord and return true; writeRecord runs only when the same
     * instance was already mapped. A failed write is only logged.
     */
    private boolean storeRecord(final String uuid, final DeviceAuthRecord record) {
        boolean isAdded = this.records.put(uuid, record) != record;
        Runnable toRun = isAdded ? new Runnable() {
            @Override
            public void run() {
                ChannelProvider md = PlatformCoreManager.peekInstance().getService(ChannelProvider.class);
                if (!md.getDescriptor().replaceRecord(uuid, record)) {
                    Logger.logTrace("AuthenticationData", "Error trying to replace DeviceAuthenticationRecord in db for " + uuid);
                }
            }
        } : new Runnable() {
            @Override
            public void run() {
                ChannelProvider md = PlatformCoreManager.peekInstance().getService(ChannelProvider.class);
                if (!md.getDescriptor().writeRecord(uuid, record)) {
                    Logger.logTrace("AuthenticationData", "Error trying to write DeviceAuthenticationRecord to db for " + uuid);
                }
            }
        };
        ThreadUtil.startInNewThread(toRun);
        return isAdded;
    }

    /**
     * Takes 16 bytes from the shared secureRandom and base64-encodes them; this is used for every
     * new secret and for internalSecret.
     */
    private String generateRandomId() {
        byte[] rand = new byte[16];
        EncryptionUtil.secureRandom.nextBytes(rand);
        return EncryptionUtil.base64Encode(rand);
    }

    /**
     * Splits on commas, then splits each tag at its first char 58. Tags with no separator, or with
     * it at index 0, are dropped, and a repeated key keeps its last value. The TreeMap makes
     * checkToken visit the keys in sorted order.
     */
    private Map<String, String> parseTags(String verifiedData) {
        String[] tags = verifiedData.split(",");
        Map<String, String> params = new TreeMap<>();
        for (String tag : tags) {
            int idx = tag.indexOf(58);
            if (idx > 0) {
                params.put(tag.substring(0, idx), tag.substring(idx + 1));
            }
        }
        return params;
    }

    /**
     * Keyed by the local device uuid, at level 1337, with createdLocally true; it is stored like
     * any other record, so it is also written to the database.
     */
    private DeviceAuthRecord createInternalRecord() {
        Device localDevice = CymeRenUtil.getLocalDevice(false);
        Logger.logTrace("AuthenticationData", "getDeviceRecordForInternalRoute: " + localDevice.uuid);
        DeviceAuthRecord dar = new DeviceAuthRecord(this.internalSecret, 1337, true);
        storeRecord(localDevice.uuid, dar);
        return dar;
    }

    /**
     * Clears the nonces even when no record was mapped; the database delete runs only when a
     * record was removed.
     */
    private boolean removeRecord(String uuid) {
        boolean removed = this.records.remove(uuid) != null;
        if (removed) {
            deleteStoredRecord(uuid);
        }
        this.store.clearNonces(uuid);
        return removed;
    }

    /**
     * When no platform instance exists the map stays empty; otherwise every stored record is
     * copied into it.
     */
    private void loadRecords() {
        PlatformManager pm = PlatformCoreManager.peekInstance();
        if (pm != null) {
            Map<String, DeviceAuthRecord> devices = pm.getService(ChannelProvider.class).getDescriptor().readRecords();
            Logger.logTrace("AuthenticationData", "Loading " + devices.size() + " device authentication records from disk");
            this.records.putAll(devices);
            return;
        }
        Logger.logDebug("AuthenticationData", "No platform, cannot read a database.");
    }

    /**
     * Deletes on a new thread; a failure is only logged and the map is not restored.
     */
    private void deleteStoredRecord(final String uuid) {
        Runnable toRun = new Runnable() {
            @Override
            public void run() {
                ChannelProvider md = PlatformCoreManager.peekInstance().getService(ChannelProvider.class);
                if (!md.getDescriptor().deleteRecord(uuid)) {
                    Logger.logTrace("AuthenticationData", "Error trying to remove DeviceAuthenticationRecord in db for " + uuid);
                }
            }
        };
        ThreadUtil.startInNewThread(toRun);
    }

    /**
     * Removes records whose level is at or above priorityLevel: 1000 removes records at 1000 and
     * 1337 and keeps those at 100 and 0. Each removal also deletes the stored copy and clears the
     * nonces; the count of removed records is returned.
     */
    public int removeRecordsAboveLevel(int priorityLevel) {
        Iterator<Map.Entry<String, DeviceAuthRecord>> entries = this.records.entrySet().iterator();
        int numDeleted = 0;
        while (entries.hasNext()) {
            Map.Entry<String, DeviceAuthRecord> next = entries.next();
            DeviceAuthRecord dar = next.getValue();
            if (dar.highestLevel >= priorityLevel) {
                String uuid = next.getKey();
                deleteStoredRecord(uuid);
                this.store.clearNonces(uuid);
                entries.remove();
                numDeleted++;
            }
        }
        return numDeleted;
    }

    /**
     * Answering side of exchangeSecrets. It checks each level token the remote offers against the
     * remote's cnonce, answers each verified level with a token on this side's fresh nonce, and
     * returns a new secret with its fingerprint. When nothing verifies, the outcome depends on
     * manual approval and the discovery listener.
     */
    public ReturnAuthParameters authorizeDevice(AuthParameters parameters, Device remote, long timeSinceUnverified, HeaderTransport transport) {
        TokenStore ts;
        DeviceDiscoveryListener dl;
        Logger.logTrace("AuthenticationData", "Authorization request from  :" + CymeRenUtil.describeDeviceLegacy(remote) + ": channel :" + transport.getChannel());
        DeviceAuthRecord dar = this.records.get(remote.uuid);
        boolean updateRecord = false;
        // Any earlier record and its nonces are dropped first, so a failed or empty request leaves
        // the remote with no record.
        if (dar != null) {
            Logger.logInfo("AuthenticationData", "Already Authenticated with that device! (removing old record)");
            removeRecord(remote.uuid);
        }
        // The router is fetched only when levels are offered; with no levels the loop below never
        // runs, so ts is never used while null.
        if (parameters.levels.size() == 0) {
            ts = null;
        } else {
            ChannelProvider md2 = PlatformCoreManager.peekInstance().getService(ChannelProvider.class);
            ts = md2.getRouter();
        }
        // This reply nonce goes back to the caller, which uses it as callNonce.
        long nonce = this.store.nextNonce(remote.uuid, true);
        String lus = transport.getLocalUniqueId();
        String rus = transport.getRemoteUniqueId();
        if (StringUtil.isNullOrEmpty(lus) || StringUtil.isNullOrEmpty(rus) || lus.equals(rus)) {
            throw new TransportException("Unable to create unique SSL transport");
        }
        Map<String, String> tokens = new HashMap<>(parameters.levels.size());
        long callNonce = parameters.cnonce;
        // The caller's nonce is accepted on the incoming channel before its tokens are checked.
        this.store.acceptNonce(remote.uuid, true, callNonce);
        Integer highestLevel = 0;
        if (!PlatformManager.peekInstance().hasService(DeviceDiscoveryListener.class)) {
            dl = null;
        } else {
            DeviceDiscoveryListener dl2 = PlatformManager.peekInstance().getService(DeviceDiscoveryListener.class);
            dl = dl2;
        }
        // Levels: 100 guest, 1000 household, 1337 account
        for (Map.Entry<String, String> e : parameters.levels.entrySet()) {
            String los = e.getKey();
            String val = e.getValue();
            // Mismatched tokens are skipped here rather than thrown as in exchangeSecrets; a
            // non-numeric key still throws NumberFormatException.
            switch (Integer.valueOf(los).intValue()) {
                case 100:
                    // The guest level is honoured only when a listener exists and asks to verify
                    // the channel or the device; otherwise the entry is ignored. The ids go in
                    // (rus, lus) order, the reverse of exchangeSecrets, so if this side's local id
                    // is the caller's remote id, both sides hash the same pair.
                    if (dl != null && (dl.shouldVerifyChannel(transport.getChannel(), remote) || dl.shouldVerifyDevice(remote))) {
                        try {
                            String eguestToken = EncryptionUtil.hmacStrings(new String[]{rus, lus}, callNonce, "GuestSecret".getBytes("UTF-8"));
                            if (!tokensEqual(eguestToken, val)) {
                                break;
                            } else {
                                String reguestToken = EncryptionUtil.hmacStrings(new String[]{rus, lus}, nonce, "GuestSecret".getBytes("UTF-8"));
                                tokens.put(e.getKey(), reguestToken);
                                updateRecord = true;
                                if (highestLevel.compareTo(100) >= 0) {
                                    break;
                                } else {
                                    highestLevel = 100;
                                    break;
                                }
                            }
                        } catch (UnsupportedEncodingException uee) {
                            throw new WrappedTransportException(uee);
                        }
                    }
                    break;
                case 1000:
                    try {
                        // A household token is answered with one created on this side's nonce; a
                        // router TException becomes a TransportException.
                        if (ts.verifyHouseholdToken(val, rus, lus, callNonce)) {
                            tokens.put(e.getKey(), ts.createHouseholdToken(rus, lus, nonce));
                            updateRecord = true;
                            if (highestLevel.compareTo(1000) >= 0) {
                                break;
                            } else {
                                highestLevel = 1000;
                                break;
                            }
                        } else {
                            break;
                        }
                    } catch (TException ce) {
                        throw new TransportException(ce);
                    }
                case 1337:
                    try {
                        if (ts.verifyAccountToken(val, rus, lus, callNonce)) {
                            String at = ts.createAccountToken(rus, lus, nonce);
                            // A null account token after successful verification becomes a
                            // TException, which the catch just below rethrows as a
                            // TransportException.
                            if (at == null) {
                                throw new TException("Amazon Account became null after validating keys similar");
                            }
                            tokens.put(e.getKey(), at);
                            updateRecord = true;
                            if (highestLevel.compareTo(1337) >= 0) {
                                break;
                            } else {
                                highestLevel = 1337;
                                break;
                            }
                        } else {
                            break;
                        }
                    } catch (TException ce2) {
                        throw new TransportException(ce2);
                    }
                default:
                    Logger.logDebug("AuthenticationData", "Unknown account level ignored: " + los);
                    break;
            }
        }
        // At least one level verified: a new secret is stored with createdLocally true and
        // returned with a fingerprint over (remote uuid, local uuid) keyed by that secret, which
        // exchangeSecrets checks.
        if (updateRecord) {
            String secret = generateRandomId();
            DeviceAuthRecord dar2 = new DeviceAuthRecord(secret, highestLevel.intValue(), true);
            storeRecord(remote.uuid, dar2);
            try {
                return new ReturnAuthParameters(tokens, nonce, secret, EncryptionUtil.hmacStrings(new String[]{remote.uuid, CymeRenUtil.getLocalUuid()}, nonce, secret.getBytes("UTF-8")));
            } catch (UnsupportedEncodingException uee2) {
                throw new WrappedTransportException(uee2);
            }
        }
        // Nothing verified and manual approval not requested: a secret is still issued, but
        // highestLevel is 0 here, so the record meets only routes needing level 0 or less.
        if (!parameters.isUseManualApprovalSet() || !parameters.getUseManualApproval()) {
            String secret2 = generateRandomId();
            DeviceAuthRecord dar3 = new DeviceAuthRecord(secret2, highestLevel.intValue(), true);
            storeRecord(remote.uuid, dar3);
            try {
                return new ReturnAuthParameters(tokens, nonce, secret2, EncryptionUtil.hmacStrings(new String[]{remote.uuid, CymeRenUtil.getLocalUuid()}, nonce, secret2.getBytes("UTF-8")));
            } catch (UnsupportedEncodingException uee3) {
                throw new WrappedTransportException(uee3);
            }
        }
        // Manual approval requested: the listener is told the device is lost. When
        // timeSinceUnverified is positive and the listener agrees, the call runs once more with 0,
        // which cannot trigger another retry.
        if (dl != null) {
            dl.onDeviceLost(remote);
            Logger.logTrace("AuthenticationData", "No authorization found, waiting for manual acceptance");
            boolean retry = timeSinceUnverified > 0 && dl.shouldVerifyDeviceAfter(remote, timeSinceUnverified);
            if (retry) {
                return authorizeDevice(parameters, remote, 0L, transport);
            }
        }
        // The empty reply has a null secret, which exchangeSecrets treats as not authorized.
        return new ReturnAuthParameters();
    }

    /**
     * Verifies a token a remote presented for serviceName, in this order: description check,
     * record lookup, level, verified-data tags, hash, signed-app agreement, then nonce. A token
     * rejected earlier therefore never consumes its nonce.
     */
    public AuthResult checkToken(AuthToken accessToken, String serviceName, String remoteUuid, int hash) throws ServiceException, WrappedTransportException {
        ServiceRoute description = CymeRenUtil.lookupDescription(new BaseFault(serviceName, CymeRenUtil.getLocalDevice(false)));
        AuthResult result = AuthenticationChecker.checkServiceDescription(description, hash);
        // A non-null result from AuthenticationChecker decides the call without any record lookup.
        if (result != null) {
            return result;
        }
        DeviceAuthRecord dar = this.records.get(remoteUuid);
        if (dar == null) {
            Logger.logTrace("AuthenticationData", "Can't find auth record for uuid=" + remoteUuid);
            return new AuthResult(AccessLevel.NOT_AUTHENTICATED, 0);
        }
        Logger.logTrace("AuthenticationData", "Found record for uuid=" + remoteUuid + ", createdLocally=" + dar.createdLocally);
        String secret = dar.secret;
        int highestLevel = dar.highestLevel;
        Logger.logTrace("AuthenticationData", "checkToken: " + highestLevel);
        if (secret == null) {
            return new AuthResult(AccessLevel.NOT_AUTHENTICATED, 0);
        }
        // A level that is too low returns ACCESS_DENIED carrying the actual level, e.g. a record
        // at 1000 against a route needing 1337 returns 1000.
        if (highestLevel < CymeRenUtil.getPriorityLevel(description).intValue()) {
            Logger.logWarn("AuthenticationData", "Current access level " + highestLevel + " less than requested level " + CymeRenUtil.getPriorityLevel(description));
            return new AuthResult(AccessLevel.ACCESS_DENIED, highestLevel);
        }
        boolean foundAppDevice = false;
        String verifiedData = "";
        try {
            if (accessToken.hasVerifiedData() && !StringUtil.isNullOrEmpty(accessToken.getVerifiedData())) {
                verifiedData = accessToken.getVerifiedData();
                Map<String, String> params = parseTags(verifiedData);
                // Tags are visited in sorted key order and the first failing tag returns at once;
                // unknown tags without the "req-" prefix are ignored.
                Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> e = it.next();
                    String key = e.getKey();
                    if ("sid".equals(key)) {
                        if (!description.sid.equals(e.getValue())) {
                            Logger.logInfo("AuthenticationData", "Requested SID does not match the fingerprinted SID!");
                            return new AuthResult(AccessLevel.ACCESS_DENIED, 0);
                        }
                    } else if ("aa".equals(key)) {
                        PlatformCoreManager md = PlatformCoreManager.peekInstance();
                        if (!md.hasService(TokenValidator.class)) {
                            return new AuthResult(AccessLevel.ACCESS_DENIED, 0);
                        }
                        String callerIdentity = null;
                        try {
                            // The package comes from the local service description; a TException
                            // leaves it null, and null is denied just below.
                            callerIdentity = md.getRegistrar().resolvePackageName(description.getPackageName());
                        } catch (TException ce) {
                            Logger.logInfo("AuthenticationData", "Can't get package name, message=" + ce.getMessage());
                        }
                        if (callerIdentity == null || !md.getService(TokenValidator.class).isAllowed(callerIdentity)) {
                            Logger.logInfo("AuthenticationData", "Unable to prove package is an Amazon signed app: " + callerIdentity);
                            return new AuthResult(AccessLevel.ACCESS_DENIED, 0);
                        }
                        foundAppDevice = true;
                    } else if ("ss".equals(key)) {
                        Logger.logInfo("AuthenticationData", "Service Signing unsupported in this version, failing authentication.");
                        return new AuthResult(AccessLevel.ACCESS_DENIED, 0);
                    } else if (key.startsWith("req-")) {
                        Logger.logInfo("AuthenticationData", "Unknown required tag in verified data, failing authentication.");
                        return new AuthResult(AccessLevel.ACCESS_DENIED, 0);
                    } else {
                        Logger.logInfo("AuthenticationData", "Unknown tag in verified header data, ignoring the data");
                    }
                }
                // Same inputs as createToken's verified variant, with the uuids in receiver order;
                // verifiedData is used exactly as the caller sent it.
                String hashedSecret = EncryptionUtil.hmacStrings(new String[]{remoteUuid, CymeRenUtil.getLocalUuid(), verifiedData, Integer.toString(verifiedData.length())}, accessToken.nonce, secret.getBytes("UTF-8"));
                if (!tokensEqual(hashedSecret, accessToken.hashedSecret)) {
                    // A mismatch deletes the remote's record and nonces, so its next call must run
                    // a new secret exchange.
                    removeDevice(remoteUuid);
                    Logger.logInfo("AuthenticationData", "Hashed secrets do not match for validated data, rejecting token! (data)" + verifiedData + Integer.toString(verifiedData.length()));
                    return new AuthResult(AccessLevel.INVALID_HASH, 0);
                }
            } else {
                String hashedSecret2 = EncryptionUtil.hmacStrings(new String[]{remoteUuid, CymeRenUtil.getLocalUuid()}, accessToken.nonce, secret.getBytes("UTF-8"));
                if (!tokensEqual(hashedSecret2, accessToken.hashedSecret)) {
                    removeDevice(remoteUuid);
                    Logger.logInfo("AuthenticationData", "Hashed secrets do not match, rejecting token!");
                    return new AuthResult(AccessLevel.INVALID_HASH, 0);
                }
            }
            // Both sides must agree: a token carrying an allowed "aa" tag is accepted only for a
            // signed-app service, and a signed-app service accepts only such tokens.
            boolean localFoundAppDevice = CymeRenUtil.isSignedAppService(description);
            if (localFoundAppDevice != foundAppDevice) {
                Logger.logInfo("AuthenticationData", "Expected both local (" + localFoundAppDevice + ") and remote (" + foundAppDevice + ") service to be an Amazon Signed App, failing authentication.");
                return new AuthResult(AccessLevel.ACCESS_DENIED, 0);
            }
            try {
                boolean isLocal = dar.createdLocally;
                // Channel flag: for a remote uuid, the record's createdLocally; for the local
                // uuid, its inverse, since createToken issues internal tokens with nextNonce(uuid,
                // true). A NumberedTransportException from acceptNonce yields INVALID_NONCE.
                this.store.acceptNonce(remoteUuid, CymeRenUtil.isLocalUuid(remoteUuid) ? isLocal ? false : true : isLocal, accessToken.nonce);
                return new AuthResult(AccessLevel.AUTHORIZED, highestLevel);
            } catch (NumberedTransportException e2) {
                Logger.logInfo("AuthenticationData", "Invalid Nonce", e2);
                return new AuthResult(AccessLevel.INVALID_NONCE, 0);
            }
        } catch (UnsupportedEncodingException e3) {
            throw new WrappedTransportException(e3);
        }
    }

    /**
     * Caller-side entry point; appFlags is the package name that TokenValidator checks when the
     * route has verified data.
     */
    public AuthToken createTokenForDevice(ServiceRoute description, Device remote, boolean manualOnly, String appFlags) throws TException {
        return createToken(description, remote, manualOnly, appFlags, false);
    }

    /**
     * Token for a local service route; a missing or too-low record is replaced by the internal
     * record without any network exchange.
     */
    public AuthToken createInternalToken(ServiceRoute description, String appFlags) throws TException {
        Logger.logTrace("AuthenticationData", "getTokenForInternalRoute:" + description + ":" + appFlags);
        return createToken(description, CymeRenUtil.getLocalDevice(false), false, appFlags, true);
    }

    /**
     * Returns a copy mapping each uuid to its highest level; later changes to the records do not
     * show up in it.
     */
    public Map<String, Integer> getAccessLevels() {
        Map<String, Integer> levels;
        synchronized (this) {
            levels = new HashMap<>(this.records.size());
            for (Map.Entry<String, DeviceAuthRecord> e : this.records.entrySet()) {
                levels.put(e.getKey(), e.getValue().highestLevel);
            }
        }
        return levels;
    }

    /**
     * Also called by checkToken on a hash mismatch, which forces a new exchange.
     */
    public boolean removeDevice(String uuid) {
        return removeRecord(uuid);
    }

    // Compares in constant time, so the time taken does not tell how much of a token matches.
    private static boolean tokensEqual(String expected, String given) {
        // Returns false when either token is null, so a missing fingerprint or level value fails
        // the match instead of throwing.
        return expected != null && given != null
                && MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8), given.getBytes(StandardCharsets.UTF_8));
    }
}
