/*
 * Persists prompt bookkeeping through PreferencesStore's typed getters and putters. Each getter
 * returns a fixed default, 0 or false, when nothing is stored under its key.
 */
package se.ixdelio.prefs;

import android.content.Context;

/**
 * App-wide flags and times: when the remote config was last fetched, which prompts were already
 * shown, and the per-mode flags of the external-app prompt.
 */
public final class PromptState extends PreferencesStore {

    /**
     * The fixed keys. Names given to setFlag are prefixed, so they stay apart from these.
     */
    private static final String KEY_LAST_FETCH_TIME = "last-fetch-time";
    private static final String KEY_NEW_CONTENT_SHOWN = "new-content-shown";
    private static final String KEY_LINK_DIALOG_SHOWN = "open-link-dialog-shown";
    private static final String KEY_LINK_SHOWN = "open-link-shown";

    public PromptState(Context context) {
        super(context);
    }

    @Override
    protected String getPreferencesName() {
        // Store name handed to PreferencesStore; every key of this class lives under it.
        return "prompt_state";
    }

    public long getLastFetchTime() {
        return getLong(KEY_LAST_FETCH_TIME, 0L);
    }

    public void setLastFetchTime(long time) {
        putLong(KEY_LAST_FETCH_TIME, time);
    }

    public boolean isNewContentShown() {
        return getBoolean(KEY_NEW_CONTENT_SHOWN, false);
    }

    public void setNewContentShown(boolean shown) {
        putBoolean(KEY_NEW_CONTENT_SHOWN, shown);
    }

    public boolean getFlag(String name) {
        // A flag named x is kept under "flag-x", and a name never set reads as false.
        return getBoolean("flag-" + name, false);
    }

    public void setFlag(String name, boolean value) {
        putBoolean("flag-" + name, value);
    }

    public boolean isLinkDialogShown() {
        return getBoolean(KEY_LINK_DIALOG_SHOWN, false);
    }

    public void setLinkDialogShown(boolean shown) {
        putBoolean(KEY_LINK_DIALOG_SHOWN, shown);
    }

    public boolean isLinkShown() {
        return getBoolean(KEY_LINK_SHOWN, false);
    }

    public void setLinkShown(boolean shown) {
        putBoolean(KEY_LINK_SHOWN, shown);
    }
}
