/*
 * Mutable bean for one subtitle option. The url stays null and the delay 0 until their setters
 * run; the unit of the delay is not fixed here.
 */
package se.ixdelio.store.values;

/**
 * One subtitle file offered for a title: where to fetch it and how far to shift its cues.
 */
public final class FilterValue {
    private String url;
    private int delay;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }
}
