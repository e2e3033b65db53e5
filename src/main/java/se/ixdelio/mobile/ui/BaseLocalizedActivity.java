/*
 * Base activity that applies the locale chosen by the LocaleManager before its context is
 * attached. It recreates itself when the observed locale no longer matches its configuration, and
 * it routes navigation events to the application. The application holds this activity as its
 * navigator only between onResume and onPause. dispatchEvent forwards to the application whenever
 * the application implements Navigator, and returns false otherwise.
 */
package se.ixdelio.mobile.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

import se.ixdelio.arch.LifecycleBinder;
import se.ixdelio.mobile.ComponentProvider;
import se.ixdelio.mobile.PopcornApplication;
import se.ixdelio.navigation.Navigator;
import se.ixdelio.controller.locale.LocaleManager;

public abstract class BaseLocalizedActivity extends androidx.appcompat.app.AppCompatActivity implements Navigator {

    /**
     * Created from this activity's own lifecycle at construction; getPresenterHost hands out this
     * same instance.
     */
    private final LifecycleBinder presenterHost = LifecycleBinder.of(getLifecycle());

    private void applyLocale(Locale locale) {
        // Recreates only when the locale in the current configuration differs, so an emission of
        // the locale already applied does not restart the activity.
        if (!LocaleManager.getLocale(getResources().getConfiguration()).equals(locale))
        recreate();
    }

    public static void applyLocale(BaseLocalizedActivity activity, Locale locale) {
        activity.applyLocale(locale);
    }

    @Override
    public boolean dispatchEvent(Class<?> eventType, Object... args) {
        return getApplication() instanceof Navigator && ((Navigator) getApplication()).dispatchEvent(eventType, args);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        LocaleManager localeManager = ((ComponentProvider) newBase.getApplicationContext()).getSecondaryComponent().getLocaleManager();
        Configuration configuration = newBase.getResources().getConfiguration();
        localeManager.applyTo(configuration);

        // From API 17 the locale goes in as an override configuration and the activity uses a new
        // configuration context; older versions update the base resources in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Configuration overrideConfig = new Configuration();
            overrideConfig.setLocale(LocaleManager.getLocale(configuration));
            applyOverrideConfiguration(overrideConfig);
            newBase = newBase.createConfigurationContext(configuration);
        } else newBase.getResources().updateConfiguration(configuration, newBase.getResources().getDisplayMetrics());
        super.attachBaseContext(newBase);

        // Subscribed after super.attachBaseContext, once the localized context is in place.
        presenterHost.observe(localeManager.getLocaleState(), new LocaleObserver(this));
    }

    public final LifecycleBinder getPresenterHost() {
        return presenterHost;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (getApplication() instanceof PopcornApplication) {
            ((PopcornApplication) getApplication()).setNavigator(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getApplication() instanceof PopcornApplication) {
            ((PopcornApplication) getApplication()).setNavigator(this);
        }
    }
}
