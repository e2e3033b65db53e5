/*
 * Shows the user's favorites in a grid, backed by a cursor from FavoritesDb that the activity owns
 * from onCreate until onDestroy. The grid has 3 columns in portrait and 5 otherwise. It keeps the
 * same cursor across rotation by changing the span count and item size in place instead of
 * rebuilding. needsRefresh is set in onStop and read in onStart, so the adapter reloads only when
 * the screen comes back after being hidden. On TV devices the window is fullscreen and landscape,
 * and focus is put back on the previously focused card when the activity starts again.
 */
package se.ixdelio.mobile.ui;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dp.ws.popcorntime.R;

import se.ixdelio.GridSpacingItemDecoration;
import se.ixdelio.WindowUtils;
import se.ixdelio.base.database.FavoritesDb;
import se.ixdelio.settings.DeviceType;
import se.ixdelio.mobile.ComponentProvider;
import se.ixdelio.mobile.ui.adapters.ContentAdapter;

public final class FavoritesActivity extends UpdateAwareActivity {
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private ContentAdapter adapter;
    private int itemSpacing;

    private Cursor cursor;

    private boolean needsRefresh;

    /**
     * Only portrait gets 3 columns; landscape, square and undefined orientations all get 5.
     */
    private int columnCount(Configuration configuration) {
        return configuration.orientation == Configuration.ORIENTATION_PORTRAIT ? 3 : 5;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On TV the window is made fullscreen and locked to landscape before the layout is
        // inflated, so the first layout pass already uses the TV geometry.
        if (DeviceType.TV == ((ComponentProvider) getApplication()).getPrimaryComponent().getDeviceProfile().get()) {
            WindowUtils.enableFullscreen(this);

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        setContentView(R.layout.view_favorites);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.favorites);

        recyclerView = findViewById(R.id.recycler);

        // The initial span count comes from the configuration at creation time;
        // onConfigurationChanged updates it later without recreating the manager.
        gridLayoutManager = new GridLayoutManager(this, columnCount(getResources().getConfiguration()));
        recyclerView.setLayoutManager(gridLayoutManager);

        // Converts 1 dp to pixels for the grid gaps: at density 2.0 this gives 2 px, and the int
        // cast truncates, so density 1.5 gives 1 px.
        itemSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());

        // the first row is pushed below the toolbar
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(itemSpacing) {
            @Override
            protected int spacingFor(int spanCount, int column, int position) {
                // Adds the toolbar height only to items in the first row. With 3 columns,
                // positions 0, 1 and 2 get the extra top space and position 3 does not.
                return super.spacingFor(spanCount, column, position) + (position < spanCount ? toolbar.getMeasuredHeight() : 0);
            }
        });

        adapter = new ContentAdapter();
        // The item size depends on the display, the span count and the spacing, so it is computed
        // after the layout manager exists and before the adapter is attached; the same call is
        // repeated on configuration change.
        adapter.computeItemSize(getWindowManager().getDefaultDisplay(), gridLayoutManager.getSpanCount(), itemSpacing);
        recyclerView.setAdapter(adapter);

        // On a fresh instance the field is always null here, so the favorites are queried newest
        // first by descending _id.
        if (cursor == null) {
            cursor = FavoritesDb.query(this, null, null, null, "_id DESC");
        }

        // swapCursor hands back the previous cursor, which is closed here; the new one stays owned
        // by the activity until onDestroy.
        Cursor old = adapter.swapCursor(cursor);
        if (old != null) {
            old.close();
        }
        // The empty view shows when the query returned null or zero rows. It is set only here, so
        // it is not re-evaluated after adapter.refresh() in onStart.
        findViewById(R.id.empty).setVisibility(cursor != null && cursor.getCount() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The span count and item size change together, and every bound item is marked changed so
        // existing holders are rebound with the new size.
        gridLayoutManager.setSpanCount(columnCount(newConfig));
        adapter.computeItemSize(getWindowManager().getDefaultDisplay(), gridLayoutManager.getSpanCount(), itemSpacing);
        adapter.notifyItemRangeChanged(0, adapter.getItemCount());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                // The toolbar's up arrow behaves exactly like the back key.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // needsRefresh is set only by onStop, so the first onStart after creation skips the reload
        // and later starts reload once.
        if (needsRefresh) {
            needsRefresh = false;

            adapter.refresh();
        }

        if (DeviceType.TV == ((ComponentProvider) getApplication()).getPrimaryComponent().getDeviceProfile().get()) {
            final View focusedView = recyclerView.getFocusedChild();
            if (focusedView != null) {
                // Posting defers the focus request until after the current main-thread work, so it
                // runs once the start and any pending layout have been processed.
                new Handler().post(new Runnable() {

                    @Override
                    public void run() {
                        focusedView.requestFocus();
                    }

                });
            } else {
                // With no focused child there is nothing to restore, so a layout pass is requested
                // instead.
                recyclerView.requestLayout();
            }
        }
    }

    /**
     * Gives the focus back to the card that had it, once the list is laid out again.
     */
    static void updateFocus(View view) {
        view.requestFocus();
    }

    @Override
    protected void onStop() {
        super.onStop();

        needsRefresh = true;
    }

}
