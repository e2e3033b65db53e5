/*
 * Shows a WebView's fullscreen content, such as video, over the whole activity and restores the
 * activity afterward. onShowCustomView wraps the view in a black, touch-absorbing container on the
 * decor view, sets the fullscreen window flag and applies the requested orientation.
 * onHideCustomView undoes each step. A non-null customView marks the shown state shared by both
 * methods.
 */
package se.ixdelio.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

public class FullscreenChromeClient extends WebChromeClient {

    /**
     * One shared MATCH_PARENT params instance, used for both the container and the wrapped view.
     */
    private static final FrameLayout.LayoutParams FULL_SCREEN_PARAMS = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
    );
    protected Activity activity = null;
    private View customView;
    private FrameLayout contentView;
    private FrameLayout customViewContainer;
    private CustomViewCallback customViewCallback;
    /**
     * The activity's orientation from before showing, restored on hide.
     */
    private int originalOrientation;

    public FullscreenChromeClient(Activity act) {
        this.activity = act;
    }

    /**
     * Sets or clears only the FLAG_FULLSCREEN bit, leaving other window flags as they are.
     * setAttributes must run for the change to take effect.
     */
    private void setFullscreen(boolean enabled) {
        Window window = this.activity.getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        if (enabled) {
            winParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            winParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            // Clears any system UI flags the shown view set, so bars reappear.
            if (customView != null) customView.setSystemUiVisibility(0);
            else contentView.setSystemUiVisibility(0);
        }
        window.setAttributes(winParams);
    }

    @Override
    public void onHideCustomView() {
        if (customView == null)
            return; // Not in fullscreen
        // Runs while customView is still set, so the UI reset reaches the shown view.
        setFullscreen(false);

        FrameLayout decor = (FrameLayout) this.activity.getWindow().getDecorView();
        decor.removeView(customViewContainer);
        customViewContainer = null;
        customView = null;
        // Tells WebView the view is gone, only after it has been detached from the decor.
        customViewCallback.onCustomViewHidden();

        // Restore the orientation
        this.activity.setRequestedOrientation(originalOrientation);
    }

    /**
     * Show a custom view
     */
    @Override
    public void onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // A second show while one is active is rejected at once through its own callback. The
            // current view stays, and super is not called.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }

            // Store the current orientation
            originalOrientation = this.activity.getRequestedOrientation();

            // Add the custom view to the decor view
            FrameLayout decor = (FrameLayout) this.activity.getWindow().getDecorView();
            // The container sits above everything on the decor view.
            customViewContainer = new FullscreenContainer(this.activity);

            customViewContainer.addView(view, FULL_SCREEN_PARAMS);
            decor.addView(customViewContainer, FULL_SCREEN_PARAMS);

            customView = view;
            setFullscreen(true);
            customViewCallback = callback;

            // Set the new orientation
            this.activity.setRequestedOrientation(requestedOrientation);
        }
        super.onShowCustomView(view, requestedOrientation, callback);
    }

    /**
     * Black backdrop for the shown view. It consumes every touch, so nothing beneath receives
     * input while fullscreen.
     */
    private static class FullscreenContainer extends FrameLayout {

        public FullscreenContainer(Context context) {
            super(context);
            setBackgroundColor(context.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return true;
        }
    }
}
