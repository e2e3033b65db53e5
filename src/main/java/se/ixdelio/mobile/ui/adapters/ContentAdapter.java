/*
 * Turns a database cursor of media rows into a grid of poster cards, each with a rating, a year
 * and a favorite toggle. swapCursor installs a cursor and registers a DataSetObserver that flips
 * dataValid and redraws the list; item count and ids read the cursor only while the data is valid.
 * computeItemSize derives a card size from the screen width, and every bind applies it to the
 * card. Each holder loads the poster with Picasso, sets the toggle from the favorites database and
 * writes toggle changes back; a click opens the details screen.
 */
package se.ixdelio.mobile.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import dp.ws.popcorntime.R;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.Locale;

import com.google.gson.JsonParseException;

import se.ixdelio.PaletteColor;
import se.ixdelio.base.database.FavoritesDb;
import se.ixdelio.base.database.tables.Notifications;
import se.ixdelio.mobile.ComponentProvider;
import se.ixdelio.model.catalog.Category;
import se.ixdelio.mobile.ui.DetailsActivity;
import se.ixdelio.settings.DeviceType;

public final class ContentAdapter extends RecyclerView.Adapter<ContentAdapter.ContentHolder> {

    /**
     * Defaults keep the same 2:3 shape as computeItemSize and apply until that method is called.
     */
    private int itemWidth = 356, itemHeight = 534;
    private Cursor cursor = null;
    /**
     * When false, the count and ids report zero, so the list shows nothing; it turns false on a
     * null cursor or an invalidated one.
     */
    private boolean dataValid = false;
    /**
     * Index of the "_id" column, looked up once per swap rather than on each getItemId call.
     */
    private int idColumn = -1;
    private DataSetObserver observer = new ContentObserver();

    @Override
    public int getItemCount() {
        return dataValid && cursor != null ? cursor.getCount() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Yields 0 when the data is invalid or the position cannot be reached.
        return dataValid && cursor != null && cursor.moveToPosition(position) ? cursor.getLong(idColumn) : 0;
    }

    /**
     * Passing the cursor already held returns null and changes nothing; otherwise the previous
     * cursor is returned unclosed, so closing it is left to the caller.
     */
    public Cursor swapCursor(Cursor cursor) {
        if (cursor == this.cursor) {
            return null;
        }
        Cursor oldCursor = this.cursor;
        // Detaching the observer from the old cursor stops its later changes from redrawing a list
        // that no longer shows it.
        if (oldCursor != null && observer != null) {
            oldCursor.unregisterDataSetObserver(observer);
        }
        this.cursor = cursor;
        if (cursor != null) {
            if (observer != null) {
                cursor.registerDataSetObserver(observer);
            }
            // The cursor must have an "_id" column, or this throws before the list is notified.
            idColumn = cursor.getColumnIndexOrThrow("_id");
            dataValid = true;
        } else {
            idColumn = -1;
            dataValid = false;
        }
        notifyDataSetChanged();
        return oldCursor;
    }

    /**
     * Runs the cursor's query again, so rows added or removed meanwhile show; the observer then
     * marks the data valid and redraws the list.
     */
    public void refresh() {
        if (cursor != null) {
            cursor.requery();
        }
    }

    /**
     * Example: 1080 px wide, 3 columns, margin 12 gives (1080 - 24) / 3 = 352 px wide and 528 px
     * tall; integer division drops any remainder, and columns must be at least 1.
     */
    public void computeItemSize(Display display, int columns, int margin) {
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        itemWidth = (metrics.widthPixels - margin * (columns - 1)) / columns;
        itemHeight = (int) (itemWidth * 1.5f);
    }

    @Override
    public void onBindViewHolder(ContentHolder holder, int position) {
        // The cursor is non-null here because RecyclerView binds only positions below
        // getItemCount, which is 0 without a valid cursor.
        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
        // A row whose JSON fails to parse is only logged, and the holder keeps whatever it showed
        // before.
        try {
            holder.bind(Notifications.cursorToMediaItem(cursor), itemWidth, itemHeight);
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public ContentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ContentHolder(parent);
    }

    /**
     * Static, so holders reach no adapter state; size and item come in through bind.
     */
    static final class ContentHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

        private final ImageView poster;
        private final TextView ratingView;
        private final TextView yearView;
        private final CompoundButton favoriteButton;
        /**
         * Last bound item; click and toggle both act on it.
         */
        private Category content;

        ContentHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_content, parent, false));
            itemView.setOnClickListener(this);
            poster = itemView.findViewById(R.id.poster);
            ratingView = itemView.findViewById(R.id.rating);
            favoriteButton = itemView.findViewById(R.id.favorite);
            yearView = itemView.findViewById(R.id.year);

            // The application context must implement ComponentProvider, or the cast throws.
            DeviceType deviceType = ((ComponentProvider) parent.getContext().getApplicationContext()).getPrimaryComponent().getDeviceProfile().get();
            if (deviceType == DeviceType.TV) {
                // On TV the whole card takes focus through an overlay instead of the favorite button
                favoriteButton.setFocusable(false);
                FrameLayout focus = new FrameLayout(parent.getContext());
                focus.setBackgroundResource(R.drawable.poster_bkg);
                focus.setFocusable(true);
                // Added last, the overlay draws above the card and takes its clicks.
                focus.setOnClickListener(this);
                ((ViewGroup) itemView).addView(focus, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }

        void bind(Category content, int width, int height) {
            this.content = content;
            // Inflating with the parent and attachToRoot false gives the card layout params to
            // resize here.
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            params.width = width;
            params.height = height;
            itemView.setLayoutParams(params);

            RequestCreator request = Picasso.with(itemView.getContext()).load(content.getBackdropUrl());
            request.placeholder(R.drawable.poster);
            request.into(poster);

            // Locale.ENGLISH keeps a dot as the decimal separator, e.g. 8.46 shows as "8.5".
            ratingView.setText(String.format(Locale.ENGLISH, "%.1f", content.getRating()));
            // Detaching the listener first keeps setChecked below from firing onCheckedChanged and
            // adding or removing the favorite again.
            favoriteButton.setOnCheckedChangeListener(null);
            // Quotes are doubled so the id cannot break out of the quoted value
            String imdbId = String.valueOf(content.getTitle()).replace("\"", "\"\"");
            Cursor favoritesCursor = FavoritesDb.query(itemView.getContext(), null, "_imdb=\"" + imdbId + "\"", null, null);
            // With a null result the toggle keeps its previous checked state from an earlier bind.
            if (favoritesCursor != null) {
                favoriteButton.setChecked(favoritesCursor.getCount() > 0);
                favoritesCursor.close();
            }

            favoriteButton.setOnCheckedChangeListener(this);
            yearView.setText(String.format(Locale.ENGLISH, "%d", content.getTotal()));
        }

        @Override
        public void onClick(View v) {
            // The poster drawable is cast to BitmapDrawable, so a click while another kind of
            // drawable is shown throws ClassCastException.
            PaletteColor.extractColor(((BitmapDrawable) poster.getDrawable()).getBitmap(), ContextCompat.getColor(v.getContext(), R.color.v3_accent));
            DetailsActivity.start(v.getContext(), content);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Context context = buttonView.getContext();
            // Fires only on user toggles, since bind detaches this listener while restoring the
            // state.
            if (isChecked) {
                FavoritesDb.add(context, content);
            } else {
                FavoritesDb.remove(context, content);
            }
        }
    }

    /**
     * Non-static so it can set the adapter's dataValid and call notifyDataSetChanged.
     */
    private class ContentObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            dataValid = true;
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            dataValid = false;
            notifyDataSetChanged();
        }
    }
}
