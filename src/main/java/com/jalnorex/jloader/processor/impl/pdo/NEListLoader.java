/*
 * Loads a list of space-separated values into a table: load reads each line, processLine turns it
 * into one batched row of the insert statement built for that table, and the whole batch is
 * executed once after the last line.
 */
package com.jalnorex.jloader.processor.impl.pdo;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.common.util.DelimitedStringUtil;
import com.jalnorex.jloader.processor.impl.util.sql.ColumnMetaData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Small utility class that loads the NE list into a temporary table
 */
public class NEListLoader {
  private static Logger logger = Logger.getLogger(NEListLoader.class);
  private static String NE_LIST_TABLE = "JLOADER_NE_LIST_TMP";

  public void
  load(Connection con, Reader r) throws JLoaderException {
    logger.info("Loading ne_list into temporary table");
    // The column metadata of this entry sets how many values each line supplies and in what order.
    PreparedStatementEntry psEntry = PDOUtil.createInsertStatement(NE_LIST_TABLE, con);
    Object conversion = null;    		
    BufferedReader br = new BufferedReader(r);
    String line;
  
  
    try {
      while ((line = br.readLine()) != null) {
        processLine(line, psEntry);
      }  
      // Rows are sent only here, so a read failure on any line stops before this method sends a
      // row.
      psEntry.executeBatch();
    } catch(IOException e) {
      String errmsg = "IOException while attempting to read the ne_list "+e.getMessage();
      logger.error(errmsg, e);
      throw new JLoaderException(errmsg, e);    
    } catch(SQLException e) {
	  	String errmsg = "SQLException while attempting to load ne_list "+e.getErrorCode();
	  	logger.error(errmsg, e);
	  	throw new JLoaderException(errmsg, e);    
    } finally {
      // Runs on success and on both failure paths.
      psEntry.cleanUp();
    }
  } 

  private void
  processLine(String line, PreparedStatementEntry psEntry) throws SQLException    
  {
	  if (logger.isDebugEnabled()) {logger.debug("Processing ne line "+line);}
    DelimitedStringUtil dsu = new DelimitedStringUtil(' ');
    Iterator lit = dsu.parse(line);
    Iterator columnIt;  
    PreparedStatement ps = psEntry.getPreparedStatement();
    int columnIndex = 1;
	  String value;
	  ColumnMetaData cmd;

	  // Each column takes the next non-empty token in order. Tokens beyond the column count are
	  // ignored, and a column left without one is set to SQL null using its metadata type. For
	  // three columns and tokens "A", "", "B", the columns get A, B and null.
	  for (columnIt = psEntry.getColumnMetaData().iterator(); columnIt.hasNext();) {
	  	// get the next non-empty token
	    value = "";
	    while (lit.hasNext() && value.equals("")) {
		    value = (String)lit.next();
	    }
	
	  	// set the value in the prepared statement
	  	cmd = (ColumnMetaData)columnIt.next();
	  	if (value.equals("") == false) {
	    	if (logger.isDebugEnabled()) {logger.debug("Setting value at column "+cmd.getColumnName()+" value: ["+value+"]");}
	      ps.setString(columnIndex, value);
	  	} else {
	  		logger.warn("Number of columns in the destination table "+ psEntry.getTableName() +" does not match the number in the line (setting to null) " +line);
	  		ps.setNull(columnIndex, cmd.getColumnType());
	  	} 
	  	columnIndex++;
	  } 
  
    // A line with no non-empty token still adds a row of nulls.
    psEntry.addBatch();
  }  
}
