/*
 * Tests MainActivity's lifecycle: its first page of results, the no-connection state, the
 * broadcast sent when it closes, rotation, and a second instance that is not the task root.
 * Broadcasts and stopped services are read from the shadow application. The rotation and
 * second-instance tests compare broadcast counts taken before and after, to show that those paths
 * send nothing and stop no service.
 */
package se.ixdelio.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.List;

import dp.ws.popcorntime.R;
import se.ixdelio.AppTestBase;
import se.ixdelio.api.PopcornApi;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    @Test
    public void showsTheFirstPageOfTheDefaultSection() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        passTime(Duration.ofSeconds(4));
        RecyclerView grid = controller.get().findViewById(R.id.recycler);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 12);
        // Measures and lays out at exactly 1080 by 1920, so the grid creates child views to
        // inspect.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        TextView year = grid.getChildAt(0).findViewById(R.id.year);
        // The first item's year must be exactly four characters.
        assertTrue(year.getText().length() == 4);
    }

    @Test
    public void showsNoConnectionWhenTheServerIsUnreachable() {
        // Stopping the server makes the app's requests fail. finally restarts it, even when an
        // assertion fails, so later tests have a server again.
        server.stop();
        try {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            passTime(Duration.ofSeconds(4));
            TextView status = controller.get().findViewById(R.id.status);
            waitFor(() -> status.getVisibility() == View.VISIBLE);
            assertEquals(controller.get().getString(R.string.no_connection), status.getText().toString());
        } finally {
            restartServer();
        }
    }

    @Test
    public void closingTheMainScreenTellsTheVpnAppToStop() {
        // Runs the whole lifecycle through destroy. The last broadcast must be the app action with
        // action type 2.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("se.ixdelio.api.action.APP", last.getAction());
        assertEquals(2, last.getIntExtra(PopcornApi.KEY_ACTION_TYPE, 0));
    }

    @Test
    public void rotatingTheMainScreenKeepsItAndRespansTheGrid() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        GridLayoutManager layoutManager = (GridLayoutManager) ((RecyclerView) activity.findViewById(R.id.recycler)).getLayoutManager();
        assertEquals(3, layoutManager.getSpanCount());
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        // The count taken here lets the end of the test show that rotation sent no broadcast.
        int sent = application.getBroadcastIntents().size();

        RuntimeEnvironment.setQualifiers("+land");
        // As the system does, the activity's own locale override stays in the new configuration.
        Configuration rotated = new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        // Carries the activity's own locale into the rotated configuration, the way the system
        // would.
        rotated.setLocale(activity.getResources().getConfiguration().getLocales().get(0));
        controller.configurationChange(rotated);

        assertSame(activity, controller.get());
        // The same instance handles the change itself and goes from 3 spans to 5.
        assertEquals(5, layoutManager.getSpanCount());
        assertEquals(sent, application.getBroadcastIntents().size());
        assertNull(application.getNextStoppedService());
    }

    @Test
    public void aSecondMainScreenThatClosesAtOnceLeavesTheRunningOneAlone() {
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        int sent = application.getBroadcastIntents().size();

        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class);
        // A second instance that is not the task root is created and destroyed. It must be
        // finishing, with no broadcast sent and no service stopped.
        shadowOf(second.get()).setIsTaskRoot(false);
        second.create().destroy();

        assertTrue(second.get().isFinishing());
        assertEquals(sent, application.getBroadcastIntents().size());
        assertNull(application.getNextStoppedService());
    }

    /**
     * Wraps startServer's checked exception in an unchecked one, so it can be called from a
     * finally block.
     */
    private static void restartServer() {
        try {
            startServer();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
