/*
 * Alert dialog offering an external app for a watch or download request, with its title, message
 * and button texts taken from the ext section of the API config. show sets the request, text size
 * and dismiss callback, and onAttach reads the session and the ext config. onCreate and
 * onCreateDialog give up when either the request or ext is missing. The positive button opens the
 * install page, may start ExtLaunchService and may subscribe through TopicManager. onNegativeClick
 * and runCallbacks report a cancel to the session and run the dismiss callback.
 */
package se.ixdelio.mobile.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;

import se.ixdelio.ExtLaunchService;
import se.ixdelio.LinkUtils;
import se.ixdelio.ServiceComponent;
import se.ixdelio.base.database.tables.Notifications;
import se.ixdelio.store.filter.FilterState;
import se.ixdelio.remoteconfig.AlertConfig;
import se.ixdelio.remoteconfig.ExtConfig;
import se.ixdelio.remoteconfig.TvshowUpdateNotifyConfig;
import se.ixdelio.mobile.ComponentProvider;
import se.ixdelio.model.CacheEntry;
import se.ixdelio.model.catalog.Category;
import se.ixdelio.model.catalog.EpisodeGroup;
import se.ixdelio.model.catalog.SearchResult;
import se.ixdelio.features.TopicManager;
import se.ixdelio.analytics.Session;
import se.ixdelio.util.TextFormatter;
import se.ixdelio.util.UrlUtils;
import se.ixdelio.WindowUtils;

public final class StreamActionDialogFragment extends FragmentHostActivity {

    /**
     * request, textSize and dismissCallback come only from show; session and ext are filled in
     * onAttach.
     */
    private CacheEntry request;
    private int textSize;
    private Runnable dismissCallback;
    private Session session;
    private ExtConfig ext;

    private void populateDialog(androidx.appcompat.app.AlertDialog.Builder builder, AlertConfig alert) {
        // fresh picks the tv texts, otherwise the movie texts, for both the title and the message.
        String title = TextFormatter.format(request.fresh ? alert.tvTitle : alert.movieTitle, false);
        builder.setTitle(WindowUtils.parseHtml(title));

        String msg = TextFormatter.format(request.fresh ? alert.tvMsg : alert.movieMsg, false);
        Spanned html = WindowUtils.parseHtml(msg);
        // The size span covers indexes 0 up to length-1 exclusive, leaving the final character at
        // default size; for example, a parsed length of 6 gives a span over characters 0 to 4.
        // Messages of length 0 or 1 get no span.
        if (html instanceof Spannable && html.length() > 1) {
            Spannable span = (Spannable) html;
            span.setSpan(new AbsoluteSizeSpan(textSize), 0, html.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        builder.setMessage(html);

        // Each button is added only when its text is non-empty.
        if (!TextUtils.isEmpty(alert.positiveBtn)) {
            builder.setPositiveButton(WindowUtils.parseHtml(alert.positiveBtn), new DialogClickListener(this));
        }

        if (!TextUtils.isEmpty(alert.negativeBtn)) {
            builder.setNegativeButton(WindowUtils.parseHtml(alert.negativeBtn), new DialogClickForwarder(this));
        }
    }

    public static void runCallbacks(StreamActionDialogFragment fragment) {
        fragment.runCallbacks();
    }

    /**
     * Returns false when showFragment gives back no fragment. The fields are set after the fragment is
     * created, so they are lost if the system recreates it.
     */
    public static boolean show(androidx.fragment.app.FragmentManager fm, String tag, CacheEntry request, int textSize, Runnable dismissCallback) {
        StreamActionDialogFragment fragment = FragmentHostActivity.showFragment(StreamActionDialogFragment.class, fm, tag, null);
        if (fragment != null) {
            fragment.request = request;
            fragment.textSize = textSize;
            fragment.dismissCallback = dismissCallback;
            return true;
        } else return false;
    }

    private void runCallbacks() {
        if (ext != null) {
            // The cancel is reported only when the ext config was found; the callback runs only if
            // show supplied one.
            session.onInstallDialogCancel(ext.mode);
        }
        if (dismissCallback != null) {
            dismissCallback.run();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        session = ((ComponentProvider) context.getApplicationContext()).getSecondaryComponent().getSession();
        // Read when the fragment is attached, which comes before onCreate, so the ext check there
        // sees it.
        ext = ((ComponentProvider) context.getApplicationContext()).getPrimaryComponent().getApiConfig().get().ext;
    }

    public void onPositiveClick(DialogInterface dialog, int which) {
        Activity activity = getActivity();
        FilterState messageBus = ((ServiceComponent) activity.getApplicationContext()).getFilterState();
        // Everything below runs only when LinkUtils.isSupported accepts the ext config, the
        // current source and the request key; otherwise the click does nothing further. This path
        // does not run dismissCallback.
        if (LinkUtils.isSupported(getActivity(), ext, messageBus.observeSources().getValue(), request.key)) {
            session.onInstallDialogGp(ext.mode);
            launchExternalApp(activity, messageBus.observeSources().getValue());

            TvshowUpdateNotifyConfig config = ((ComponentProvider) activity.getApplicationContext()).getPrimaryComponent().getApiConfig().get().tvshowUpdateNotify;
            Category category = messageBus.observeSources().getValue();
            // season and episode start at -1 and stay so when nothing is selected, which blocks
            // the subscription.
            int season = -1;
            EpisodeGroup seasonGroup = messageBus.observeYears().getSelected();
            if (seasonGroup != null) season = seasonGroup.getSeasonNumber();
            int episode = -1;
            SearchResult episodeResult = messageBus.observeRatings().getSelected();
            if (episodeResult != null) episode = episodeResult.getTotalResults();
            // Subscribing needs the notify config, a category, a season and an episode of at least
            // 0, and Notifications.shouldSubscribe agreeing.
            if (config != null && category != null && season > -1 && episode > -1 && Notifications.shouldSubscribe(activity, config, category)) {
                ((ComponentProvider) activity.getApplication()).getSecondaryComponent().getTopicManager().subscribe(TopicManager.SubscribeMode.AUTO_BY_EXT, category, season, episode, null);
            }
        }
    }

    /**
     * Opens the external app's install page; once the app is there, ExtLaunchService opens the
     * title in it, when the config asks for that.
     */
    private void launchExternalApp(Activity activity, Category category) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ext.installUrl)));
        // ExtLaunchService starts only with a non-null, enabled launch config and a non-empty
        // schemaMask. Its URL is built from the mask, the category and the request key, then
        // sanitized.
        if (ext.launch != null && ext.launch.enabled && !TextUtils.isEmpty(ext.schemaMask)) {
            ExtLaunchService.start(activity, LinkUtils.sanitizeQuery(Uri.parse(UrlUtils.buildUrl(ext.schemaMask, true, category, request.key))));
        }
    }

    public boolean onKeyDown(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Back dismisses now and posts DelegateRunnable 125 ms later on this thread's Handler.
            // Returning true consumes the key; other keys return false and keep the default
            // handling.
            new Handler().postDelayed(new DelegateRunnable(this), 125);
            dismiss();
            return true;
        } else return false;
    }

    public void onNegativeClick(DialogInterface dialog, int which) {
        runCallbacks();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        // Without a request or an ext config there is nothing to show, for example after the
        // system recreated the fragment, so it dismisses at once.
        if (request == null || ext == null) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (request != null && ext != null) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());

            // Only the keys "watch" and "download" fill the builder with an alert.
            if ("watch".equals(request.key)) {
                populateDialog(builder, ext.watchAlert);
            } else if ("download".equals(request.key)) {
                populateDialog(builder, ext.downloadAlert);
            }

            Dialog dialog = builder.create();
            // Key events reach this fragment through DialogKeyForwarder.
            dialog.setOnKeyListener(new DialogKeyForwarder(this));
            return dialog;
        } else return super.onCreateDialog(savedInstanceState);
    }
}
