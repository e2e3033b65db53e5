/*
 * Starts a DIAL application on the device and announces the launch. launch builds an activity
 * intent, either the package's default launch intent or an explicit action restricted to the
 * package, and attaches the DIAL parameter. It starts the activity, then broadcasts a separate
 * history intent when the platform's EndpointInfo provides an action.
 */
package cymeren.dial;

import android.content.Intent;

import app.core.api.EndpointInfo;
import app.util.Logger;
import app.util.StringUtil;
import lib.connect.core.platform.ApplicationDescription;
import platform.PlatformManager;
import lib.connect.core.platform.ProtocolRequest;

public class DialApplicationLauncher extends ApplicationDescription {
    
    public DialApplicationLauncher(ProtocolRequest description) {
        super(description);
    }

    @Override
    public void launch() {
        // Launches with no DIAL parameter.
        launch(null);
    }
    
    public void launch(String dialParam) {
        Intent launchIntent, historyIntent = null;
        EndpointInfo endpointInfo = PlatformManager.peekInstance().getService(EndpointInfo.class);
        String historyAction = endpointInfo.getDescription();
        String historyCat =  endpointInfo.getName();
        
        // Without a configured start action, the package's own launch intent is used. A package
        // with none aborts before anything is started or broadcast.
        if(startAction == null) {
            Logger.logWarn("DialApplicationDescription", "Launching " + packageName + " with default launch intent");
            launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if(launchIntent == null) {
                Logger.logWarn("DialApplicationDescription", "No launch intent found for " + packageName);
                return;
            }
        } else {
            Logger.logWarn("DialApplicationDescription", "Launching " + packageName + " with custom action launch " + startAction);
            launchIntent = new Intent(startAction);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntent.setPackage(packageName);
        }
        
        // An empty parameter is left off the launch intent. The history intent below skips only a
        // null one, so an empty string still reaches it.
        if(!StringUtil.isNullOrEmpty(dialParam)) {
            launchIntent.putExtra("com.amazon.extra.DIAL_PARAM", dialParam);
        }
        
        // History is recorded only when EndpointInfo supplies an action, and its name, if present,
        // becomes the intent category.
        if(!StringUtil.isNullOrEmpty(historyAction)) {
            Logger.logWarn("DialApplicationDescription", "Building history intent " + historyAction);
            historyIntent = new Intent(historyAction);
            if(!StringUtil.isNullOrEmpty(historyCat)) {
                historyIntent.addCategory(historyCat);
            }
            historyIntent.putExtra("com.amazon.extra.DIAL_PACKAGE", packageName);
            if(dialParam != null) {
                historyIntent.putExtra("com.amazon.extra.DIAL_PARAM", dialParam);
            }
        }
        
        // The activity starts before the broadcast, so history is sent only after startActivity
        // returns without throwing.
        context.startActivity(launchIntent);
        if(historyIntent != null) {
            Logger.logTrace("DialApplicationDescription", "Broadcasting history intent " + historyAction + " " + historyCat);
            context.sendBroadcast(historyIntent);
        }
    }
}
