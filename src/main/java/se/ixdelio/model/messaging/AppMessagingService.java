/*
 * Each push is read once in onMessageReceived, turned into a TextMessage or WebMessage by the
 * static builders, and sent through the application's MessageSender. The builders are public, so
 * other code can build the same messages.
 */
package se.ixdelio.model.messaging;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

import se.ixdelio.ServiceComponent;

/**
 * Receives pushed messages and hands them to the MessageSender. A message's data holds either
 * "dialog", a JSON object with title, text, positive, negative and an optional action, or
 * "dialog_html", the url of a page to show.
 */
public final class AppMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        MessageSender sender = ((ServiceComponent) getApplication()).getMessageSender();
        String dialog = remoteMessage.getData().get("dialog");
        String html = remoteMessage.getData().get("dialog_html");
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // "dialog" wins when both keys are present; the notification's title and body serve only
        // as fallbacks, and a push with neither key is not sent.
        if (dialog != null) {
            sender.send(createMessage(dialog, notification != null ? notification.getTitle() : null,
                    notification != null ? notification.getBody() : null));
        } else if (html != null) {
            sender.send(createHtmlMessage(html));
        }
    }

    /**
     * The title and text of the JSON win; the given ones are used where it has none. Unreadable
     * JSON is shown as the text itself.
     */
    public static MessagingEvent createMessage(String json, String title, String text) {
        try {
            // optString returns its fallback when a key is absent: {"text":"Hi"} with a
            // notification titled "News" gives the title "News" and the text "Hi". The button
            // texts fall back to null, and an action is parsed only when its key exists.
            JSONObject message = new JSONObject(json);
            return new TextMessage(message.optString("title", title), message.optString("text", text),
                    message.optString("positive", null), message.optString("negative", null),
                    message.has("action") ? MessageActions.parseAction(message.getJSONObject("action")) : null);
        } catch (JSONException e) {
            // Any JSONException ends the parse, including an "action" that is not an object; the
            // raw string then becomes the text, and the buttons and action are null.
            return new TextMessage(title, json, null, null, null);
        }
    }

    public static MessagingEvent createHtmlMessage(String url) {
        return new WebMessage(url);
    }
}
