package se.ixdelio.mobile;

import k.a.p.c;
import se.ixdelio.store.Value;

/**
 * Passes each Value to the application it was built with.
 */
public final class MessageHandler implements c<Value> {
    private final PopcornApplication application;

    public MessageHandler(PopcornApplication application) {
        this.application = application;
    }

    @Override
    public final void a(Value value) {
        application.onValue(value);
    }
}
