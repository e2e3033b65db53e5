package se.ixdelio.mobile;

import k.a.p.c;

/**
 * Shared stateless instance. The private constructor keeps INSTANCE the only one.
 */
public final class ThrowableLogger implements c<Throwable> {
    public static final ThrowableLogger INSTANCE = new ThrowableLogger();

    private ThrowableLogger() {
        // do nothing
    }

    @Override
    public final void a(Throwable throwable) {
        throwable.printStackTrace();
    }
}
