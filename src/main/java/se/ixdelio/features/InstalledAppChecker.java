/*
 * Checks whether any package named in the remote config's ext section is installed and enabled,
 * and mirrors that into the shared state. refresh compares the fresh result with the state's
 * enabled flag and pushes an update only when the two differ. It does so through the onInstalled
 * and onNotInstalled hooks, which subclasses extend.
 */
package se.ixdelio.features;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import se.ixdelio.viewmodel.StatePresenter;
import se.ixdelio.remoteconfig.ConfigRepository;
import se.ixdelio.remoteconfig.ExtConfig;

public class InstalledAppChecker {

    protected final Context context;
    protected final ConfigRepository config;
    protected final StatePresenter store;

    public InstalledAppChecker(Context context, ConfigRepository config, StatePresenter store) {
        this.context = context;
        this.config = config;
        this.store = store;
    }

    public StatePresenter getState() {
        return store;
    }

    /**
     * A package that is not installed throws NameNotFoundException, which is swallowed, so the
     * result stays false.
     */
    private boolean isPackageEnabled(String packageName) {
        boolean isEnabled = false;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            if (appInfo != null) {
                isEnabled = appInfo.enabled;
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return isEnabled;
    }

    /**
     * A null config or a null package list yields false; otherwise the loop stops at the first
     * enabled package.
     */
    private boolean isAnyPackageEnabled(ExtConfig config) {
        if (config != null && config.packageNames != null) {
            for (String packageName : config.packageNames) {
                if (isPackageEnabled(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the fresh result even when no update fires, e.g. enabled now and already enabled in
     * state means no update and a return of true.
     */
    public boolean refresh() {
        boolean isEnabled = isAnyPackageEnabled(config.get().ext);
        boolean prevEnabled = store.get().enabled;
        if (isEnabled) {
            if (!prevEnabled) {
                onInstalled();
            }
        } else {
            if (prevEnabled) {
                onNotInstalled();
            }
        }
        return isEnabled;
    }

    protected void onInstalled() {
        store.update(EnableFlagsCallback.instance);
    }

    protected void onNotInstalled() {
        store.update(DisableFlagsCallback.instance);
    }

}
