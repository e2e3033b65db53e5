package se.ixdelio.model.messaging;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the last message and hands each new one to the screens that listen; one that no screen
 * received goes to the next listener, once.
 */
public final class MessageSender {
    private final List<MessagingListener> listeners = new ArrayList<>();
    private MessagingEvent event;
    private MessagingEvent undelivered;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface MessagingListener {
        void onMessage(MessagingEvent message);
    }

    public MessagingEvent getEvent() {
        return event;
    }

    public void send(MessagingEvent message) {
        if (message == null) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // A push arrives on the messaging thread; the listeners and fields are the main thread's.
            mainHandler.post(() -> send(message));
            return;
        }
        event = message;
        undelivered = listeners.isEmpty() ? message : null;
        for (MessagingListener listener : new ArrayList<>(listeners)) {
            listener.onMessage(message);
        }
    }

    public void addListener(MessagingListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        if (undelivered != null) {
            MessagingEvent message = undelivered;
            undelivered = null;
            listener.onMessage(message);
        }
    }

    public void removeListener(MessagingListener listener) {
        listeners.remove(listener);
    }
}
