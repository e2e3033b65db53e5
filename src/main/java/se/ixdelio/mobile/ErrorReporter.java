package se.ixdelio.mobile;

import k.a.p.c;

/**
 * Sends each Throwable to the application it was built with, which decides how to handle it.
 */
public final class ErrorReporter implements c<Throwable> {
    private final PopcornApplication application;

    public ErrorReporter(PopcornApplication application) {
        this.application = application;
    }

    @Override
    public final void a(Throwable throwable) {
        application.handleError(throwable);
    }
}
