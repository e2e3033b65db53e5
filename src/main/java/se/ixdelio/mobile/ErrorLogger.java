package se.ixdelio.mobile;

import k.a.p.c;

/**
 * The constructor argument is ignored. Each Throwable is only printed.
 */
class ErrorLogger implements c<Throwable> {
    ErrorLogger(PopcornApplication application) {
        // do nothing
    }

    @Override
    public void a(Throwable throwable) {
        throwable.printStackTrace();
    }
}
