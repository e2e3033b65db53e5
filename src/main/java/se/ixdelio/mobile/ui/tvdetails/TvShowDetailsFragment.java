/*
 * Extends the TV details screen for a show with two horizontal text lists, one of seasons and one
 * of episodes, both driven by the presenter's selectable arrays. When the presenter reports loaded
 * seasons or episodes, each list refreshes and scrolls to the chosen index, or hides when empty.
 * The episode callback also fills the overview and duration text. ItemAdapter keeps its own
 * highlight index apart from the array's chosen index, for D-pad use. Left and right move the
 * highlight, a confirm key clicks it, and the click writes the position back into the shared
 * array. Watch and download wrap an episode's size in a CacheEntry and pass it to playTorrent with
 * a follow-up task.
 */
package se.ixdelio.mobile.ui.tvdetails;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dp.ws.popcorntime.R;

import java.util.Locale;

import se.ixdelio.model.CacheEntry;
import se.ixdelio.model.catalog.Episode;
import se.ixdelio.model.catalog.EpisodeGroup;
import se.ixdelio.model.catalog.SearchResult;
import se.ixdelio.model.catalog.ShowCategory;
import se.ixdelio.store.ObservableSelectableArray;
import se.ixdelio.store.SelectableArray;

public final class TvShowDetailsFragment extends TvDetailsFragment<ShowCategory> {

    private RecyclerView seasonList;
    private RecyclerView episodeList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_tv_details_tvshow, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        playButton.setOnClickListener(new ListClickListener(this));

        seasonList = view.findViewById(R.id.seasons);
        episodeList = view.findViewById(R.id.episodes);

        // Both adapters hold the presenter's arrays themselves, so a row click sets the index the
        // presenter reads.
        seasonList.setAdapter(new SeasonAdapter(presenter.getSeasons()));
        episodeList.setAdapter(new EpisodeAdapter(presenter.getEpisodes()));

        overviewView.setLines(4);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        seasonList.setAdapter(null);
    }

    public void onWatchClick(View v) {
        // With no selected episode the watch click does nothing.
        Episode entry = presenter.getTorrents().getSelected();
        if (entry != null) playTorrent(new CacheEntry("watch", true, entry.getSizeBytes()), new ApplyRowTask(this, entry));
    }

    public void onDownloadClick(Episode entry, View v) {
        playTorrent(new CacheEntry("download", true, entry.getSizeBytes()), new RemoveRowTask(this, entry));
    }

    @Override
    protected void onEpisodesLoaded(SelectableArray<SearchResult> array) {
        super.onEpisodesLoaded(array);

        showDetails(presenter.getCategory().getSelected(), presenter.getSeasons().getSelected(), array.getSelected());

        // A null or empty episode array hides both the episode list and the overview.
        if (array.getItems() != null && array.getItems().length > 0) {
            episodeList.setVisibility(View.VISIBLE);
            ((ItemAdapter) episodeList.getAdapter()).refresh();
            // Scrolls to the array's chosen index so the current episode is in view after a
            // reload.
            episodeList.getLayoutManager().scrollToPosition(array.getIndex());

            // Builds HTML: the query in big bold, then ".<br>" and the sort order only when it is
            // not empty. For example, "Pilot" and "Intro" give
            // "<big><b>Pilot</b></big>.<br>Intro".
            StringBuilder info = new StringBuilder("<big><b>" + array.getSelected().getQuery() + "</b></big>");
            if (!TextUtils.isEmpty(array.getSelected().getSortOrder())) {
                info.append(".<br>");
                info.append(array.getSelected().getSortOrder());
            }

            // The page number is shown with an "m" suffix, so 42 reads "42m".
            durationView.setText(String.format(Locale.ENGLISH, "%dm", array.getSelected().getPageNumber()));
            overviewView.setText(Html.fromHtml(info.toString()));
            overviewView.setVisibility(View.VISIBLE);
        } else {
            episodeList.setVisibility(View.GONE);
            overviewView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onGenresLoaded(SelectableArray<EpisodeGroup> array) {
        super.onGenresLoaded(array);

        // Same handling as the episode list: shown, refreshed and scrolled when it has items,
        // hidden otherwise.
        if (array.getItems() != null && array.getItems().length > 0) {
            seasonList.setVisibility(View.VISIBLE);
            ((ItemAdapter) seasonList.getAdapter()).refresh();
            seasonList.getLayoutManager().scrollToPosition(array.getIndex());
        } else {
            seasonList.setVisibility(View.GONE);
        }
    }

    @Override
    protected void buildDownloadInfo(Episode selected) {
        super.buildDownloadInfo(selected);

        // The listener is rebuilt each time the info is built, so it is bound to the episode
        // selected at that moment.
        downloadButton.setOnClickListener(new EntryActionClickListener(this, selected));
    }

    public void playShow(Episode episode) {
        startPlayback(episode);
    }

    public void downloadShow(Episode episode) {
        startDownload(episode);
    }

    private static final class EpisodeAdapter extends ItemAdapter<SearchResult> {

        private EpisodeAdapter(SelectableArray<SearchResult> items) {
            super(items);
        }

        @Override
        public ItemHolder<SearchResult> onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new EpisodeHolder(viewGroup, items);
        }
    }

    private static final class EpisodeHolder extends ItemHolder<SearchResult> {

        public EpisodeHolder(ViewGroup viewGroup, SelectableArray<SearchResult> items) {
            super(viewGroup, items);
        }

        @Override
        public void bind(int position, boolean hasFocus) {
            super.bind(position, hasFocus);
            // The label is the episode string resource, a space, then the item's total results
            // value.
            SearchResult entry = items.getItem(position);
            ((TextView) itemView).setText(itemView.getResources().getText(R.string.episode) + " " + entry.getTotalResults());
        }
    }

    private static final class SeasonAdapter extends ItemAdapter<EpisodeGroup> {

        private SeasonAdapter(ObservableSelectableArray<EpisodeGroup> seasons) {
            super(seasons);
        }

        @Override
        public ItemHolder<EpisodeGroup> onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new SeasonHolder(viewGroup, items);
        }
    }

    private static final class SeasonHolder extends ItemHolder<EpisodeGroup> {

        public SeasonHolder(ViewGroup viewGroup, SelectableArray<EpisodeGroup> items) {
            super(viewGroup, items);
        }

        @Override
        public void bind(int position, boolean hasFocus) {
            super.bind(position, hasFocus);
            // The label is the season string resource, a space, then the season number.
            EpisodeGroup season = items.getItem(position);
            ((TextView) itemView).setText(itemView.getResources().getText(R.string.season) + " " + season.getSeasonNumber());
        }
    }

    /**
     * Shared adapter for both text lists. It keeps the D-pad highlight (selectedIndex) and the
     * list's focus state apart from the array's chosen index.
     */
    abstract static class ItemAdapter<T> extends RecyclerView.Adapter<ItemHolder<T>> {

        final SelectableArray<T> items;

        private boolean hasFocus;
        private int selectedIndex;

        private ItemAdapter(SelectableArray<T> items) {
            this.items = items;
        }

        /**
         * Moves outside 0..count-1 are ignored, but the method still returns true so the key is
         * consumed. At index 0, pressing left tries -1, nothing changes, and focus stays in the
         * list. Both the old and new rows are notified so each redraws.
         */
        private boolean moveSelection(RecyclerView recyclerView, int delta) {
            final int selectedIndex = this.selectedIndex + delta;
            if (selectedIndex >= 0 && selectedIndex < getItemCount()) {
                notifyItemChanged(this.selectedIndex);
                this.selectedIndex = selectedIndex;
                notifyItemChanged(this.selectedIndex);
                recyclerView.scrollToPosition(this.selectedIndex);
            }
            return true;
        }

        @Override
        public int getItemCount() {
            return items.getItems() != null ? items.getItems().length : 0;
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            // The highlight starts at the array's chosen index, and focus starts from the view's
            // current state when attached.
            selectedIndex = items.getIndex();
            hasFocus = recyclerView.isFocused();
            recyclerView.setOnFocusChangeListener(new RowFocusListener(this, recyclerView));
            recyclerView.setOnKeyListener(new KeyEventHandler(this));
        }

        /**
         * Any focus change resets the highlight to the array's index. If the highlight moved right
         * from 1 to 3 without a confirm, leaving and coming back puts it at 1 again.
         */
        public void onFocusChanged(RecyclerView recyclerView, View v, boolean hasFocus) {
            this.hasFocus = hasFocus;
            notifyItemChanged(selectedIndex);
            selectedIndex = items.getIndex();
            notifyItemChanged(selectedIndex);
            recyclerView.scrollToPosition(selectedIndex);
        }

        @Override
        public void onBindViewHolder(ItemHolder<T> holder, final int position) {
            // A new listener is set on each bind. The chosen item gets bold accent color, full
            // when focused and otherwise passed with 0x7F to h.g.h.a.d. Other items are white at
            // full or 0x7F alpha.
            holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean focused) {
                    if (position == items.getIndex()) {
                        ((TextView) view).setTextColor(focused ? view.getResources().getColor(R.color.v3_accent) : h.g.h.a.d(view.getResources().getColor(R.color.v3_accent), 0x7F));
                        ((TextView) view).setTypeface(null, Typeface.BOLD);
                    } else {
                        ((TextView) view).setTextColor(focused ? Color.argb(0xFF, 0xFF, 0xFF, 0xFF) : Color.argb(0x7F, 0xFF, 0xFF, 0xFF));
                        ((TextView) view).setTypeface(null, Typeface.NORMAL);
                    }
                }
            });
            // Only the highlighted row binds as focused, and only while the list itself has focus.
            holder.bind(position, hasFocus && position == selectedIndex);
        }

        // Confirm keys click the selected item; left and right move the selection.
        public boolean handleKey(View source, int keyCode, KeyEvent event) {
            RecyclerView recyclerView = (RecyclerView) source;
            // Only ACTION_DOWN acts, so key-up events fall through and return false.
            final boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
            if (down && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
                // Returns null when the highlighted row is not laid out, and then the key is not
                // consumed.
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(selectedIndex);
                return holder != null && holder.itemView.performClick();
            }
            if (down && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                return moveSelection(recyclerView, -1);
            }
            if (down && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                return moveSelection(recyclerView, +1);
            }
            // Up, down and other keys are not consumed, so focus can move between the lists and
            // the buttons.
            return false;
        }

        public void refresh() {
            // Resyncs the highlight with the array before rebinding, because loads may change the
            // chosen index.
            selectedIndex = items.getIndex();
            notifyDataSetChanged();
        }
    }

    private static class ItemHolder<T> extends RecyclerView.ViewHolder implements View.OnClickListener {

        final SelectableArray<T> items;

        private int selectedPosition;

        public ItemHolder(ViewGroup parent, SelectableArray<T> items) {
            // The item view is a plain TextView built in code, which the TextView casts in this
            // file rely on.
            super(new TextView(parent.getContext()));
            this.items = items;
            itemView.setOnClickListener(this);

            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            itemView.setLayoutParams(layoutParams);

            ((TextView) itemView).setGravity(Gravity.CENTER_VERTICAL);
            ((TextView) itemView).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            ((TextView) itemView).setAllCaps(true);

            // COMPLEX_UNIT_PX keeps 16 as 16 raw pixels on any screen density.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 16, itemView.getResources().getDisplayMetrics());
            itemView.setPadding(padding, 0, padding, 0);
        }

        public void bind(int position, boolean hasFocus) {
            // Stores the position for onClick to use, since holders are rebound to new positions.
            this.selectedPosition = position;
            if (position == items.getIndex()) {
                ((TextView) itemView).setTextColor(hasFocus ? itemView.getResources().getColor(R.color.v3_accent) : h.g.h.a.d(itemView.getResources().getColor(R.color.v3_accent), 0x7F));
                ((TextView) itemView).setTypeface(null, Typeface.BOLD);
            } else {
                ((TextView) itemView).setTextColor(hasFocus ? Color.argb(0xFF, 0xFF, 0xFF, 0xFF) : Color.argb(0x7F, 0xFF, 0xFF, 0xFF));
                ((TextView) itemView).setTypeface(null, Typeface.NORMAL);
            }
        }

        @Override
        public void onClick(View view) {
            // The click makes this row the chosen item in the shared array. The highlight catches
            // up on the next refresh or focus change.
            items.setIndex(selectedPosition);
        }
    }
}
