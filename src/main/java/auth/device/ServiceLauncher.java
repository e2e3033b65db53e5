/*
 * Starts the app described by a ServiceInfo, choosing one of three paths from the inherited
 * customAction and customServiceClass fields. With neither field set it uses the package's default
 * launch intent; with only the service class set it starts that service; otherwise it starts an
 * activity named by customAction. If the package has no default launch intent, nothing is started.
 */
package auth.device;

import android.content.Intent;

import app.sdk.core.platform.ServiceDescription;
import platform.ServiceInfo;
import app.util.Logger;

public class ServiceLauncher extends ServiceDescription
{

    /**
     * @param info service information
     */
    public ServiceLauncher(final ServiceInfo info)
    {
        super(info);
    }

    @Override
    public void launch()
    {
        Intent launch;
        Intent startService;

        // customAction takes precedence: when it is set, the activity path runs even if
        // customServiceClass is also set.
        if ( customAction == null && customServiceClass == null)
        {
            Logger.logWarn("ServiceDescription", "Launching " + packageName + " with default launch intent");
            launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if ( launch == null)
            {
                Logger.logWarn("ServiceDescription", "No launch intent found for " + packageName);
                return;
            }
        }
        else if ( customAction == null)
        {
            Logger.logWarn("ServiceDescription", "Launching " + packageName + " with custom service launch " + customServiceClass);
            startService = new Intent();
            startService.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startService.setClassName(packageName, customServiceClass);
            context.startService(startService);
            return;
        }
        else
        {
            Logger.logWarn("ServiceDescription", "Launching " + packageName + " with custom action launch " + customAction);
            launch = new Intent();
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // customAction is used as a class name inside the package, not as an intent action
            // string.
            launch.setClassName(packageName, customAction);
        }

        context.startActivity(launch);
    }

}
