/*
 * Base screen with a toolbar, a hidden title, a logo and a content frame. Subclasses put their
 * views into the frame via inflateContent or addContentView, which work only after onCreate has
 * found it. While resumed the activity is the application's navigator, and that is cleared on
 * pause. dispatchEvent handles the update event itself by showing the update dialog and passes
 * every other event to the application.
 */
package se.ixdelio.mobile.ui.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import dp.ws.popcorntime.R;

import se.ixdelio.mobile.AppComponents;
import se.ixdelio.mobile.ComponentProvider;
import se.ixdelio.mobile.PopcornApplication;
import se.ixdelio.mobile.ui.BaseLocalizedActivity;
import se.ixdelio.mobile.ui.UpdateDialogFragment;
import se.ixdelio.navigation.Navigator;
import se.ixdelio.settings2.update.UpdateView;
import se.ixdelio.store.update.UpdateInfo;

public abstract class BaseActivity extends BaseLocalizedActivity implements Navigator {

    private Toolbar toolbar;
    private TextView titleView;
    private FrameLayout contentFrame;
    private ImageView logoView;

    public View addContentView(View childView) {
        contentFrame.addView(childView);
        return childView;
    }

    @Override
    public boolean dispatchEvent(Class<?> targetClass, Object... params) {
        // params[0] must be the UpdateInfo to show.
        if (UpdateView.class == targetClass) {
            // Only when the update dialog is actually shown is the notification logged and the
            // event consumed; otherwise it is reported unhandled.
            if (UpdateDialogFragment.show(getSupportFragmentManager(), "update_dialog", (UpdateInfo) params[0])) {
                ComponentProvider componentProvider = (ComponentProvider) getApplicationContext();
                AppComponents primaryComponent = componentProvider.getPrimaryComponent();
                componentProvider.getSecondaryComponent()
                        .getSession()
                        .logStNotificationReceive(primaryComponent.getApiConfig(), primaryComponent.getExtState(), primaryComponent.getVpnState());
                return true;
            }
            return false;
        }

        // The application object must implement Navigator for this cast to succeed.
        return ((Navigator) getApplication()).dispatchEvent(targetClass, params);
    }

    public View inflateContent(int resId) {
        // Inflated without a parent, so the root's layout attributes from XML are ignored and the
        // frame's default parameters apply.
        final View view = LayoutInflater.from(this).inflate(resId, null, false);
        addContentView(view);
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        toolbar = findViewById(R.id.toolbar);
        titleView = toolbar.findViewById(R.id.title);
        contentFrame = findViewById(R.id.content);
        logoView = findViewById(R.id.logo);

        // The toolbar's own title is turned off in favour of titleView, which stays hidden until a
        // subclass shows it through getTitleView.
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        titleView.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves exactly like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a PopcornApplication keeps a navigator; clearing it on pause stops a paused
        // activity from receiving events.
        if (getApplication() instanceof PopcornApplication) {
            ((PopcornApplication) getApplication()).setNavigator(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering on every resume makes the foreground activity the one that receives events.
        if (getApplication() instanceof PopcornApplication) {
            ((PopcornApplication) getApplication()).setNavigator(this);
        }
    }

    public ImageView getLogoView() {
        return logoView;
    }

    public TextView getTitleView() {
        return titleView;
    }
}
