package com.jalnorex.jloader.processor.impl.pdo;

import com.jalnorex.common.util.WmSqlUtil;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

/**
 * The insert statement of one table with its SQL, its column metadata and its batch counts. After
 * cleanUp() the statement is gone but the SQL and metadata stay, so it can be prepared again.
 */
public class PreparedStatementEntry {

	private String tableName;
	private String sql;
	private List columnMetaData;
	private PreparedStatement preparedStatement;
	/** Rows added since the last executeBatch */
	private int batchCount = 0;
	/** Rows sent in all batches */
	private int totalRowCount = 0;

	public PreparedStatementEntry(String tableName) {
		this.tableName = tableName;
	}

	public String getTableName() {
		return tableName;
	}

	public List getColumnMetaData() {
		return columnMetaData;
	}

	public void setColumnMetaData(List columnMetaData) {
		this.columnMetaData = columnMetaData;
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public PreparedStatement getPreparedStatement() {
		return preparedStatement;
	}

	public void setPreparedStatement(PreparedStatement preparedStatement) {
		this.preparedStatement = preparedStatement;
	}

	public int getBatchCount() {
		return batchCount;
	}

	public int getTotalRowCount() {
		return totalRowCount;
	}

	public void addBatch() throws SQLException {
		preparedStatement.addBatch();
		batchCount++;
	}

	/** Sends the pending rows, if any */
	public void executeBatch() throws SQLException {
		if (preparedStatement != null && batchCount > 0) {
			int rows = batchCount;
			batchCount = 0;
			preparedStatement.executeBatch();
			totalRowCount += rows;
		}
	}

	public void resetParameters() throws SQLException {
		preparedStatement.clearParameters();
	}

	/** Closes the statement; unsent rows are dropped */
	public void cleanUp() {
		WmSqlUtil.close(preparedStatement);
		preparedStatement = null;
		batchCount = 0;
	}
}
