package se.ixdelio.model.messaging;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the last message and hands each new one to the screens that listen.
 */
public final class MessageSender {
    private final List<MessagingListener> listeners = new ArrayList<>();
    private MessagingEvent event;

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
        event = message;
        for (MessagingListener listener : new ArrayList<>(listeners)) {
            listener.onMessage(message);
        }
    }

    public void addListener(MessagingListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(MessagingListener listener) {
        listeners.remove(listener);
    }
}
