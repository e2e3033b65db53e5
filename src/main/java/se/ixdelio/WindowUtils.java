/*
 * Static helpers for window appearance: HTML parsing that depends on the API level, full-screen
 * mode, setting or clearing single window flags, and a transparent status bar that content can
 * draw under.
 */
package se.ixdelio;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public final class WindowUtils {
    public static Spanned parseHtml(String html) {
        // Null or empty input returns null rather than an empty Spanned, so callers must handle
        // null.
        if (TextUtils.isEmpty(html)) {
            return null;
        }

        // On API 24 and above, FROM_HTML_MODE_LEGACY matches what the older one-argument call did.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }

    public static void enableFullscreen(Activity activity) {
        Window w = activity.getWindow();
        w.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The window flag applies on every version; the system UI flag is set only where it
        // exists, from API 16.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            View decorView = w.getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    public static void setWindowFlag(Activity activity, int bits, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            // For example, flags 0b0110 with bits 0b0010 become 0b0110 when on is true and 0b0100
            // when it is false.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // Changed attributes take effect only once they are written back with setAttributes.
        win.setAttributes(winParams);
    }

    public static void makeStatusBarTransparent(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // These layout flags let content extend under the status bar while the layout stays
            // stable when bars change.
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // From Lollipop on, the translucent flag is cleared so the explicit transparent
                // color applies. On KitKat, setting the translucent flag is the only way to get a
                // see-through bar.
                setWindowFlag(activity, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
                activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            } else {
                setWindowFlag(activity, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true);
            }
        }
    }
}
