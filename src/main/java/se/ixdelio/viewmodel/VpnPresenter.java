package se.ixdelio.viewmodel;

import se.ixdelio.arch.Store;

/**
 * Stores VpnState, restores the saved server address at creation and saves it again only when it
 * changes.
 */
public final class VpnPresenter extends Store<VpnState> {

    public VpnPresenter(VpnState initialState, ServerAddressHolder holder) {
        super(initialState);

        String persisted = holder.getServerAddress();
        if (null != persisted) {
            update(new ServerAddressObserver(persisted));
        }

        addObserver(new Store.Observer<VpnState>() {

            // Read after the restore above, so the restored address is not written again.
            private String address = get().serverAddress;

            private boolean equal(Object o1, Object o2) {
                // Null-safe equality: two nulls count as equal.
                return null != o1 ? o1.equals(o2) : o1 == o2;
            }

            @Override
            public void onChanged(VpnState state) {
                if (!equal(address, state.serverAddress)) {
                    holder.setServerAddress(address = state.serverAddress);
                }
            }
        }, false);
    }
}
