/*
 * Shows subscribed titles as a grid of poster tiles backed by a database cursor, each with a
 * rating, a number and a toggle. swapCursor installs the cursor and moves a CursorObserver onto
 * it, and the observer's hasData flag decides whether any rows are counted. updateSize sets the
 * tile size that each bind applies. NotificationHolder reads the Notifications table to set the
 * toggle, subscribes or unsubscribes through TopicManager when the user flips it, and opens
 * DetailsActivity on a tap.
 */
package se.ixdelio.mobile.ui.adapters;

import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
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
import se.ixdelio.base.database.tables.Notifications;
import se.ixdelio.features.TopicManager;
import se.ixdelio.mobile.ComponentProvider;
import se.ixdelio.mobile.ComponentLabels;
import se.ixdelio.mobile.ui.DetailsActivity;
import se.ixdelio.model.catalog.Category;
import se.ixdelio.settings.DeviceType;

public final class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.NotificationHolder> {

    /**
     * Holds one tile; item is set by bind and read by both listeners, so they act on the last
     * bound item.
     */
    static final class NotificationHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

        private final ImageView poster;
        private final TextView rating;
        private final TextView year;
        private final CompoundButton notificationToggle;
        private Category item;

        NotificationHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_item_content_notifications, parent, false));
            itemView.setOnClickListener(this);
            poster = itemView.findViewById(R.id.poster);
            rating = itemView.findViewById(R.id.rating);
            notificationToggle = itemView.findViewById(R.id.notification);
            year = itemView.findViewById(R.id.year);
            // On a TV profile the toggle gets no focus, and a focusable frame filling the item is
            // appended with this holder as click listener, so remote focus lands on the whole
            // tile.
            if (((ComponentProvider) parent.getContext().getApplicationContext()).getPrimaryComponent()
                    .getDeviceProfile().get() == DeviceType.TV) {
                notificationToggle.setFocusable(false);
                FrameLayout posterFrame = new FrameLayout(parent.getContext());
                posterFrame.setBackgroundResource(R.drawable.poster_bkg);
                posterFrame.setFocusable(true);
                posterFrame.setOnClickListener(this);
                ((ViewGroup) this.itemView).addView(posterFrame, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }

        /**
         * Applies the adapter-wide size and loads the backdrop with a placeholder. The rating gets
         * one decimal in an English locale, so 8.46 shows as 8.5 whatever the device language.
         */
        void bind(Category item, int width, int height) {
            this.item = item;
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            itemView.setLayoutParams(layoutParams);
            RequestCreator creator = Picasso.with(itemView.getContext())
                    .load(item.getBackdropUrl());
            creator.placeholder(R.drawable.poster);
            creator.into(poster);
            rating.setText(String.format(Locale.ENGLISH, "%.1f", item.getRating()));
            // The listener is detached while the stored state is restored, otherwise setChecked on
            // a recycled holder would subscribe or unsubscribe the item; it is reattached after
            // the query.
            notificationToggle.setOnCheckedChangeListener(null);
            // Any row whose _imdb equals the title and whose _excluded is "0" marks the item as
            // subscribed; if the query returns null the toggle keeps the state of the previously
            // bound item.
            Cursor cursor = Notifications.query(itemView.getContext(), null,
                        "_imdb=? AND _excluded=\"0\"", new String[] { item.getTitle() }, null);
            if (cursor != null) {
                notificationToggle.setChecked(cursor.getCount() > 0);
                cursor.close();
            }
            notificationToggle.setOnCheckedChangeListener(this);
            year.setText(String.format(Locale.ENGLISH, "%d", item.getTotal()));
        }

        /**
         * A check subscribes the bound item in manual mode; an uncheck unsubscribes it by its
         * title.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            ComponentLabels topicComponent = ((ComponentProvider) buttonView.getContext()
                    .getApplicationContext()).getSecondaryComponent();
            if (isChecked) {
                topicComponent.getTopicManager()
                        .subscribe(TopicManager.SubscribeMode.MANUAL, item, -1, -1, null);
            } else {
                topicComponent.getTopicManager().unsubscribe(item.getTitle(), null);
            }
        }

        /**
         * Hands the poster bitmap and the accent color to PaletteColor before opening details; the
         * cast requires the poster to hold a BitmapDrawable at tap time.
         */
        @Override
        public void onClick(View v) {
            Bitmap bitmap = ((BitmapDrawable) poster.getDrawable()).getBitmap();
            PaletteColor.extractColor(bitmap, ContextCompat.getColor(v.getContext(), R.color.v3_accent));
            DetailsActivity.start(v.getContext(), item);
        }
    }

    /**
     * Default tile size in pixels, a 2:3 ratio, used until updateSize runs.
     */
    private int posterWidth = 356;
    private int posterHeight = 534;
    private Cursor cursor = null;
    /**
     * False after invalidation, which makes getItemCount return 0 even though the cursor is still
     * held.
     */
    private boolean hasData = false;
    private int idColumn = -1;
    private DataSetObserver observer = new CursorObserver();

    @Override
    public int getItemCount() {
        return hasData ? (cursor != null ? cursor.getCount() : 0) : 0;
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 when there is no data or the cursor cannot reach the position.
        return (hasData && cursor != null && cursor.moveToPosition(position) ? cursor.getLong(idColumn) : 0);
    }

    /**
     * Returns the previous cursor unclosed so the caller can close it, or null when the same
     * cursor is passed again and nothing changes. getColumnIndexOrThrow throws if the new cursor
     * has no _id column.
     */
    public Cursor swapCursor(Cursor newCursor) {
        if (newCursor == cursor) {
            return null;
        }

        final Cursor oldCursor = cursor;

        if (oldCursor != null &&  observer != null) {
            oldCursor.unregisterDataSetObserver(observer);
        }

        cursor = newCursor;

        if (cursor != null) {
            if (observer != null) {
                cursor.registerDataSetObserver(observer);
            }

            idColumn = cursor.getColumnIndexOrThrow("_id");
            hasData = true;
        } else {
            idColumn = -1;
            hasData = false;
        }

        notifyDataSetChanged();

        return oldCursor;
    }

    /**
     * Splits the display width into spanCount columns minus the gaps between them, with height 1.5
     * times width; 1080 px, 3 columns and 12 px gaps give (1080 - 24) / 3 = 352 by 528. No refresh
     * is sent, so tiles get the size only when next bound.
     */
    public void updateSize(Display display, int spanCount, int spaceHorizontal) {
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        posterWidth = (metrics.widthPixels - spaceHorizontal * (spanCount - 1)) / spanCount;
        posterHeight = (int) (posterWidth * 1.5f);
    }

    @Override
    public void onBindViewHolder(NotificationHolder holder, int position) {
        // A row that fails to parse is only logged, leaving the holder showing whatever it was
        // last bound to.
        if (cursor.moveToPosition(position)) {
            try {
                holder.bind(Notifications.cursorToMediaItem(cursor), posterWidth, posterHeight);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        } else {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
    }

    @Override
    public NotificationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NotificationHolder(parent);
    }

    /**
     * Mirrors the cursor's validity into hasData and refreshes the whole list on every change.
     */
    private class CursorObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            hasData = true;
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            hasData = false;
            notifyDataSetChanged();
        }
    }
}
