package com.jalnorex.jloader.processor.impl.pdo.model;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Settings for one record type, filled either from the XML file or from the database. The batch
 * count starts at 50 and tracing starts off unless set.
 */
public class PDORecordConfiguration {

private String tableName;
private String postLoadProcedure;
private String recordType;
private int maxBatchCount = 50;
private String dateFormatString = null;
private boolean postLoadTracing = false;
private ArrayList keyColumnList = null;
private List counterNameList = null;
private SimpleDateFormat dateFormat = null;

public PDORecordConfiguration(){
}

/**
 * The max batch count and tracing keep their defaults. A null key column list leaves the key
 * columns unset.
 */
public PDORecordConfiguration( String aRecordType, String aTable, String aPostLoadProcedure, String aDateFormatString, String aKeyColumnList ){
  
  this.setRecordType( aRecordType );
	this.setTableName(aTable);
	this.setPostLoadProcedure(aPostLoadProcedure);
	this.setDateFormatString(aDateFormatString);
  this.setKeyColumns( aKeyColumnList );
}

/*
	Set the record type. The record type is the token found in the log file that
	identifies what type of record the line contains. Typically this might be
	something like *LOG, *PDATA, etc. but the actual values are application
	dependent.
*/
public void setRecordType(String aRecordType) {

  recordType = aRecordType;
}
public String getRecordType() {
  return(recordType);
}

	/**
	 * Sets the table who's record layout will house the log record.
	 * This method is normally set by the configuration file processor
	 */
public void setTableName(String aTableName) {
	tableName = aTableName;
}
	/**
	 * Returns the name of the table who's record layout will house the log record.
	 */
public String getTableName() {
	return(tableName);
}

	/**
	 * Sets the name of the Oracle PL/SQL procedure used to process the data after
	 * it is loaded into the database table. 
	 * This method is normally set by the configuration file processor 
	 */
public void setPostLoadProcedure(String aProcedure) {
	postLoadProcedure = aProcedure;
}
	/**
	 * Returns the name of the PL/SQL procedure used to process the data 
	 * after it is loaded into the database table. 
	 */
public String getPostLoadProcedure() {
	return(postLoadProcedure);
}

	/**
	 * Sets the date format for the data in the log record. The format String
	 * must follow the formatting rules for a java.text.SimpleDateFormat object.
	 * This method is normally set by the configuration file processor
	 */
public void setDateFormatString(String aDateFormat) {
	dateFormatString = aDateFormat;
}
	/**
	 * Returns the format string for the date fields in the log record. This format
	 * string is the raw string. Use getDateFormat to retrieve a SimpleDateFormat
	 * object that will do the formatting for you
	 */
public String getDateFormatString() {
	return(dateFormatString);
}

        /**
         * Creates a SimpleDateFormat object that you can use to do the formatting 
         * for the date fields in the log record. Use this method in favor of 
         * getDateFormatString whenever possible.
         */ 
public DateFormat getDateFormat() {
  // The formatter is built once from the format string and then reused, so a later
  // setDateFormatString call does not change the returned formatter. A null format string makes
  // SimpleDateFormat throw NullPointerException.
  if(dateFormat == null) {
    dateFormat = new SimpleDateFormat(dateFormatString);
  }
  return(dateFormat);
}

public String toString() {
  return(new StringBuffer("recordType: ")
    .append(recordType)
    .append(" table ")
    .append(tableName)
    .append(" date format ")
    .append(dateFormatString)
    .append(" column key set [")
    .append(getKeyColumns())
    .append("] post load procedure ")
    .append(postLoadProcedure)
    .append(" sql tracing ")
    .append(postLoadTracing)
    .toString() 
  );
}

	
public int getMaxBatchCount() {
	return(maxBatchCount);
}

	/**
	 * Sets the maximum batch count from its string form.
	 * This method is normally set by the configuration file processor
	 */
public void setMaxBatchCount( String aMaxBatchCount ) {
	
	// Throws NumberFormatException for null or non-numeric text. Surrounding spaces are not
	// trimmed here.
	maxBatchCount = Integer.parseInt( aMaxBatchCount );
}
public void setMaxBatchCount( int aMaxBatchCount ) {
	
	maxBatchCount = aMaxBatchCount;
}
public boolean isPostLoadTracing() {
  return(postLoadTracing);
}

public void setPostLoadTracing(boolean aTracingFlag) {
  postLoadTracing = aTracingFlag;
}
public void setKeyColumns( String aColumnList ) {
  
  // A null list leaves any earlier key column list in place.
  if( aColumnList != null )
    setColumnList( aColumnList );
}

private void setColumnList( String aKeyColumnList ) {

  String[]  columnList = null;

  // Each entry is trimmed and upper-cased, so " id, name " gives [ID, NAME]. An empty string still
  // yields one empty entry.
  columnList = aKeyColumnList.split( "," );
  keyColumnList = new ArrayList( columnList.length );
  for( int i = 0; i < columnList.length; i++ ) {
    String keyColumn = columnList[i].trim().toUpperCase();
    keyColumnList.add( keyColumn );
  }
}

public List getKeyColumnList() {
  return( keyColumnList );
}

public boolean isKeyColumnListConfigured() {
  
  return( keyColumnList != null && keyColumnList.size() > 0 );
}

public String getKeyColumns() {
  
  // Callers such as toString and the database insert get null here, not an empty string.
  if( !isKeyColumnListConfigured() ) 
    return( null );
  
  StringBuffer keyColumns = null;
  // Joins with ", ", so [ID, NAME] becomes "ID, NAME". This is the form that setKeyColumns splits
  // back apart.
  for( Iterator it = keyColumnList.iterator(); it.hasNext(); ) {
    String column = (String)it.next();
    if( keyColumns == null ) {
      keyColumns = new StringBuffer( column );
    } else {
      keyColumns.append(", ").append( column );
    }
  }
  
  return( keyColumns.toString() );
}

public void setCounterNameList( List aList ) {
  
  counterNameList = aList;
}

public List getCounterNameList() {
  
  return( counterNameList );
}
}
