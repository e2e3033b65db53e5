/*
 * Checks that the film grid loads its section in pages as the user scrolls. The class setup pads
 * the served cinema-list once, before any test runs, so every test here sees the padded catalogue.
 * The test then scrolls the grid twice to its bottom: the first scroll must bring in the remaining
 * 5 films and the second must add nothing.
 */
package se.ixdelio.mobile.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import dp.ws.popcorntime.R;
import se.ixdelio.AppTestBase;

/** The default section holds 80 films: a full page of 75, then a short one that ends paging. */
@RunWith(RobolectricTestRunner.class)
public class PagingTest extends AppTestBase {

    @BeforeClass
    public static void startServer() throws Exception {
        JsonObject json = catalogue();
        JsonArray films = json.getAsJsonObject("sections").getAsJsonArray("cinema-list");
        // The loop starts from however many films the section already has, so the section ends
        // with exactly 80 entries; if it already holds 80 or more, nothing is added.
        for (int i = films.size(); i < 80; i++) {
            // Each filler is a deep copy of the first film, so changing the copy leaves the
            // original untouched; each copy gets its own imdb value (tt975 for i = 75) and has its
            // torrents removed.
            JsonObject copy = films.get(0).getAsJsonObject().deepCopy();
            copy.addProperty("imdb", "tt9" + i);
            copy.remove("torrents");
            films.add(copy);
        }
        // The catalogue is served only after the loop, so the app never gets a partly padded list.
        serve(json);
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilAShortPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        passTime(Duration.ofSeconds(4));
        RecyclerView grid = activity.findViewById(R.id.recycler);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 75);
        // The grid is given a 1080 by 1920 size and laid out by hand, because a RecyclerView with
        // no size has no rows to scroll through and the scroll below would not reach the end.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        // A 100000-pixel scroll is far more than 75 rows need, so it lands on the last item, where
        // the next page is expected to be requested.
        grid.scrollBy(0, 100000);
        waitFor(() -> grid.getAdapter().getItemCount() == 80);
        // A second scroll to the new end, followed by a second of time, must leave the count at
        // 80: the 5-film page is shorter than 75, so no third page should come.
        grid.scrollBy(0, 100000);
        passTime(Duration.ofSeconds(1));
        assertEquals(80, grid.getAdapter().getItemCount());
    }
}
