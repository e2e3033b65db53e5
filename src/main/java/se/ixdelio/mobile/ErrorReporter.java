/*
 * Error consumer for RxJava streams that routes each throwable to the application's handleError
 * method instead of printing it.
 */
package se.ixdelio.mobile;

import io.reactivex.functions.Consumer;

public final class ErrorReporter implements Consumer<Throwable> {
    private final PopcornApplication application;

    public ErrorReporter(PopcornApplication application) {
        this.application = application;
    }

    @Override
    public final void accept(Throwable throwable) {
        application.handleError(throwable);
    }
}
