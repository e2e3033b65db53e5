/*
 * Collects identifying details of the running app and device: a fixed app code and version string,
 * the device id, the OS release, the model and the first install time.
 */
package se.ixdelio.mobile;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;

public final class AppInfo {
    private final Application application;

    public AppInfo(Application application) {
        this.application = application;
    }

    public String getAppCode() {
        return "T4P_AND";
    }

    public String getVersionName() {
        return String.format(Locale.ENGLISH, "%s.%d", "3.6.9", 201);
    }

    public Application getApplication() {
        return application;
    }

    public String getDeviceId() {
        return se.ixdelio.util.DeviceId.getDeviceId(application);
    }

    public String getOsVersion() {
        // No separator is added, so a release of "10" yields "android10".
        return "android" + Build.VERSION.RELEASE;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public long getInstallTime() {
        try {
            PackageManager manager = application.getPackageManager();
            String name = application.getPackageName();
            PackageInfo info = manager.getPackageInfo(name, 0);
            return info.firstInstallTime;
        } catch (PackageManager.NameNotFoundException ignore) {
            // If the package manager cannot find this app's own package, the method falls back to
            // the current time, so callers still get a millisecond timestamp.
            return System.currentTimeMillis();
        }
    }
}
