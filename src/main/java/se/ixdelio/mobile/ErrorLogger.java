/*
 * Error consumer for RxJava streams that prints each received throwable's stack trace to standard
 * error.
 */
package se.ixdelio.mobile;

import io.reactivex.functions.Consumer;

class ErrorLogger implements Consumer<Throwable> {
    ErrorLogger(PopcornApplication application) {
        // do nothing
    }

    @Override
    public void accept(Throwable throwable) {
        throwable.printStackTrace();
    }
}
