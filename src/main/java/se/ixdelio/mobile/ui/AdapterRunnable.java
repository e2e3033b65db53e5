package se.ixdelio.mobile.ui;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Deferred task that asks MainTvFragment to restore focus to the saved item for this holder.
 */
public final class AdapterRunnable implements Runnable {

    private final MainTvFragment handler;
    private final RecyclerView.o_2 holder;

    public AdapterRunnable(MainTvFragment handler, RecyclerView.o_2 holder) {
        this.handler = handler;
        this.holder = holder;
    }

    @Override
    public final void run() {
        handler.focusSavedItem(holder);
    }

}
