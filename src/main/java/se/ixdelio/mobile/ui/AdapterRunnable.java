package se.ixdelio.mobile.ui;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Deferred task that asks MainTvFragment to restore focus to the saved item of this layout manager.
 */
public final class AdapterRunnable implements Runnable {

    private final MainTvFragment fragment;
    private final RecyclerView.LayoutManager layoutManager;

    public AdapterRunnable(MainTvFragment fragment, RecyclerView.LayoutManager layoutManager) {
        this.fragment = fragment;
        this.layoutManager = layoutManager;
    }

    @Override
    public final void run() {
        fragment.focusSavedItem(layoutManager);
    }

}
