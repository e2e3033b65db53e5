/*
 * Starts the given Runnable on a new thread and returns without waiting.
 */
package app.util;

public class ThreadUtil {
	public static void startInNewThread(final Runnable target) {
		Thread thread = new Thread(target);
		thread.start();
	}
}
