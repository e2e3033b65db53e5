/*
 * Stateless shared store observer that casts each changed value to VpnCheckHolder and passes it to
 * the static onVpnCheck on the application class.
 */
package se.ixdelio.mobile;

import se.ixdelio.arch.Store;
import se.ixdelio.settings.VpnCheckHolder;

public final class ShowEventHandler implements Store.Observer {
    public static final ShowEventHandler INSTANCE = new ShowEventHandler();

    private ShowEventHandler() {
        // do nothing
    }

    @Override
    public final void onChanged(Object value) {
        PopcornApplication.onVpnCheck((VpnCheckHolder) value);
    }
}
