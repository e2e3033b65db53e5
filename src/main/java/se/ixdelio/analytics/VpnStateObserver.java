/*
 * Forwards each VpnState the store reports to Session.logVi, which sets vi to "1" when any clients
 * are listed.
 */
package se.ixdelio.analytics;

import se.ixdelio.arch.Store;
import se.ixdelio.viewmodel.VpnState;

public final class VpnStateObserver implements Store.Observer<VpnState> {
    private final Session session;

    public VpnStateObserver(Session session) {
        this.session = session;
    }

    @Override
    public final void onChanged(VpnState value) {
        session.logVi(value);
    }
}
