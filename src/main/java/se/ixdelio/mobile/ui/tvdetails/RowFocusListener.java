/*
 * Focus listener that reports each focus gain or loss to the ItemAdapter's onFocusChanged,
 * together with the RecyclerView captured at construction and the view whose focus changed.
 */
package se.ixdelio.mobile.ui.tvdetails;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class RowFocusListener implements View.OnFocusChangeListener {

    private final TvShowDetailsFragment.ItemAdapter handler;
    private final RecyclerView list;

    public RowFocusListener(TvShowDetailsFragment.ItemAdapter handler, RecyclerView list) {
        this.handler = handler;
        this.list = list;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        handler.onFocusChanged(list, v, hasFocus);
    }


}
