/*
 * Timed confirmation for one uuid and channel pair, made to sit in a DelayQueue and become
 * available once factor times the interval has passed since creation. Each retry through
 * nextAttempt doubles the factor. With the cap of 4, the delays run 1x, 2x and 4x the interval,
 * and then no further attempt is made.
 */
package app.discovery.connectivity;

import app.util.StringUtil;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

public class DelayedConfirmation implements Delayed {

	/**
	 * Cap on the factor: 1, 2 and 4 pass, 8 fails.
	 */
	private static final int LIMIT = 4;
	
	private final long interval;
	private final long expiresAt;
	private final String uuid;
	private final String channel;
	private final int multiplier;
	
	private boolean isWithinLimit(final int multiplier) {
		return multiplier <= LIMIT;
	}
	
	DelayedConfirmation(final long confirmInterval, final int factor, final String uuid, final String channel) {
		if (confirmInterval < 0) {
			throw new IllegalArgumentException("Invalid confirm interval, interval=" + confirmInterval);
		}
		else if (!isWithinLimit(factor)) {
			throw new IllegalArgumentException("Input multiply factor exceeds maximum allowed multiple factor, factor=" + factor);
		}
		else if (StringUtil.isNullOrEmpty(uuid)) {
			throw new IllegalArgumentException("Invalid input uuid, uuid=" + uuid);
		}
		else if (StringUtil.isNullOrEmpty(channel)) {
			throw new IllegalArgumentException("Invalid input channel, channel=" + channel);
		}
		
		// The deadline is fixed at construction from the wall clock; for example, an interval of
		// 60000 ms with factor 2 expires 120000 ms after now.
		this.expiresAt = System.currentTimeMillis() + (factor * confirmInterval);
		this.multiplier = factor;
		this.interval = confirmInterval;
		this.uuid = uuid;
		this.channel = channel;		
	}
	
	public DelayedConfirmation(final long interval, final String uuid, final String channel) {
		this(interval, 1, uuid, channel);
	}

	@Override
	public int compareTo(final Delayed other) {
		// Only other confirmations can be compared; any other Delayed type throws.
		if (!(other instanceof DelayedConfirmation)) {
			throw new UnsupportedOperationException();
		}
		final DelayedConfirmation that = (DelayedConfirmation) other;
		// Orders by deadline, so the DelayQueue head is always the earliest-due confirmation.
		return Long.valueOf(expiresAt).compareTo(that.getExpiresAt());
	}

	@Override
	public long getDelay(final TimeUnit unit) {
		// Turns negative once the deadline has passed, which is what lets DelayQueue.take release
		// it.
		return unit.convert(expiresAt - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
	}

	public boolean matches(final String uuid, final String channel) {
		// Null arguments give false, since equals is called on the stored fields, which the
		// constructor requires to be non-empty.
		return this.uuid.equals(uuid) && this.channel.equals(channel);
	}
	
	public String getChannel() {
		return channel;
	}
	
	public DelayedConfirmation nextAttempt() {
		// From a factor of 4 this gives 8, past the cap, so a null result means retries are used
		// up.
		final int nextMultiplier = multiplier * 2;
		if (!isWithinLimit(nextMultiplier)) {
			return null;
		}
		return new DelayedConfirmation(interval, nextMultiplier, uuid, channel);
	}
	
	public long getExpiresAt() {
		return expiresAt;
	}
	
	public String getUuid() {
		return uuid;
	}

}
