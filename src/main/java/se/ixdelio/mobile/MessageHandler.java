/*
 * RxJava Consumer that forwards each emitted store Value to the application's onValue method, one
 * call per emission.
 */
package se.ixdelio.mobile;

import io.reactivex.functions.Consumer;
import se.ixdelio.store.Value;

public final class MessageHandler implements Consumer<Value> {
    private final PopcornApplication application;

    public MessageHandler(PopcornApplication application) {
        this.application = application;
    }

    @Override
    public final void accept(Value value) {
        application.onValue(value);
    }
}
