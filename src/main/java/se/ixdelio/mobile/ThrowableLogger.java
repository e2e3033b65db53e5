/*
 * Stateless shared error consumer that prints the stack trace of each throwable it receives to
 * standard error.
 */
package se.ixdelio.mobile;

import io.reactivex.functions.Consumer;

public final class ThrowableLogger implements Consumer<Throwable> {
    public static final ThrowableLogger INSTANCE = new ThrowableLogger();

    private ThrowableLogger() {
        // do nothing
    }

    @Override
    public final void accept(Throwable throwable) {
        throwable.printStackTrace();
    }
}
