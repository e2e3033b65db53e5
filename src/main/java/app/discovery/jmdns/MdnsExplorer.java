/*
 * Plugs mDNS discovery into the discovery framework as the "mdns" explorer on the inet transport,
 * handing all network work to a lazily created JmdnsManager. A remote setting decides whether it
 * runs. The constructor reads that setting on a new thread and registers a listener that starts or
 * stops the manager when the value flips. start records the provider and registrar and starts the
 * manager if enabled; suspend and account removal stop it; change and search callbacks are
 * forwarded to the manager's queue.
 */
package app.discovery.jmdns;

import android.content.Context;

import app.discovery.DeviceEventListener;
import app.discovery.DiscoveryListener;
import app.discovery.ServiceChanges;
import app.util.Logger;
import app.util.ThreadUtil;
import app.util.CymeRenUtil;
import discovery.rpc.DeviceService;
import platform.PlatformManager;
import platform.RemoteSettings;

/**
 * An Jmdns explorer.
 */
public class MdnsExplorer implements DiscoveryListener {

    private static final String trueString = Boolean.TRUE.toString();

    private final Context context;
    /**
     * Defaults to true until the remote setting is read, so a start arriving first proceeds as
     * enabled.
     */
    private volatile boolean mdnsEnabled = true;
    private volatile DeviceEventListener descriptionProvider;
    private volatile DeviceService registrar;
    /**
     * Set true by suspend and false by start. While it is true, a remote setting change updates
     * mdnsEnabled but does not start or stop the manager.
     */
    private volatile boolean started;

    private RemoteSettings.SettingListener settingsListener = new RemoteSettings.SettingListener() {
        @Override
        public void onSettingChanged(RemoteSettings.SettingScope scope, String key, String value) {
            boolean newValue = Boolean.parseBoolean(value);
            Logger.logTrace("JmdnsExplorer", "Remote Settings - MDNS Enabled? " + newValue);
            if (newValue != mdnsEnabled) {
                mdnsEnabled = newValue;
                if(!started)
                {
                    applyEnabledState();
                }
            }
        }
    };
    private JmdnsManager explorer;

    public MdnsExplorer(Context context) {
        this.context = context;
        registerSettingsListener();
    }

    private void startExplorer() {
        if (isMdnsEnabled()) {
            getManager().start(descriptionProvider, registrar);
        } else {
            Logger.logTrace("JmdnsExplorer", "JmdnsExplorer is not enabled. Skipping start");
        }
    }

    /**
     * Created on first use with this explorer as its owner; synchronized so concurrent callers
     * share one manager.
     */
    private synchronized JmdnsManager getManager() {
        if (explorer == null) {
            explorer = new JmdnsManager(context, this);
        }
        return explorer;
    }

    /**
     * Starting needs the provider and registrar that start stores, so before start an enable is
     * only logged. A disable stops the manager either way.
     */
    private void applyEnabledState() {
        if (mdnsEnabled) {
            if (descriptionProvider != null && registrar != null) {
                startExplorer();
            } else {
                Logger.logDebug("JmdnsExplorer", "DescriptionProvider and Registrar not initialized. Skipping Explorer start.");
            }
        } else {
            getManager().stop();
        }
    }

    private void registerSettingsListener()
    {
        // The setting is read off the calling thread. The listener passed alongside receives later
        // changes, and the value read here overwrites mdnsEnabled regardless of any change seen
        // before it.
        ThreadUtil.startInNewThread(new Runnable() {

            @Override
            public void run() {
                String value = PlatformManager.peekInstance().getRemoteSettings()
                        .getSettingOrDefault(RemoteSettings.SettingScope.AppLocal, "wlink.mdns.explorer.enabled", trueString, settingsListener);
                // Stores the value the setting held when the listener was registered.
                mdnsEnabled = Boolean.parseBoolean(value);
                Logger.logTrace("JmdnsExplorer", "MDNS Enable value:" + mdnsEnabled);
            }
        });
    }

    @Override
    synchronized public void release() {
        getManager().release();
    }

    @Override
    public void start(DeviceEventListener descriptionProvider, DeviceService registrar, ServiceChanges changes) {
        this.descriptionProvider = descriptionProvider;
        this.registrar = registrar;
        started = false;
        startExplorer();
    }

    @Override
    public void onChanged(ServiceChanges changes, boolean changed) {
        // Submits the snapshot update before the descriptor update, so the account-hint check is
        // queued ahead of the re-registration.
        getManager().onSnapshotChanged(CymeRenUtil.getLocalDevice(true));
        getManager().onDescriptionChanged(CymeRenUtil.createDeviceManagerDescriptor());
    }

    @Override
    synchronized public void onAccountHintChanged(String newAccountHint) {
        if (descriptionProvider != null && registrar != null) {
            startExplorer();
        }
    }

    @Override
    public void suspend(boolean disabling) {
        started = true;
        getManager().stop();
    }

    @Override
    public String getName() {
        return "mdns";
    }

    @Override
    synchronized public void onAccountRemoved(String oldAccountHint) {
        if (isMdnsEnabled()) {
            suspend(false);
        }
    }

    @Override
    public void search(boolean useAccountHint) {
        getManager().search(useAccountHint);
    }

    @Override
    public void onDisabled() {

    }

    @Override
    public String[] getTransports() {
        return new String[] { "inet" };
    }

    @Override
    public void register() {
        // Requires start to have set descriptionProvider first.
        descriptionProvider.onExplorerStarted(this);
    }

    @Override
    public void disable() {
        getManager().onExplorerDisabled();
    }

    @Override
    public boolean isRequired() {
        return false;
    }

    public boolean isMdnsEnabled() {
        return mdnsEnabled;
    }

}
