/*
 * Reads, adds and clears PDO record configurations in the database over JDBC, using two stored
 * procedures and a plain delete. Every method is static and works on the caller's Connection,
 * which it neither closes nor commits. Each method closes only the statements and result sets it
 * opens, in finally blocks. Reads turn one cursor row into a PDORecordConfiguration through
 * extractPDORecord.
 */
package com.jalnorex.jloader.processor.impl.pdo.sql;

import com.jalnorex.common.util.WmSqlUtil;
import com.jalnorex.jloader.processor.impl.pdo.model.PDORecordConfiguration;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

public class PDOConfigDAO
{
private static String  GET_PDO_CONFIG_SP = "{ CALL JLOADER_PDO.GET_PDO_RECORD(?, ?) }";
private static String  ADD_PDO_CONFIG_SP = "{ CALL JLOADER_PDO.ADD_PDO_RECORD(?, ?, ?, ?, ?, ?, ?) }";

private static Logger  logger = Logger.getLogger(PDOConfigDAO.class);

public PDOConfigDAO() {
}


public static PDORecordConfiguration getPDORecordConfiguration( Connection aConnection, String aRecordType ) 
throws SQLException
{
	CallableStatement 		cStmt = null;
	ResultSet 		        rs = null;
	PDORecordConfiguration	config = null;

	logger.info("Retrieve record configuration for record type: " + aRecordType );
	logger.debug("Executing procedure: " + GET_PDO_CONFIG_SP );

	cStmt = aConnection.prepareCall( GET_PDO_CONFIG_SP );
	try {
	cStmt.setString( 1, aRecordType );
	// -10 is the Oracle cursor type
	cStmt.registerOutParameter( 2, -10 );
	cStmt.execute();

	rs = (ResultSet) cStmt.getObject( 2 );
	// Only the first cursor row is used. The early return still runs the finally block, so the
	// cursor and the statement are closed.
	if ( !rs.next() ) {
          logger.info("Found no match for record type " + aRecordType + " returning null" );
          return( null );
	}

	config = extractPDORecord( rs );
        // The record type comes from the argument because extractPDORecord skips the first two
        // columns.
        config.setRecordType( aRecordType );
        
	} finally {
	WmSqlUtil.close( rs );
	WmSqlUtil.close( cStmt );
	}

	return( config );
}

public static void addPDORecordConfiguration( Connection aConnection, PDORecordConfiguration aPDORecord ) 
throws SQLException
{
	CallableStatement 	cStmt = null;

	logger.info("Add PDO Record Config : " + aPDORecord );
	logger.debug("Executing procedure: " + ADD_PDO_CONFIG_SP );
        
	cStmt = aConnection.prepareCall( ADD_PDO_CONFIG_SP );
	try {
	cStmt.setString(1, aPDORecord.getRecordType() );
	cStmt.setString(2, aPDORecord.getTableName() );
	cStmt.setString(3, aPDORecord.getPostLoadProcedure() );
	cStmt.setInt(4, aPDORecord.getMaxBatchCount() );
	cStmt.setString(5, aPDORecord.getDateFormatString() );
	// getKeyColumns joins the list with ", " or gives null when none is set; setKeyColumns splits
	// on commas and trims, so "ID, SEQ" reads back as the same two columns.
	cStmt.setString(6, aPDORecord.getKeyColumns() );
	// On reading, only an exact "Y" maps back to true.
	cStmt.setString(7, (aPDORecord.isPostLoadTracing() ? "Y" : "N") );
	cStmt.executeUpdate();
	} finally {
	WmSqlUtil.close(cStmt);
	}
}

public static void clearPDORecordConfiguration( Connection aConnection ) 
throws SQLException
{
  String 		statement = null;
  Statement 		stmt = null;
  int                   delete = 0;

  // Removes every row with no filter; with auto-commit off, the caller decides when this becomes
  // permanent.
  statement = "DELETE FROM jloader_pdo_record_type";
  stmt = aConnection.createStatement();
  try {
  delete = stmt.executeUpdate(statement);
  logger.debug("clearPDORecordConfiguration deleted: " + delete + " records ");
  } finally {
  WmSqlUtil.close(stmt);
  }
}

private static PDORecordConfiguration extractPDORecord(ResultSet rs) throws SQLException{

PDORecordConfiguration       config = null;
int                          columnCount = 0;
ResultSetMetaData            meta = null;
int                          columnNumber = 0;

  config = new PDORecordConfiguration();

  // skip past result set columns 1 & 2, not needed
  columnNumber += 2;

  config.setTableName( rs.getString( ++columnNumber ) );
  config.setPostLoadProcedure( rs.getString( ++columnNumber ) );
  // getInt returns 0 for SQL NULL, so a missing batch count becomes 0, not the default 50.
  config.setMaxBatchCount( rs.getInt( ++columnNumber ) );
  config.setDateFormatString( rs.getString( ++columnNumber ) );
  
  // key columns are only present when the result set has more than 7 columns
  meta =  rs.getMetaData();
  columnCount = meta.getColumnCount();
  // Columns are read by position. With eight columns, column 7 is the key list and column 8 the
  // tracing flag. With seven, column 7 is the tracing flag and no key columns are set.
  if( columnCount > 7 ) {
    config.setKeyColumns( rs.getString( ++columnNumber ) );
  }
  
  config.setPostLoadTracing( "Y".equals( rs.getString( ++columnNumber ) ) );
  
  return( config );
}

}
