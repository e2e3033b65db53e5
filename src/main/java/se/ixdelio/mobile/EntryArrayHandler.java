/*
 * RxJava Consumer that forwards each emitted array of raw Map.Entry objects unchanged to the
 * application's onEntries method.
 */
package se.ixdelio.mobile;

import io.reactivex.functions.Consumer;

import java.util.Map;

public final class EntryArrayHandler implements Consumer<Map.Entry[]> {
    private final PopcornApplication application;

    public EntryArrayHandler(PopcornApplication application) {
        this.application = application;
    }

    @Override
    public final void accept(Map.Entry[] entries) {
        application.onEntries(entries);
    }
}
