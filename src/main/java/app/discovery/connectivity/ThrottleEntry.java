/*
 * Timestamp throttle that starts at now and reports expired once more than duration milliseconds
 * have passed; with a duration of 30000 it expires 30001 ms later.
 */
package app.discovery.connectivity;

public class ThrottleEntry {
	
	private final long duration;
	private long lastSeen;
	
	public ThrottleEntry(final long duration) {
		if (duration < 0) {
			throw new IllegalArgumentException("Invalid timestamp=" + duration);
		}
		this.duration = duration;
		this.lastSeen = System.currentTimeMillis();
	}

	/**
	 * Synchronized because it may write lastSeen.
	 */
	public synchronized boolean isExpired() {
		final long now = System.currentTimeMillis();
		long elapsed = now - lastSeen;
		// A clock moved backwards resets the timestamp and counts as expired
		if (elapsed < 0) {
			lastSeen = now;
		}
	
		return elapsed < 0 || elapsed > duration;
	}

}
