/*
 * Shows an array of episodes as a row of number chips, giving the chip at selectedPosition white
 * text and a palette-colored outline and fill. setEpisodes replaces the array and the selection
 * together and redraws every chip. Tapping a chip passes its position to the index in the shared
 * FilterState; the highlight moves only when setEpisodes is called again.
 */
package se.ixdelio.mobile.ui.adapters;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import dp.ws.popcorntime.R;

import java.util.Locale;

import se.ixdelio.PaletteColor;
import se.ixdelio.model.catalog.SearchResult;
import se.ixdelio.store.filter.FilterState;

public final class EpisodeAdapter extends RecyclerView.Adapter<EpisodeAdapter.EpisodeHolder> {

    private final FilterState filterState;
    private SearchResult[] episodes;
    /**
     * Compared with adapter positions; a value outside 0 to length - 1 highlights no chip.
     */
    private int selectedPosition;

    public EpisodeAdapter(FilterState filterState) {
        this.filterState = filterState;
    }

    @Override
    public int getItemCount() {
        return episodes != null ? episodes.length : 0;
    }

    @Override
    public void onBindViewHolder(EpisodeHolder holder, int position) {
        holder.bind(episodes[position], position);
    }

    @Override
    public EpisodeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EpisodeHolder(parent);
    }

    /**
     * The array is kept by reference; a null array shows an empty list.
     */
    public void setEpisodes(SearchResult[] episodes, int selectedPosition) {
        this.episodes = episodes;
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    /**
     * Inner, not static, so bind can read selectedPosition and onClick can reach filterState.
     */
    final class EpisodeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Position captured at bind time, used by onClick.
         */
        private int position;

        EpisodeHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_episode, parent, false));
            itemView.setOnClickListener(this);
        }

        void bind(SearchResult episode, int position) {
            this.position = position;
            ((AppCompatTextView) itemView).setText(String.format(Locale.ENGLISH, "%d", episode.getTotalResults()));
            if (selectedPosition == position) {
                // Selected episode: white text, accent-colored outline and fill
                ((AppCompatTextView) itemView).setTextColor(Color.WHITE);
                ((GradientDrawable) itemView.getBackground()).setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, itemView.getResources().getDisplayMetrics()), PaletteColor.getColor());
                ((AppCompatTextView) itemView).setSupportBackgroundTintList(ColorStateList.valueOf(PaletteColor.getColor()));
            } else {
                // Alpha 128 of 255 gives half-transparent white, used for both text and outline.
                int lightWhite = androidx.core.graphics.ColorUtils.setAlphaComponent(Color.WHITE, 128);
                ((AppCompatTextView) itemView).setTextColor(lightWhite);
                ((GradientDrawable) itemView.getBackground()).setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, itemView.getResources().getDisplayMetrics()), lightWhite);
                ((AppCompatTextView) itemView).setSupportBackgroundTintList(null);
            }
        }

        @Override
        public void onClick(View v) {
            // Only the filter index changes here; this adapter neither moves the highlight nor
            // redraws.
            filterState.observeRatings().setIndex(position);
        }
    }
}
