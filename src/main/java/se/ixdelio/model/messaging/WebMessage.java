/*
 * Immutable; createHtmlMessage wraps the pushed "dialog_html" value as this url, unchanged.
 */
package se.ixdelio.model.messaging;

/**
 * A message shown as a web page.
 */
public final class WebMessage extends MessagingEvent {
    private final String url;

    public WebMessage(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
