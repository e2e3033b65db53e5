/*
 * Base for work run later on the thread whose Looper created the Handler. schedule may post this
 * runnable more than once, and cancel removes every pending post of it.
 */
package se.ixdelio.stats;

import android.os.Handler;

public abstract class DelayedTask<T> implements Runnable {

    protected T value;
    private final Handler handler = new Handler();

    public abstract void execute();

    public void schedule(long delay) {
        handler.postDelayed(this, delay);
    }

    public void cancel() {
        handler.removeCallbacks(this);
    }
}
