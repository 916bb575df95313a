package com.jalnorex.jloader.processor.impl.pdo;

/*
 * make sure that this object remains consistent with the duplicates detection
 */ 
public class PDORecordKey {
	private static String SEPARATOR = "-#-";
	private String key = null;
	private String recordType = null;
	private int duplicateCount = 0;

	public PDORecordKey(String recordType) {
		this.recordType = recordType;
		key = recordType;
	} 
  
	/**
	 * Appends a value to the key, preceded by the separator.
	 * @param keyDataValue String
	 */
	public void 
	appendKey(String keyDataValue) {
		// Values are appended in call order, so the same values in another order give another key.
		// For example, type "T" with "a" then "b" gives "T-#-a-#-b".
		key = key +SEPARATOR+ keyDataValue;
	} 
	
	// GETTERS
	
	public String 
	getKey() {
		return key;
	}
	
  public void 
  incDuplicates() {
  	// The duplicate count takes no part in equality or hashing, so counting does not move a key
  	// within a hash map.
  	duplicateCount++;
  }  
		
  public int 
  getDuplicateCount() {
  	return duplicateCount;
  }	     
	
	public int 
	hashCode() {
		// The key always starts with the record type, so keys that are equal also hash equally.
		return key.hashCode();
	}

	public boolean 
	equals(Object obj) {
		if (obj instanceof PDORecordKey) {
			return equals((PDORecordKey)obj);
		}
		return false;
	}

	public boolean 
	equals(PDORecordKey pdok) {
		return (recordType.compareTo(pdok.recordType) == 0 && key.compareTo(pdok.key) == 0);
	}
	
	public String 
	toString() {
	    return key +" duplicate count: "+duplicateCount;
	}    
}
