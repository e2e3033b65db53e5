package se.ixdelio.mobile;

import k.a.p.c;

import java.util.Map;

/**
 * Passes the whole Map.Entry array to the application, without copying or filtering it.
 */
public final class EntryArrayHandler implements c<Map.Entry[]> {
    private final PopcornApplication application;

    public EntryArrayHandler(PopcornApplication application) {
        this.application = application;
    }

    @Override
    public final void a(Map.Entry[] entries) {
        application.onEntries(entries);
    }
}
