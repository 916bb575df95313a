package com.jalnorex.jloader.processor.impl.pdo;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.impl.util.sql.ColumnMetaData;
import com.jalnorex.jloader.processor.impl.util.sql.DBMetaDataUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Static helpers that build and prepare the INSERT statements cached per table.
 */
public class PDOUtil {

	private static Logger logger = Logger.getLogger(PDOUtil.class);

	/**
	 * Uses meta data to create an INSERT statement and wraps into
	 * a PreparedStatementEntry which is returned
	 * @param tableName table name to use; must exist in meta data
	 * @param connection the SQL connection to use
	 * @return the PreparedStatementEntry for caching
	 * @throws JLoaderException if exception during SQL processing
	 */
	public static PreparedStatementEntry createInsertStatement(String tableName, Connection connection) throws JLoaderException {

		String methodName = "createInsertStatement()";
		PreparedStatementEntry entry = null;

		if (logger.isDebugEnabled() == true) {
			logger.debug(methodName + " creating prepared statement for table " + tableName);
		}
		try {
			// The metadata column order fixes the placeholder order, and processLine binds values
			// in the same order.
			List columnMetaDataList = DBMetaDataUtil.getColumnData(tableName, connection);
			StringBuffer columnNames = new StringBuffer();
			StringBuffer questionMarks = new StringBuffer();
			Iterator iter = columnMetaDataList.iterator();
			boolean isFirst = true;
			while (iter.hasNext() == true) {
				ColumnMetaData columnMeta = (ColumnMetaData)iter.next();
				if (isFirst == true) {
					isFirst = false;
				} else {
					columnNames.append(", ");
					questionMarks.append(", ");
				}
				columnNames.append(columnMeta.getColumnName());
				questionMarks.append("?");
			}

			// Example: columns A, B, C of table T give "INSERT INTO T(A, B, C) VALUES (?, ?, ?)".
			String sql  = "INSERT INTO " + tableName +
					"(" + columnNames.toString() + ")" +
					" VALUES (" + questionMarks.toString()  + ")";
			
			// The SQL is kept on the entry so its statement can be prepared again after cleanUp().
			entry = new PreparedStatementEntry(tableName);
			entry.setColumnMetaData(columnMetaDataList);
			entry.setSql(sql);
			PDOUtil.prepareAndSetStatement(entry, connection);
		} catch (SQLException e) {
			String message = "createInsertStatement() SQLException while creating prepared statement " + e.getErrorCode();
			logger.error(message);
			// need to wrap the SQLException because the interface is based on the jloader exception
			throw new JLoaderException(message, e);
		}
		return entry;
	}

	/**
	 * If not already prepared, uses the SQL and creates the statement method for the entry
	 * @param entry the PreparedStatementEntry to create and set the method
	 * @param connection the SQL connection to use
	 * @throws JLoaderException if exception during SQL processing
	 */
	public static void prepareAndSetStatement(PreparedStatementEntry entry,
			Connection connection) throws JLoaderException {
		
		// Does nothing if the entry is already prepared, so calling it twice opens no second
		// statement.
		if (entry.getPreparedStatement() != null) {
			return;
		}
		
		try {
			String sql = entry.getSql();
			// Thrown directly, not through the SQLException handler, when the entry carries no
			// SQL.
			if (sql == null || sql.length() <= 0) {
				throw new JLoaderException("Empty sql string for PreparedStatementEntry: " +
						entry.getTableName());
			}
			if (logger.isDebugEnabled() == true) {
				logger.debug("Creating PreparedStatement for " + sql );
			}
			entry.setPreparedStatement(connection.prepareStatement(sql));
		} catch (SQLException e) {
			String message = "createInsertStatement() SQLException while creating prepared statement " + e.getErrorCode();
			logger.error(message);
			// need to wrap the SQLException because the interface is based on the jloader exception
			throw new JLoaderException(message, e);
		}
		
	}
}
