package com.jalnorex.jloader.processor.impl.pdo;

import java.util.HashMap;
import java.util.Map;

/**
 * The record keys seen in one entry, for the duplicate check.
 */
public class PDORecordKeyCache {

	private Map keys = new HashMap();

	public PDORecordKeyCache() {
	}

	/**
	 * @return the equal key seen before (its duplicate count raised), or null after storing this
	 *         new key
	 */
	public PDORecordKey isDuplicate(PDORecordKey key) {
		PDORecordKey existing = (PDORecordKey) keys.get(key);
		if (existing == null) {
			keys.put(key, key);
		} else {
			existing.incDuplicates();
		}
		return existing;
	}
}
