package se.ixdelio.viewmodel;

import se.ixdelio.arch.Store;

/**
 * Writes its fixed address into the VpnState passed to accept. VpnPresenter passes it to update.
 */
public final class ServerAddressObserver implements Store.Consumer {
    private final String address;

    public ServerAddressObserver(String address) {
        this.address = address;
    }

	@Override
    public final void accept(Object value) {
        ((VpnState) value).serverAddress = address;
    }
}
