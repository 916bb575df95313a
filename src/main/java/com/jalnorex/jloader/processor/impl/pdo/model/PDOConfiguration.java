package com.jalnorex.jloader.processor.impl.pdo.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The record configurations of a PDO processor, by record type.
 */
public class PDOConfiguration {

	private Map pdoEntries = new HashMap();

	public PDOConfiguration() {
	}

	/**
	 * @return the configuration of the record type, or null if it has none
	 */
	public PDORecordConfiguration mapPDOEntry(String recordType) {
		return (PDORecordConfiguration) pdoEntries.get(recordType);
	}

	public void addPDOEntry(PDORecordConfiguration entry) {
		pdoEntries.put(entry.getRecordType(), entry);
	}

	public String toString() {
		return "PDOConfiguration " + pdoEntries.keySet();
	}
}
