/*
 * Subscribes and unsubscribes a show's notification topics on Firebase Cloud Messaging in two
 * steps: first the first topic, then, once that succeeds, the second. Each step's success listener
 * calls back into this class. The final callback records the result in the notifications table,
 * logs an analytics event and shows the optional message as a toast. If either step fails, the
 * chain stops and nothing is recorded.
 */
package se.ixdelio.features;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;

import se.ixdelio.analytics.Session;
import se.ixdelio.base.database.tables.Notifications;
import se.ixdelio.model.catalog.Category;
import se.ixdelio.util.Logger;
import se.ixdelio.mobile.AppComponents;
import se.ixdelio.mobile.ComponentProvider;
import se.ixdelio.util.HashUtils;

public class TopicManager {

    public enum SubscribeMode { MANUAL, AUTO, AUTO_BY_EXT }

    private final AppComponents app;

    public TopicManager(AppComponents app) {
        this.app = app;
    }

    // Topic names are MD5 hashes of the configured patterns with the id (without its two-letter prefix) filled in
    private String buildMd5Topic(String imdb) {
        // substring(2) throws for an id shorter than two characters; e.g. id tt123 with mask
        // show_{IMDB} hashes show_123.
        return HashUtils.md5(app.getApiConfig().get().tvshowUpdateNotify.topicMask.replace("{IMDB}", imdb.substring(2)));
    }

    private String buildMd5TopicSecond(String imdb) {
        return HashUtils.md5(app.getApiConfig().get().tvshowUpdateNotify.topicSecondMask.replace("{IMDB}", imdb.substring(2)));
    }

    /**
     * Both topic names are computed here and carried through the listeners, so later steps do not
     * rebuild them.
     */
    public void unsubscribe(final String imdb, final String message) {
        final String md5Topic = buildMd5Topic(imdb);
        final String md5TopicSecond = buildMd5TopicSecond(imdb);
        FirebaseMessaging.getInstance().unsubscribeFromTopic(md5Topic).addOnSuccessListener(new TopicUnsubscribeListener(this, md5Topic, md5TopicSecond, imdb, message));
    }

    /**
     * Runs only after the first topic was removed, and starts removing the second.
     */
    public void onUnsubscribed(final String md5Topic, final String md5TopicSecond, final String imdb, final String message, Void aVoid) {
        Logger.debug("md5Topic unsub success: " + md5Topic);
        FirebaseMessaging.getInstance().unsubscribeFromTopic(md5TopicSecond).addOnSuccessListener(new SecondTopicUnsubscribeListener(this, imdb, message, md5TopicSecond));
    }

    /**
     * Final step of unsubscribe: the id is marked excluded only after both topic removals
     * succeeded; the toast is skipped for a null or empty message.
     */
    public void onSecondUnsubscribed(String imdb, String message, String md5TopicSecond, Void aVoid) {
        Application application = app.getApp().getApplication();
        Context context = application.getApplicationContext();
        Session session = ((ComponentProvider) application).getSecondaryComponent().getSession();
        Notifications.setExcluded(context, imdb, true);
        if (!TextUtils.isEmpty(message))
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        session.logUns(app.getApiConfig(), app.getExtState(), app.getVpnState());
        Logger.debug("md5TopicSecond unsub success: " + md5TopicSecond);
    }

    public void onSubscribed(String md5Topic, String md5TopicSecond, SubscribeMode mode, Category item, int rangeStart, int rangeEnd, String message, Void aVoid) {
        Logger.debug("md5Topic sub success: " + md5Topic);
        FirebaseMessaging.getInstance().subscribeToTopic(md5TopicSecond).addOnSuccessListener(new TopicSubscribeListener(this, mode, item, md5TopicSecond, rangeStart, rangeEnd, message));
    }

    /**
     * The topic id comes from item.getTitle(), so the title must hold the prefixed id whose first
     * two characters the builders drop.
     */
    public void subscribe(final SubscribeMode mode, final Category item, final int rangeStart, final int rangeEnd, final String message) {
        String md5Topic = buildMd5Topic(item.getTitle());
        String md5TopicSecond = buildMd5TopicSecond(item.getTitle());
        FirebaseMessaging.getInstance().subscribeToTopic(md5Topic).addOnSuccessListener(new SecondTopicSubscribeListener(this, md5Topic, md5TopicSecond, mode, item, rangeStart, rangeEnd, message));
    }

    /**
     * Final step of subscribe: MANUAL and AUTO save the item, while AUTO_BY_EXT records the
     * episode range with the notify config instead; each mode logs its own analytics event.
     */
    public void onSecondSubscribed(final SubscribeMode mode, final Category item, String md5TopicSecond, int rangeStart, int rangeEnd, String message, Void aVoid) {
        Application application = app.getApp().getApplication();
        Context context = application.getApplicationContext();
        Session session = ((ComponentProvider) application).getSecondaryComponent().getSession();
        switch (mode) {
            case MANUAL:
                Notifications.saveItem(context, item);
                session.logSm(app.getApiConfig(), app.getExtState(), app.getVpnState());
                Logger.debug("md5TopicSecond sub manual success: " + md5TopicSecond);
                break;
            case AUTO:
                Notifications.saveItem(context, item);
                session.logSa(app.getApiConfig(), app.getExtState(), app.getVpnState());
                Logger.debug("md5TopicSecond sub auto success: " + md5TopicSecond);
                break;
            case AUTO_BY_EXT:
                Notifications.watchEpisode(context, app.getApiConfig().get().tvshowUpdateNotify, item, rangeStart, rangeEnd);
                session.logSae(app.getApiConfig(), app.getExtState(), app.getVpnState());
                Logger.debug("md5TopicSecond sub auto by ext success: " + md5TopicSecond);
                break;
        }
        // Null and empty messages both skip the toast.
        if (!TextUtils.isEmpty(message))
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
