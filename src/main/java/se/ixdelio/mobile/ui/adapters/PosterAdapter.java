/*
 * Shows a grid of Category posters in a RecyclerView, sizing each cell from the display width and
 * column count. The device profile picks a TV holder or a phone holder. Each holder loads the
 * backdrop image with Picasso and shows the rating and total. A click takes a palette color from
 * the shown bitmap and then opens the details screen. The phone holder also mirrors a favorites
 * database row in a check button and writes toggles back. Call setDisplaySize before rows bind, or
 * the default 356x534 cell size applies.
 */
package se.ixdelio.mobile.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import dp.ws.popcorntime.R;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;
import java.util.Locale;

import se.ixdelio.PaletteColor;
import se.ixdelio.base.database.FavoritesDb;
import se.ixdelio.model.catalog.Category;
import se.ixdelio.mobile.ComponentProvider;
import se.ixdelio.settings.DeviceType;
import se.ixdelio.mobile.ui.DetailsActivity;

public final class PosterAdapter extends RecyclerView.Adapter<PosterAdapter.PosterHolder> {

    private List<Category> posters;
    /**
     * Default cell size until setDisplaySize runs; 534 is 356 * 1.5, the same 2:3 shape that
     * setDisplaySize keeps.
     */
    private int itemWidth = 356;
    private int itemHeight = 534;

    @Override
    public int getItemCount() {
        // Before setItems the list is null, so the grid has zero rows.
        return posters != null ? posters.size() : 0;
    }

    /**
     * columnsCount must be above zero. Example: width 1080, 3 columns, margin 12 gives (1080 - 24)
     * / 3 = 352 wide and 528 high.
     */
    public void setDisplaySize(Display display, int columnsCount, int margin) {
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        itemWidth = (metrics.widthPixels - (columnsCount - 1) * margin) / columnsCount;
        itemHeight = (int) (itemWidth * 1.5f);
    }

    public void setItems(List<Category> list) {
        // The given list is kept as is, so later edits to it show only after another notify.
        posters = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(PosterHolder holder, int position) {
        // Sizes are passed on every bind, so a later setDisplaySize reaches rows as they rebind.
        holder.bind(posters.get(position), itemWidth, itemHeight);
    }

    @Override
    public PosterHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        // The application context must implement ComponentProvider. TV devices get the TV layout
        // without the favorite button.
        return ((ComponentProvider) context.getApplicationContext()).getPrimaryComponent().getDeviceProfile().get() == DeviceType.TV
                ? new TvPosterHolder(viewGroup)
                : new FavoritePosterHolder(viewGroup);
    }

    abstract static class PosterHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final ImageView posterView;
        final TextView ratingView;
        final TextView yearView;

        Category show;

        PosterHolder(View root) {
            super(root);
            root.setOnClickListener(this);
            posterView = root.findViewById(R.id.poster);
            ratingView = root.findViewById(R.id.rating);
            yearView = root.findViewById(R.id.year);
        }

        /**
         * Layout params are set on every bind because recycled holders may still carry an older
         * size.
         */
        void bind(Category show, int width, int height) {
            this.show = show;

            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            itemView.setLayoutParams(layoutParams);

            RequestCreator requestCreator = Picasso.with(itemView.getContext()).load(show.getBackdropUrl());
            // The placeholder stays until Picasso finishes loading, and also if the load fails.
            requestCreator.placeholder(R.drawable.poster);
            requestCreator.into(posterView);

            // Locale.ENGLISH keeps '.' as the decimal separator, so a rating of 8.46 shows as
            // "8.5".
            ratingView.setText(String.format(Locale.ENGLISH, "%.1f", show.getRating()));
            yearView.setText(String.format(Locale.ENGLISH, "%d", show.getTotal()));
        }

        @Override
        public void onClick(View v) {
            // Uses whatever bitmap the poster view holds at click time, so the color runs before
            // the details screen starts.
            Bitmap bitmap = ((BitmapDrawable) posterView.getDrawable()).getBitmap();
            int color = ContextCompat.getColor(v.getContext(), R.color.v3_accent);
            PaletteColor.extractColor(bitmap, color);
            DetailsActivity.start(v.getContext(), show);
        }
    }

    static final class TvPosterHolder extends PosterHolder {

        TvPosterHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_tv_content, parent, false));
        }
    }

    static final class FavoritePosterHolder extends PosterHolder implements CompoundButton.OnCheckedChangeListener {

        final CompoundButton favoriteCheck;

        FavoritePosterHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_content, parent, false));
            this.favoriteCheck = itemView.findViewById(R.id.favorite);
        }

        @Override
        void bind(Category show, int width, int height) {
            super.bind(show, width, height);

            // The listener is detached first so that setting the stored state on a recycled row
            // does not fire add or remove.
            favoriteCheck.setOnCheckedChangeListener(null);
            // Matches the _imdb column against the title in double quotes, doubling any inner
            // quotes: the title He said "hi" becomes _imdb="He said ""hi""". A null title becomes
            // the text "null".
            Cursor cursor = FavoritesDb.query(itemView.getContext(), null, "_imdb=\"" + String.valueOf(show.getTitle()).replace("\"", "\"\"") + "\"", null, null);
            // A null cursor leaves the check state from the row's previous binding.
            if (cursor != null) {
                favoriteCheck.setChecked(cursor.getCount() > 0);
                cursor.close();
            }
            favoriteCheck.setOnCheckedChangeListener(this);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only user toggles reach this, because bind reattaches the listener after setting the
            // state.
            Context context = buttonView.getContext();
            if (isChecked) {
                FavoritesDb.add(context, show);
            } else {
                FavoritesDb.remove(context, show);
            }
        }
    }
}
