/*
 * Represents one advertised service identified by a name of the form sid:uuid:hash:sequence, with
 * parsing and composing of that name plus resolve-state and completion flags. parse and compose
 * are inverses for valid parts. The constructor is private, so instances come only from parse.
 */
package app.discovery.jmdns;

import app.discovery.jmdns.util.TxtRecordCodec;
import app.util.Logger;
import app.util.StringUtil;

public class MdnsServiceRecord {
	public static enum ResolveState {
		COMPLETED, NEED_RESOLVE, NEED_CONNECT
	}

	private String sid;
	private String uuid;
	private String hash;
	private int sequence;
	private String avahiName;
	private ResolveState state = ResolveState.COMPLETED;
	private boolean completed;

	private MdnsServiceRecord(String sid, String uuid, String hash, int sequence, String avahiName) {
		this.sid = sid;
		this.uuid = uuid;
		this.hash = hash;
		this.sequence = sequence;
		this.avahiName = avahiName;
	}

	/**
	 * A null or empty name throws, while a malformed one returns null. Example: "s:u:h:7" yields
	 * sid s, uuid u, hash h and sequence 7 if the codec accepts 7 as a version. "s:u:h:" splits
	 * into three tokens because String.split drops trailing empty strings, so it returns null.
	 */
	public static MdnsServiceRecord parse(String avahiName) {
		if (StringUtil.isNullOrEmpty(avahiName)) {
			throw new IllegalArgumentException("Invalid avahi service name=" + avahiName);
		}

		String[] tokens = avahiName.split(":");
		if (tokens == null || tokens.length != 4) {
			return null;
		}

		// Stays -1 when the last token isn't a number, and the version check below then decides.
		int val = -1;
		String str = tokens[3];
		try {
			val = Integer.parseInt(str);
		} catch (NumberFormatException e) {
			Logger.logInfo("AndroidMdnsRecord", "Fail to parse version str=" + str);
		}

		String sid = tokens[0];
		String uuid = tokens[1];
		String hash = tokens[2];

		if (StringUtil.isNullOrEmpty(sid) || StringUtil.isNullOrEmpty(uuid) || StringUtil.isNullOrEmpty(hash)
				|| !TxtRecordCodec.isValidVersion(val)) {
			return null;
		}

		return new MdnsServiceRecord(sid, uuid, hash, val, avahiName);
	}

	/**
	 * Builds the name that parse reads. It returns null instead of throwing when a part is empty
	 * or the sequence is not a valid version.
	 */
	public static String compose(String sid, String uuid, String hash, int sequence) {
		if (StringUtil.isNullOrEmpty(sid) || StringUtil.isNullOrEmpty(hash) || StringUtil.isNullOrEmpty(uuid)
				|| !TxtRecordCodec.isValidVersion(sequence)) {
			Logger.logTrace("AndroidMdnsRecord",
					"Fail to compile avahi service name using:" + sid + "," + uuid + "," + hash + "," + sequence);
			return null;
		}

		StringBuffer sb = new StringBuffer();
		sb.append(sid).append(":").append(uuid).append(":").append(hash).append(":").append(sequence);

		return sb.toString();
	}

	synchronized public String getAvahiName() {
		return avahiName;
	}

	public void setState(ResolveState state) {
		this.state = state;
	}

	synchronized public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	synchronized public String getHash() {
		return hash;
	}

	public ResolveState getState() {
		return state;
	}

	synchronized public int getSequence() {
		return sequence;
	}

	synchronized public String getSid() {
		return sid;
	}

	synchronized public String getUuid() {
		return uuid;
	}

	synchronized public boolean isCompleted() {
		return completed;
	}

	synchronized public String toString() {
		return "avahi service name=" + avahiName + " sid=" + sid + " uuid=" + uuid + " hash=" + hash + " sequence="
				+ sequence + " completed=" + completed;
	}
}
