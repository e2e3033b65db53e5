/*
 * Immutable: every field is fixed at construction and read only through the getters.
 */
package se.ixdelio.model.messaging;

/**
 * A message with a title, a text and up to two buttons; the positive button runs the action.
 */
public final class TextMessage extends MessagingEvent {
    private final String title;
    private final String text;
    private final String positiveText;
    private final String negativeText;
    private final Action action;

    /**
     * Any argument may be null: createMessage passes null buttons and action when the JSON lacks
     * them, and a null title when the push has neither a JSON title nor a notification title.
     */
    public TextMessage(String title, String text, String positiveText, String negativeText, Action action) {
        this.title = title;
        this.text = text;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.action = action;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getPositiveText() {
        return positiveText;
    }

    public String getNegativeText() {
        return negativeText;
    }

    public Action getAction() {
        return action;
    }
}
