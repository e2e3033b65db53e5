/*
 * Opens the details screen for one Category by storing it, along with a season and an episode, in
 * the application-wide FilterState before starting the activity. onCreate then reads the category
 * back from that state. It picks the series or movie fragment by the category's type and puts the
 * category's overview in the toolbar.
 */
package se.ixdelio.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import dp.ws.popcorntime.R;

import se.ixdelio.ServiceComponent;
import se.ixdelio.model.catalog.Category;
import se.ixdelio.model.catalog.ShowCategory;
import se.ixdelio.store.filter.FilterState;

/**
 * The details screen of one title. The title travels through the app's filter state, which the
 * details screen and its choices read.
 */
public final class DetailsActivity extends UpdateAwareActivity {

    public static void start(Context context, Category category) {
        start(context, category, -1, -1);
    }

    /**
     * Season and episode, when not -1, preselect that episode of a show.
     */
    public static void start(Context context, Category category, int season, int episode) {
        // The context's application must implement ServiceComponent, or this cast throws.
        FilterState state = ((ServiceComponent) context.getApplicationContext()).getFilterState();
        // Season and episode are carried in the selected and rating ids.
        state.setSelectedId(season);
        state.setRatingId(episode);
        // Set before startActivity, so the new activity finds the category in onCreate.
        state.observeSources().setValue(category);
        Intent intent = new Intent(context, DetailsActivity.class);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Category category = ((ServiceComponent) getApplication()).getFilterState().observeSources().getValue();
        // With no category in the state, the activity closes at once and shows nothing.
        if (category == null) {
            finish();
            return;
        }
        setContentView(R.layout.view_details);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(category.getOverview());
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second one.
        if (savedInstanceState == null) {
            Fragment fragment = category instanceof ShowCategory ? new SeriesDetailsFragment() : new MovieDetailsFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.details_content, fragment, "details").commit();
        }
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
