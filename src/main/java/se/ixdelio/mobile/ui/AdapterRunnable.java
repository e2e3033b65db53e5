package se.ixdelio.mobile.ui;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Deferred task that asks MainTvFragment to restore focus to the saved item for this holder.
 */
public final class AdapterRunnable implements Runnable {

    private final MainTvFragment handler;
    private final RecyclerView.LayoutManager holder;

    public AdapterRunnable(MainTvFragment handler, RecyclerView.LayoutManager holder) {
        this.handler = handler;
        this.holder = holder;
    }

    @Override
    public final void run() {
        handler.focusSavedItem(holder);
    }

}
