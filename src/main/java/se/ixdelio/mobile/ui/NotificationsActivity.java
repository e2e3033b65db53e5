/*
 * Shows the followed-shows table as a grid. onCreate queries the rows whose _excluded column is 0,
 * highest _id first, and hands that cursor to NotificationsAdapter; the cursor stays open until
 * onDestroy closes it. The column count is three in portrait and five otherwise. It drives both
 * the GridLayoutManager and the adapter's cell sizing, and both are recomputed together when the
 * configuration changes. An item decoration adds a one-dp gap and keeps the first row clear of the
 * toolbar.
 */
package se.ixdelio.mobile.ui;

import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dp.ws.popcorntime.R;

import se.ixdelio.GridSpacingItemDecoration;
import se.ixdelio.base.database.tables.Notifications;
import se.ixdelio.mobile.ui.adapters.NotificationsAdapter;

/**
 * The followed shows (drawer item 2), newest first; unticking one stops following it, and it
 * stays listed until the screen is opened again, so it can be followed again.
 */
public final class NotificationsActivity extends UpdateAwareActivity {
    /**
     * Held so onConfigurationChanged can change the span count of the same grid that was built in
     * onCreate.
     */
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private NotificationsAdapter adapter;
    private int itemSpacing;
    /**
     * Owned by this activity: the adapter reads from it, and only onDestroy closes it.
     */
    private Cursor cursor;

    /**
     * Any orientation other than portrait, including an undefined one, gives five columns.
     */
    private int columnCount(Configuration configuration) {
        return configuration.orientation == Configuration.ORIENTATION_PORTRAIT ? 3 : 5;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_notifications);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.notifications);

        recyclerView = findViewById(R.id.recycler);
        gridLayoutManager = new GridLayoutManager(this, columnCount(getResources().getConfiguration()));
        recyclerView.setLayoutManager(gridLayoutManager);
        // One dp converted to pixels and truncated by the cast; at a density of 1.5 the 1.5 px
        // becomes 1.
        itemSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        // the first row is pushed below the toolbar
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(itemSpacing) {
            @Override
            protected int spacingFor(int spanCount, int column, int position) {
                // Positions below the span count are the first row, for example 0 to 2 with three
                // columns. The toolbar's measured height is read each time spacing is computed, so
                // it is 0 until the toolbar has been measured.
                return super.spacingFor(spanCount, column, position) + (position < spanCount ? toolbar.getMeasuredHeight() : 0);
            }
        });

        adapter = new NotificationsAdapter();
        // Sized before it is attached, so the first layout uses the same column count and spacing
        // as the grid.
        adapter.updateSize(getWindowManager().getDefaultDisplay(), gridLayoutManager.getSpanCount(), itemSpacing);
        recyclerView.setAdapter(adapter);

        cursor = Notifications.query(this, null, "_excluded=?", new String[]{"0"}, "_id DESC");
        adapter.swapCursor(cursor);
        // The empty view is shown when the query returned null or no rows.
        findViewById(R.id.empty).setVisibility(cursor != null && cursor.getCount() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The query may have returned null, so there may be nothing to close.
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        gridLayoutManager.setSpanCount(columnCount(newConfig));
        // The adapter is resized for the new span count before the items are told to rebind.
        adapter.updateSize(getWindowManager().getDefaultDisplay(), gridLayoutManager.getSpanCount(), itemSpacing);
        // Every item is rebound so the cells pick up the sizes just given to the adapter.
        adapter.notifyItemRangeChanged(0, adapter.getItemCount());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
