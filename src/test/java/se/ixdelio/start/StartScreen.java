/*
 * Runs as a Robolectric test with native graphics on a 360x640dp xhdpi screen. It sets up
 * MainActivity, lets time pass with AppTestBase's passTime and waitFor until the poster grid's
 * adapter has items, then renders the decor view into a bitmap. It makes no assertions; the PNG
 * and the printed path are its only output.
 */
package se.ixdelio.start;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import dp.ws.popcorntime.R;
import se.ixdelio.AppTestBase;
import se.ixdelio.mobile.ui.MainActivity;

/**
 * The start command (see the README): starts the stand-in server and the app from its manifest,
 * lets the first page load and draws the screen to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreen extends AppTestBase {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        passTime(Duration.ofSeconds(4));
        RecyclerView grid = activity.findViewById(R.id.recycler);
        // Both checks are needed: right after setup the adapter can still be null, and an empty
        // adapter would give a picture of a blank grid.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        // Lets the posters arrive from the stand-in server.
        for (int i = 0; i < 20; i++) {
            passTime(Duration.ofMillis(100));
            // The sleep lets background threads run in real time between passTime steps; the
            // twenty rounds give 2 s through passTime and 1 s of real sleep.
            Thread.sleep(50);
        }
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; at xhdpi (2 px per dp) a 360x640dp
        // screen gives 720x1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Start screen: " + file.getAbsolutePath());
    }
}
