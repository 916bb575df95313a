/*
 * Holds per-run counters that other classes in the package update directly through the protected
 * fields; toString reports them on one line.
 */
package com.jalnorex.jloader.processor.impl.pdo;

public class PDOStatistics {
  protected int lineCount = 0;
  protected int matchedRecordCount = 0;
  protected int unmatchedRecordCount = 0;
  protected int batchedInsertCount = 0;
  protected int successfulProcedureCount = 0;
  protected int failedProcedureCount = 0;

  public
  PDOStatistics() {

  }
  
	/**
	 * For example, 10 lines, 8 matched, 2 unmatched, 5 inserts, 3 successful and 0 failed
	 * procedures give "...: 10, 8 / 2, 5, 3 / 0".
	 */
	public String
	toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("# lines, records matched/unmatched, batched inserts, post load procedures successful/failed: ");
		sb.append(lineCount).append(", ");
		sb.append(matchedRecordCount);
		sb.append(" / ").append(unmatchedRecordCount);
		sb.append(", ").append(batchedInsertCount);
		sb.append(", ").append(successfulProcedureCount);
		sb.append(" / ").append(failedProcedureCount); 
		return sb.toString();
	}  	      
}
