/*
 * Builds the settings screen from R.xml.settings and ties each preference to a store taken from
 * the primary component or from the application's bindings. A change listener sends the picked
 * value into its store through an updater object. Observers registered on a LifecycleBinder for
 * this fragment's lifecycle then refresh the summary or the switch state from the store, so the
 * screen always shows what was saved rather than what was tapped. Visibility of the VPN check and
 * the new-episodes switch comes from MergedStores that join the remote config with the setting
 * and, for the VPN check, the app mode. The static apply methods write a picked value into its
 * holder, and the other callbacks turn holder state back into summaries.
 */
package se.ixdelio.mobile.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SeekBarPreference;
import androidx.preference.SwitchPreferenceCompat;

import java.io.File;
import java.util.Locale;

import dp.ws.popcorntime.R;
import se.ixdelio.ActionPreference;
import se.ixdelio.AppComponent;
import se.ixdelio.LabelFormatter;
import se.ixdelio.arch.LifecycleBinder;
import se.ixdelio.arch.MergedStore;
import se.ixdelio.arch.Store;
import se.ixdelio.mobile.AppComponents;
import se.ixdelio.mobile.CategoryLabels;
import se.ixdelio.mobile.ComponentProvider;
import se.ixdelio.mobile.HardwareAccelerationLabels;
import se.ixdelio.navigation.Navigator;
import se.ixdelio.remoteconfig.RemoteConfig;
import se.ixdelio.settings.ClearOnExitHolder;
import se.ixdelio.settings.ConnectionsLimitHolder;
import se.ixdelio.settings.DeviceType;
import se.ixdelio.settings.DirectoryLayout;
import se.ixdelio.settings.IntArrayState;
import se.ixdelio.settings.IntValueState;
import se.ixdelio.settings.MaxDownloadSpeedHolder;
import se.ixdelio.settings.NewEpisodesNotifyHolder;
import se.ixdelio.settings.OnlyWifiHolder;
import se.ixdelio.settings.StartPageHolder;
import se.ixdelio.settings.StringState;
import se.ixdelio.settings.SubtitleFontColorHolder;
import se.ixdelio.settings.SubtitleFontSizeHolder;
import se.ixdelio.settings.SubtitleLanguageHolder;
import se.ixdelio.settings.VpnCheckHolder;
import se.ixdelio.settings2.DebugInfoClickHandler;
import se.ixdelio.settings2.Observer;
import se.ixdelio.viewmodel.LocaleUtils;
import se.ixdelio.viewmodel.Mode;

/**
 * The list of settings. A choice goes to its setting's binding, which saves it; each summary shows
 * the binding's current value. The VPN check shows only where the config offers it, and the
 * new-episodes switch only where the config enables following shows.
 */
public final class SettingsFragment extends PreferenceFragmentCompat {

    /**
     * Request code for FolderChooserActivity; onActivityResult only acts on results with this
     * code.
     */
    static final int REQUEST_FOLDER = 7;

    /**
     * Stores reached through the application's primary component: language, device profile, start
     * page, subtitles, cache folder, VPN check, config and mode.
     */
    private AppComponents components;
    /**
     * The application itself, used for the network bindings and the subtitle language.
     */
    private AppComponent bindings;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings, rootKey);
        Activity activity = requireActivity();
        components = ((ComponentProvider) activity.getApplication()).getPrimaryComponent();
        bindings = (AppComponent) activity.getApplication();
        // Observers end with this fragment's lifecycle, not the view's.
        LifecycleBinder host = LifecycleBinder.of(getLifecycle());
        Resources res = getResources();

        StringState locale = components.getAppLanguage().get();
        // The language codes are passed as both entry values and names. list() clones the names,
        // so the loop below can swap in display names without changing the codes used as values.
        ListPreference language = list("app-locale", locale.values, locale.values, locale.value);
        // Overwrites the entries in the preference's own array, so a code such as a two-letter
        // language tag is shown as its display name.
        for (int i = 0; i < locale.values.length; i++) {
            language.getEntries()[i] = LocaleUtils.getDisplayName(locale.values[i]);
        }
        // Returning true lets the ListPreference take the picked value as its own.
        language.setOnPreferenceChangeListener((p, v) -> {
            components.getAppLanguage().update(new SettingsValueObserver(v));
            return true;
        });
        host.observe(components.getAppLanguage(), state -> summary("app-locale", LocaleUtils.getDisplayName(state.value)));

        // Entry values are the enum constant names, so DeviceType.valueOf can turn the picked
        // string straight back into the constant.
        String[] types = {DeviceType.MOBILE.name(), DeviceType.TV.name()};
        ListPreference type = list("interface_type", types,
                new String[]{LabelFormatter.sourceLabel(res, DeviceType.MOBILE), LabelFormatter.sourceLabel(res, DeviceType.TV)},
                components.getDeviceProfile().get().name());
        type.setOnPreferenceChangeListener((p, v) -> {
            components.getDeviceProfile().set(DeviceType.valueOf((String) v));
            return true;
        });
        host.observe(components.getDeviceProfile(), value -> summary("interface_type", LabelFormatter.sourceLabel(res, value)));

        StartPageHolder start = components.getStartPage().get();
        // Start pages are stored as ints but ListPreference works with strings; applyStartPage
        // parses the picked string back.
        String[] pages = numbers(start.values);
        String[] pageNames = new String[pages.length];
        for (int i = 0; i < pages.length; i++) {
            pageNames[i] = CategoryLabels.getCategoryLabel(res, start.values[i]);
        }
        // The current value must be written the same way as the entries, for example 2 as "2", or
        // no entry is shown as selected.
        list("start-page", pages, pageNames, Integer.toString(start.value)).setOnPreferenceChangeListener((p, v) -> {
            components.getStartPage().update(new SettingsSelectionListener(v));
            return true;
        });
        host.observe(components.getStartPage(), holder -> summary("start-page", CategoryLabels.getCategoryLabel(res, holder.value)));

        IntArrayState acceleration = components.getHardwareAcceleration().get();
        String[] modes = numbers(acceleration.values);
        String[] modeNames = new String[modes.length];
        for (int i = 0; i < modes.length; i++) {
            modeNames[i] = HardwareAccelerationLabels.getHardwareAccelerationName(res, acceleration.values[i]);
        }
        list("hardware-acceleration", modes, modeNames, Integer.toString(acceleration.value)).setOnPreferenceChangeListener((p, v) -> {
            components.getHardwareAcceleration().update(new SettingsTimeObserver(v));
            return true;
        });
        host.observe(components.getHardwareAcceleration(), new SettingsOptionsListener(this));

        // The supported language codes serve as entry values; the names are their display names.
        SubtitleLanguageHolder subtitles = bindings.getSubtitleLanguageBinding().get();
        String[] languageNames = new String[subtitles.supportedLanguages.length];
        for (int i = 0; i < languageNames.length; i++) {
            languageNames[i] = LocaleUtils.getDisplayName(subtitles.supportedLanguages[i]);
        }
        list("subtitle-language", subtitles.supportedLanguages, languageNames, subtitles.value).setOnPreferenceChangeListener((p, v) -> {
            bindings.getSubtitleLanguageBinding().update(new SettingsValueListener(v));
            return true;
        });
        host.observe(bindings.getSubtitleLanguageBinding(), holder -> summary("subtitle-language", LocaleUtils.getDisplayName(holder.value)));

        SubtitleFontSizeHolder size = components.getSubtitleFontSize().get();
        // Sizes are float values written with Float.toString, for example 1.0f as "1.0", and
        // parsed back with Float.parseFloat when one is picked.
        String[] sizes = new String[size.sizes.length];
        String[] sizeNames = new String[sizes.length];
        for (int i = 0; i < sizes.length; i++) {
            sizes[i] = Float.toString(size.sizes[i]);
            sizeNames[i] = LabelFormatter.scaleLabel(res, size.sizes[i]);
        }
        // Float.toString(size.value) has to match one of the strings above exactly for the current
        // size to show as selected.
        list("subtitle-font-size", sizes, sizeNames, Float.toString(size.value)).setOnPreferenceChangeListener((p, v) -> {
            components.getSubtitleFontSize().update(new SettingsPlaybackObserver(v));
            return true;
        });
        host.observe(components.getSubtitleFontSize(), new SettingsPlayerListener(this));

        SubtitleFontColorHolder color = components.getSubtitleFontColor().get();
        String[] colorNames = new String[color.allowedValues.length];
        for (int i = 0; i < colorNames.length; i++) {
            colorNames[i] = LabelFormatter.subtitleColorLabel(res, color.allowedValues[i]);
        }
        list("subtitle-font-color", color.allowedValues, colorNames, color.value).setOnPreferenceChangeListener((p, v) -> {
            components.getSubtitleFontColor().update(new SettingsOptionListener(v));
            return true;
        });
        host.observe(components.getSubtitleFontColor(), new SettingsUpdateListener2(this));

        IntValueState upload = bindings.getMaxUploadSpeedBinding().get();
        // Values are the speeds as decimal strings; names come from speeds(), so 0 shows as
        // unlimited.
        list("maximum-upload-speed", numbers(upload.values), speeds(upload.values), Integer.toString(upload.value)).setOnPreferenceChangeListener((p, v) -> {
            bindings.getMaxUploadSpeedBinding().update(new SettingsLevelObserver(v));
            return true;
        });
        host.observe(bindings.getMaxUploadSpeedBinding(), new SettingsStateListener(this));

        MaxDownloadSpeedHolder download = bindings.getMaxDownloadSpeedBinding().get();
        list("maximum-download-speed", numbers(download.options), speeds(download.options), Integer.toString(download.value)).setOnPreferenceChangeListener((p, v) -> {
            bindings.getMaxDownloadSpeedBinding().update(new SettingsValueForwarder(v));
            return true;
        });
        host.observe(bindings.getMaxDownloadSpeedBinding(), new SettingsMenuListener(this));

        // The limit is picked between the holder's two bounds.
        ConnectionsLimitHolder connections = bindings.getConnectionsLimitBinding().get();
        // SeekBarPreference clamps its value to its bounds, so the bounds are set before the
        // observer first calls setValue with the stored limit.
        SeekBarPreference limit = findPreference("connections-limit");
        limit.setMin(connections.firstValue);
        limit.setMax(connections.secondValue);
        limit.setOnPreferenceChangeListener((p, v) -> {
            // The seek bar reports its value as an Integer, which is written straight into the
            // holder.
            bindings.getConnectionsLimitBinding().update(holder -> holder.connectionsLimit = (Integer) v);
            return true;
        });
        // Moving the bar also comes back here through the store, setting the same value again.
        host.observe(bindings.getConnectionsLimitBinding(), holder -> limit.setValue(holder.connectionsLimit));

        findPreference("only-wifi-connection").setOnPreferenceChangeListener((p, v) -> {
            bindings.getOnlyWifiBinding().update(new SettingsSyncListener(v));
            return true;
        });
        host.observe(bindings.getOnlyWifiBinding(), new SettingsFragmentListener(this));

        findPreference("chache-folder-path").setOnPreferenceClickListener(p -> {
            // The chosen folder arrives in onActivityResult, not through a change listener.
            startActivityForResult(new Intent(getContext(), FolderChooserActivity.class), REQUEST_FOLDER);
            return true;
        });
        // The folder path summary follows the cache-folder store, so it changes only once the
        // result has been stored.
        host.observe(components.getCacheFolder(), new SettingsSelectionListener2(this));

        findPreference("clear-on-exit").setOnPreferenceChangeListener((p, v) -> {
            components.getClearOnExit().update(new SettingsHistoryObserver(v));
            return true;
        });
        host.observe(components.getClearOnExit(), new SettingsHeaderListener(this));

        findPreference("check-vpn").setOnPreferenceChangeListener((p, v) -> {
            components.getVpnCheck().update(new SettingsSimpleObserver(v));
            return true;
        });
        // Joins three stores into one ViewState: the config sets visible, the VPN setting sets
        // enabled and the mode is copied as is. The observer fires when any of them changes.
        MergedStore<ViewState> vpnPanel = new MergedStore.Builder<>(new ViewState())
                .add(components.getApiConfig(), SettingsEventDispatcher.INSTANCE)
                .add(components.getVpnCheck(), SettingsDataListener.INSTANCE)
                .add(components.getMode(), (MergedStore.Combiner<ViewState, Mode>) (state, mode) -> state.mode = mode)
                .build();
        host.observe(vpnPanel, new SettingsPanelObserver(this));

        findPreference("tvshow-new-episodes-notify").setOnPreferenceChangeListener((p, v) -> {
            components.getNewEpisodesNotify().update(new SettingsUpdateListener(v));
            return true;
        });
        // Joins the config, which decides visibility, with the new-episodes setting, which gives
        // the switch state.
        MergedStore<FlagHolder> notifyPanel = new MergedStore.Builder<>(new FlagHolder())
                .add(components.getApiConfig(), new SettingsPairCallback(this))
                .add(components.getNewEpisodesNotify(), (MergedStore.Combiner<FlagHolder, NewEpisodesNotifyHolder>) (flags, holder) -> flags.checked = holder.value)
                .build();
        host.observe(notifyPanel, new SettingsStateObserver(this));

        ActionPreference version = findPreference("version");
        version.setSummary(components.getApp().getVersionName());
        // The same handler takes both the row click and the action button.
        DebugInfoClickHandler debugInfo = new DebugInfoClickHandler();
        version.setOnPreferenceClickListener(debugInfo);
        version.setActionListener(debugInfo);
        ActionPreference forum = findPreference("forum");
        ActionPreference more = findPreference("more-details");
        // The forum and more-details rows are shown or hidden each time the config changes.
        host.observe(components.getApiConfig(), new ActionPreferenceObserver(more, forum));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, cancelled picks and results without data go to the superclass
        // untouched.
        if (requestCode == REQUEST_FOLDER && resultCode == Activity.RESULT_OK && data != null) {
            // The picked folder path comes from the result's FolderChooserActivity.EXTRA_FOLDER
            // extra.
            components.getCacheFolder().update(new SettingsPrefListener(new File(data.getStringExtra(FolderChooserActivity.EXTRA_FOLDER))));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Sets values, names and the current value of the preference under key and returns it so a
     * listener can be attached. Names are cloned, so later edits to the entries array leave the
     * caller's array alone.
     */
    private ListPreference list(String key, String[] values, CharSequence[] names, String value) {
        ListPreference preference = findPreference(key);
        preference.setEntryValues(values);
        preference.setEntries(names.clone());
        preference.setValue(value);
        return preference;
    }

    /**
     * Turns ints into decimal strings, for example {0, 512} into {"0", "512"}, to serve as
     * ListPreference entry values.
     */
    private static String[] numbers(int[] values) {
        String[] numbers = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            numbers[i] = Integer.toString(values[i]);
        }
        return numbers;
    }

    private String[] speeds(int[] values) {
        String[] names = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            names[i] = speed(values[i]);
        }
        return names;
    }

    private String speed(int value) {
        // A positive value is shown as kilobytes per second, so 512 gives "512 KB/s"; 0 or a
        // negative value shows the unlimited label. Locale.ENGLISH keeps the digits ASCII.
        return value > 0 ? String.format(Locale.ENGLISH, "%d KB/s", value) : getString(R.string.unlimited);
    }

    /**
     * Does nothing when key is not in the preference tree.
     */
    private void summary(String key, CharSequence text) {
        Preference preference = findPreference(key);
        if (preference != null) {
            preference.setSummary(text);
        }
    }

    /**
     * Sets a switch's state without going through its change listener; missing keys are ignored.
     */
    private void checked(String key, boolean checked) {
        SwitchPreferenceCompat preference = findPreference(key);
        if (preference != null) {
            preference.setChecked(checked);
        }
    }

    // ---------------------------------------------------------------- values picked by the user

    static void applyAppLanguage(Object value, StringState state) {
        state.value = (String) value;
    }

    static void applyStartPage(Object value, StartPageHolder holder) {
        // The picked entry value is a string from numbers(), so it is parsed back to int.
        holder.value = Integer.parseInt((String) value);
    }

    static void applyHardwareAcceleration(Object value, IntArrayState state) {
        state.value = Integer.parseInt((String) value);
    }

    static void applySubtitleLanguage(Object value, SubtitleLanguageHolder holder) {
        holder.value = (String) value;
    }

    static void applySubtitleFontSize(Object value, SubtitleFontSizeHolder holder) {
        holder.value = Float.parseFloat((String) value);
    }

    static void applySubtitleFontColor(Object value, SubtitleFontColorHolder holder) {
        holder.value = (String) value;
    }

    static void applyMaxUploadSpeed(Object value, IntValueState state) {
        state.value = Integer.parseInt((String) value);
    }

    static void applyMaxDownloadSpeed(Object value, MaxDownloadSpeedHolder holder) {
        holder.value = Integer.parseInt((String) value);
    }

    static void applyOnlyWifi(Object value, OnlyWifiHolder holder) {
        // Switches report a Boolean, not a string, so the value is cast directly.
        holder.value = (Boolean) value;
    }

    static void applyCacheFolder(Object value, DirectoryLayout layout) {
        // The value here is the File built in onActivityResult.
        layout.setRoot((File) value);
    }

    static void applyClearOnExit(Object value, ClearOnExitHolder holder) {
        holder.value = (Boolean) value;
    }

    static void applyVpnCheck(Object value, VpnCheckHolder holder) {
        holder.value = (Boolean) value;
        // Unlike the plain boolean settings, this also marks the holder as set alongside the
        // value.
        holder.set = true;
    }

    static void applyNewEpisodesNotify(Object value, NewEpisodesNotifyHolder holder) {
        holder.value = (Boolean) value;
        // Also marks the holder as set, as applyVpnCheck does.
        holder.set = true;
    }

    // ---------------------------------------------------------------- summaries

    static void onHardwareAccelerationChanged(SettingsFragment fragment, IntArrayState state) {
        // Puts the label for the stored mode int into the summary.
        fragment.summary("hardware-acceleration",
                HardwareAccelerationLabels.getHardwareAccelerationName(fragment.getResources(), state.value));
    }

    static void onFontSizeChanged(SettingsFragment fragment, SubtitleFontSizeHolder holder) {
        fragment.summary("subtitle-font-size", LabelFormatter.scaleLabel(fragment.getResources(), holder.value));
    }

    static void onSubtitleFontColorChanged(SettingsFragment fragment, SubtitleFontColorHolder holder) {
        fragment.summary("subtitle-font-color", LabelFormatter.subtitleColorLabel(fragment.getResources(), holder.value));
    }

    static void onMaxUploadSpeedChanged(SettingsFragment fragment, IntValueState state) {
        // Uses the same formatting as the list entries, so 0 shows as unlimited.
        fragment.summary("maximum-upload-speed", fragment.speed(state.value));
    }

    static void onMaxSpeedChanged(SettingsFragment fragment, MaxDownloadSpeedHolder holder) {
        fragment.summary("maximum-download-speed", fragment.speed(holder.value));
    }

    void onOnlyWifiChanged(OnlyWifiHolder holder) {
        checked("only-wifi-connection", holder.value);
    }

    void onDirectoryLayoutChanged(DirectoryLayout layout) {
        // Clears the summary when no root folder is set.
        summary("chache-folder-path", layout.getRoot() != null ? layout.getRoot().getAbsolutePath() : null);
    }

    void onClearOnExitChanged(ClearOnExitHolder holder) {
        checked("clear-on-exit", holder.value);
    }

    // ---------------------------------------------------------------- config-driven entries

    /**
     * The VPN check is offered where the config says so.
     */
    static void applyVpnOptionVisibility(ViewState state, RemoteConfig config) {
        // A config without a vpn section hides the option.
        state.visible = config.vpn != null && config.vpn.showCheckVpnConnectionOption;
    }

    static void updateVpnState(ViewState state, VpnCheckHolder holder) {
        // The switch shows the stored VPN-check value.
        state.enabled = holder.value;
    }

    void updatePanel(ViewState state) {
        Preference preference = findPreference("check-vpn");
        if (preference != null) {
            // Both the config flag and FULL mode are required; in any other mode the row is hidden
            // even when the config offers it.
            preference.setVisible(state.visible && state.mode == Mode.FULL);
        }
        // The switch state is updated even when the row is hidden.
        checked("check-vpn", state.enabled);
    }

    void updateSettings(FlagHolder flags, RemoteConfig config) {
        // A config without a tvshowUpdateNotify section hides the switch.
        flags.enabled = config.tvshowUpdateNotify != null && config.tvshowUpdateNotify.enabled;
    }

    void updateFlags(FlagHolder flags) {
        Preference preference = findPreference("tvshow-new-episodes-notify");
        if (preference != null) {
            preference.setVisible(flags.enabled);
        }
        checked("tvshow-new-episodes-notify", flags.checked);
    }

    /**
     * The forum and more-details entries open the config's links and show only when it has them.
     */
    static void applyActionPreferences(ActionPreference secondary, ActionPreference primary, RemoteConfig config) {
        // The forum row keeps its title from the XML, because link skips a null title.
        link(primary, null, config.forumUrl);
        // Both title and url fall back to null when the config has no moreDetails, and a null url
        // hides the row.
        link(secondary, config.moreDetails != null ? config.moreDetails.title : null,
                config.moreDetails != null ? config.moreDetails.url : null);
    }

    private static void link(ActionPreference preference, String title, String url) {
        // Hidden for a null or empty url.
        preference.setVisible(url != null && !url.isEmpty());
        if (title != null) {
            preference.setTitle(title);
        }
        preference.setSummary(url);
        // The application context must implement Navigator; the click hands Observer.class and the
        // url to it, and navigate's result is returned as the click result.
        preference.setOnPreferenceClickListener(p -> ((Navigator) p.getContext().getApplicationContext()).navigate(Observer.class, url));
    }
}
