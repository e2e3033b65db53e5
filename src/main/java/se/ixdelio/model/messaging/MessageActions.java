/*
 * Turns a message's JSON object into an action and carries it out. parseAction picks the type from
 * the name field and fills a BrowserAction from url, or a NewContentAction from optional fields
 * with defaults. Unknown names and JSON errors return null. dispatchAction acts only on browser
 * actions, opening the URL in an external viewer.
 */
package se.ixdelio.model.messaging;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class MessageActions {

    public static MessagingEvent.Action parseAction(final JSONObject messageJsonObject) {
        try {
            // A missing name, or a missing url for openBrowser, throws JSONException, which is
            // caught below and yields null.
            switch (messageJsonObject.getString("name")) {
                case "openBrowser":
                    final BrowserAction openBrowserAction = new BrowserAction();
                    openBrowserAction.setUrl(messageJsonObject.getString("url"));
                    return openBrowserAction;
                case "openNewContent":
                    final NewContentAction openNewContentAction = new NewContentAction();

                    openNewContentAction.setNotificationType(messageJsonObject.has("notification_type") ? messageJsonObject.getString("notification_type") : "");
                    final String imdb = messageJsonObject.has("imdb") ? messageJsonObject.getString("imdb") : "";
                    // The id always ends up with the tt prefix: 123 becomes tt123, tt123 is kept,
                    // and a missing id becomes just tt.
                    openNewContentAction.setImdb(imdb.startsWith("tt") ? imdb : ("tt" + imdb));
                    openNewContentAction.setMediaType(messageJsonObject.has("media_type") ? messageJsonObject.getString("media_type") : "");
                    // Absent numeric fields default to -1; a present but non-numeric value throws,
                    // and the whole parse returns null.
                    openNewContentAction.setSeason(messageJsonObject.has("s") ? messageJsonObject.getInt("s") : -1);
                    openNewContentAction.setEpisode(messageJsonObject.has("e") ? messageJsonObject.getInt("e") : -1);
                    openNewContentAction.setFromEpisode(messageJsonObject.has("from_episode") ? messageJsonObject.getInt("from_episode") : -1);
                    openNewContentAction.setToEpisode(messageJsonObject.has("to_episode") ? messageJsonObject.getInt("to_episode") : -1);
                    openNewContentAction.setFromSeason(messageJsonObject.has("from_season") ? messageJsonObject.getInt("from_season") : -1);
                    openNewContentAction.setToSeason(messageJsonObject.has("to_season") ? messageJsonObject.getInt("to_season") : -1);
                    return openNewContentAction;
                default:
                    return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void dispatchAction(final Context context, final MessagingEvent.Action action) {
        // Any other action, including NewContentAction or null, is ignored, since instanceof is
        // false for them.
        if (action instanceof BrowserAction) openBrowser(context, (BrowserAction) action);
    }

    public static void openBrowser(final Context context, final BrowserAction openBrowserAction) {
        if (TextUtils.isEmpty(openBrowserAction.getUrl()))
            return;
        final String url = openBrowserAction.getUrl().startsWith("http") ? openBrowserAction.getUrl() : "http://" + openBrowserAction.getUrl();
        // Launch failures, such as no activity being able to handle the URL, are printed and
        // dropped.
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
