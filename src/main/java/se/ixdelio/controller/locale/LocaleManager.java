/*
 * Keeps the app's chosen locale in a Store seeded with the default Locale and pushes it into the
 * Application's resource configuration. A string preference observer parses requested codes and
 * sets the store only on a real change. The store's own observer then updates resources. A
 * component callback reapplies the stored locale after every configuration change. applyTo can
 * also be called on any other Configuration to stamp the same locale onto it.
 */
package se.ixdelio.controller.locale;

import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

import se.ixdelio.arch.Store;
import se.ixdelio.settings.StringBinding;
import se.ixdelio.settings.StringState;

public class LocaleManager {

    private final Store<Locale> localeState = new Store<>(Locale.getDefault());
    protected final Application application;

    public LocaleManager(final Application application, final StringBinding localePref) {
        this.application = application;

        application.registerComponentCallbacks(new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                updateResources(localeState.get());
            }

            @Override
            public void onLowMemory() {}
        });
        localePref.addObserver(new LocaleRequestListener(this));
        localeState.addObserver(new LocaleChangeListener(this));
    }

    @SuppressWarnings("deprecation")
    private void updateResources(Locale locale) {
        Configuration conf = application.getResources().getConfiguration();
        if (applyTo(conf)) {
            application.getResources().updateConfiguration(conf, application.getResources().getDisplayMetrics());
        }
    }

    @SuppressWarnings("deprecation")
    public static Locale getLocale(Configuration configuration) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return configuration.getLocales().get(0);
        } else {
            return configuration.locale;
        }
    }

    public static void onLocaleChanged(LocaleManager manager, Locale locale) {
        manager.updateResources(locale);
    }

    public Store<Locale> getLocaleState() {
        return localeState;
    }

    public void onLocaleRequested(StringState state) {
        Locale locale;

        // "en_US" gives ["en","US"] and Locale("en","US"); "en" gives Locale("en"); a code with
        // three parts such as "a_b_c" keeps only Locale("a"). value must be non-null.
        String[] tokens = state.value.split("_");
        if (tokens.length == 2) {
            locale = new Locale(tokens[0], tokens[1]);
        } else {
            locale = new Locale(tokens[0]);
        }

        // Only a different locale is stored, so the observer chain and resource update run only
        // for real changes.
        if (!locale.equals(localeState.get())) {
            localeState.set(locale);
        }
    }

    /**
     * Returns true only when conf held a different locale and was changed; from API 17 setLocale
     * is used, earlier the public field.
     */
    public boolean applyTo(Configuration conf) {
        Locale locale = localeState.get();
        if (!getLocale(conf).equals(locale)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                conf.setLocale(locale);
            } else {
                conf.locale = locale;
            }
            return true;
        }
        return false;
    }
}
