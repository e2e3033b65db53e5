/*
 * Base activity that takes over dispatched UpdateView events: the first argument is shown in the
 * update dialog, and a notification-receive event is logged only when the dialog was actually
 * shown. Events for any other class go to the superclass.
 */
package se.ixdelio.mobile.ui;

import se.ixdelio.mobile.AppComponents;
import se.ixdelio.mobile.ComponentProvider;
import se.ixdelio.settings2.update.UpdateView;
import se.ixdelio.store.update.UpdateInfo;

public abstract class UpdateAwareActivity extends BaseLocalizedActivity {

    @Override
    public boolean dispatchEvent(Class<?> cls,Object... args) {
        if (UpdateView.class == cls) {
            // args must hold an UpdateInfo first; if a dialog under this tag is already added, the
            // result is false and nothing is logged.
            boolean success = UpdateDialogFragment.show(getSupportFragmentManager(),"update_dialog",(UpdateInfo) args[0]);
            if (success) {
                ComponentProvider provider = (ComponentProvider) getApplicationContext();
                AppComponents components = provider.getPrimaryComponent();
                provider.getSecondaryComponent().getUpdateEvents().logStNotificationReceive(components.getApiConfig(),components.getExtState(),components.getVpnState());
            }
            return success;
        }
        return super.dispatchEvent(cls,args);
    }
}
