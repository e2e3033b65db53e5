/*
 * Fills an adapter view with one ImageView per image URL, reusing recycled views. Each image is
 * loaded through Picasso without the memory cache and turned gray in portrait orientation, and the
 * next URL is prefetched; with no URL array a single placeholder cell is shown.
 */
package se.ixdelio.mobile.ui.adapters;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import se.ixdelio.GrayscaleTransformation;

public final class PosterAdapter2 extends BaseAdapter {

    private final int placeholderResId;
    private String[] urls;

    public PosterAdapter2(int placeholderResId, String[] urls) {
        this.placeholderResId = placeholderResId;
        this.urls = urls;
    }

    public void setUrls(String[] urls) {
        this.urls = urls;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null array still yields one cell, which getView fills with the placeholder.
        return urls != null ? urls.length : 1;
    }

    @Override
    public Object getItem(int position) {
        return urls[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView != null) {
            imageView = (ImageView) convertView;
        } else {
            imageView = new ImageView(parent.getContext());
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        if (urls != null && urls.length > position) {
            Picasso picasso = Picasso.with(parent.getContext());
            RequestCreator creator = picasso.load(urls[position]);
            // NO_CACHE skips both reading from and writing to Picasso's memory cache for this
            // request.
            creator.memoryPolicy(MemoryPolicy.NO_CACHE);
            creator.placeholder(placeholderResId);
            if (Configuration.ORIENTATION_PORTRAIT == parent.getContext().getResources().getConfiguration().orientation) {
                creator.transform(new GrayscaleTransformation(picasso));
            }
            creator.into(imageView);

            // prefetch the next image
            if (position + 1 < urls.length) {
                // fetch warms Picasso's cache without a target view.
                Picasso.with(parent.getContext())
                        .load(urls[position + 1])
                        .fetch();
            }
        } else {
            // Positions past the array, or a null array, get only the placeholder.
            imageView.setImageResource(placeholderResId);
        }

        return imageView;
    }
}
