/*
 * Keeps discovered service records in a map keyed by avahi name, with lookups by that name or by
 * the sid and uuid pair. Every method synchronizes on the registry.
 */
package app.discovery.jmdns;

import app.util.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MdnsRecordRegistry {
	private Map<String, MdnsServiceRecord> records = new HashMap<String, MdnsServiceRecord>();

	synchronized public MdnsServiceRecord find(String sid) {
		return records.get(sid);
	}

	/**
	 * Scans all records linearly and returns the first one matching both values. Returns null when
	 * either argument is null or empty. The parameter order is sid, then uuid.
	 */
	synchronized public MdnsServiceRecord findByUuidAndSid(String sid, String uuid) {
		if (StringUtil.isNullOrEmpty(uuid) || StringUtil.isNullOrEmpty(sid))
			return null;

		for (Iterator<MdnsServiceRecord> iterator = records.values().iterator(); iterator.hasNext();) {
			MdnsServiceRecord r = iterator.next();
			if (uuid.equals(r.getUuid()) && sid.equals(r.getSid())) {
				return r;
			}
		}

		return null;
	}

	synchronized public void clear() {
		records.clear();
	}

	synchronized public void add(MdnsServiceRecord record) {
		records.put(record.getAvahiName(), record);
	}

	/**
	 * Removing the old name first lets a record whose name changed, for example through a new
	 * sequence, take its predecessor's place without leaving the old entry behind.
	 */
	synchronized public void replace(MdnsServiceRecord oldRecord, MdnsServiceRecord newRecord) {
		records.remove(oldRecord.getAvahiName());
		records.put(newRecord.getAvahiName(), newRecord);
	}

	synchronized public MdnsServiceRecord findMatching(MdnsServiceRecord record) {
		if (record == null)
			return null;

		return findByUuidAndSid(record.getSid(), record.getUuid());
	}
}
