/*
 * Supplies a device's account pieces: settings storage and an HMAC token store, both returned by
 * the channel-provider getters, plus a display name that falls back to one built from the device
 * label, and a purge of stored authorization records.
 */
package i.a.a.f.account;

import android.content.Context;

import app.core.manager.ChannelProvider;
import app.core.manager.PlatformCoreManager;
import i.a.a.device.DeviceIdGenerator;
import app.util.Logger;
import auth.device.DeviceAuthStorage;
import auth.device.HmacSigner;
import discovery.rpc.Device;
import platform.SettingsStore;
import platform.TokenStore;

public class DeviceAccountManager implements AccountService, ChannelProvider {
    private final String defaultName;
    private final SettingsStore settings;
    private final TokenStore tokenStore;
    private String sessionId = null;
    private String cachedName = null;

    public DeviceAccountManager(Context context, Device self) {
        this.settings = new DeviceAuthStorage(context);
        this.tokenStore = new HmacSigner(context, new HmacSigner.KeyProvider() {
            @Override
            public String getSecret() {
                // The secret is read from the field each time the signer asks, not captured at
                // construction, so the signer gets the current session id, which may be null.
                return DeviceAccountManager.this.getSessionId();
            }
        });
        this.defaultName = DeviceIdGenerator.describeDevice(self.getDetails().label);
    }

    private String getSessionId() {
        return this.sessionId;
    }

    @Override
    public TokenStore getRouter() {
        return this.tokenStore;
    }

    @Override
    public SettingsStore getDescriptor() {
        return this.settings;
    }

    public String getDisplayName() {
        String name = this.cachedName;
        // A null cached name falls back to the label-derived default.
        return name == null ? this.defaultName : name;
    }

    public void removeOtherAuthorizations() {
        // Records above level 1000 are removed, and the returned count is only logged.
        Logger.logWarn("AccountHandler", "Removed " + PlatformCoreManager.peekInstance().getDeviceManager().removeRecordsAboveLevel(1000) + " authorizations with other devices.");
    }
}
