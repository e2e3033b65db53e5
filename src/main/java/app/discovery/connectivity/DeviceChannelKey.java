/*
 * Value key pairing a non-empty device uuid with a non-empty channel name. Equality and hash use
 * both fields, so it serves as a set element, queue item and map key.
 */
package app.discovery.connectivity;

import app.util.StringUtil;

public class DeviceChannelKey {
	
	private String channel;
	private String uuid;
	
	public DeviceChannelKey(final String uuid, final String channel) {
		setFields(uuid, channel);
	}
	
	private void setFields(final String uuid, final String channel) {
		if (StringUtil.isNullOrEmpty(uuid)) {
			throw new IllegalArgumentException("Input uuid is null");
		}
		else if (StringUtil.isNullOrEmpty(channel)) {
			throw new IllegalArgumentException("Input channel is null");
		}
		
		this.uuid = uuid;
		this.channel = channel;
	}

	public String getChannel() {
		return channel;
	}

	public String getUuid() {
		return uuid;
	}
	
	@Override
	public boolean equals(final Object object) {
		boolean success = false;
		if (object instanceof DeviceChannelKey) {
			final DeviceChannelKey that = (DeviceChannelKey) object;
			success = this.uuid.equals(that.getUuid()) && this.channel.equals(that.getChannel());
		}
		return success;
	}

	@Override
	public int hashCode() {
		// Combines both field hashes so that keys equal by equals share a hash; int overflow
		// simply wraps.
		return this.uuid.hashCode() * 97 + this.channel.hashCode();
	}
}
