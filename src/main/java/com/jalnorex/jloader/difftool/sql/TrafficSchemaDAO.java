/*
 * Reads table names, partitions, primary-key columns and row data from an Oracle schema through
 * its data dictionary views, and turns query results into the counter model used for comparison.
 * Each query method creates a statement, wraps any SQLException in a JLoaderException carrying the
 * query text, and closes the result set and statement in finally; the connection is left to the
 * caller. The getPartitionData variants differ only in how they choose columns and rows. All of
 * them pass their result to processResultSet, which registers each column as a counter and stores
 * each row in a TableData keyed by id and TSTAMP.
 */
package com.jalnorex.jloader.difftool.sql;

import com.jalnorex.common.logging.LogHelper;
import com.jalnorex.common.util.DbConnectionUtil;
import com.jalnorex.common.util.WmSqlUtil;
import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.difftool.model.TableData;
import com.jalnorex.jloader.difftool.model.TableNameColumnNameAssoc;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IModelFactory;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.CounterDataKey;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class TrafficSchemaDAO
{
	static final Logger _logger = LogHelper.getLogger(TrafficSchemaDAO.class);
	
	/**
	 * Its pattern matches the to_date mask used in the date-range query, so dates sent as text are
	 * read back by the database as the same moment; it also parses the default range bounds.
	 */
	static final DateFormat _iso = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
	
	/**
	 * Supplies the counter group and counter data objects that processResultSet fills.
	 */
	IModelFactory _modelFactory;
	
	public TrafficSchemaDAO(IModelFactory modelFactory)
	{
		_modelFactory = modelFactory;
	}
	
	/**
	 * Opens a connection through DbConnectionUtil with a null user and password; a SQLException is
	 * logged and rethrown with its error code, and the caller owns and closes the connection.
	 */
	public Connection connect(String dburl) throws JLoaderException
	{
		Connection conn = null;
		
		try
		{
			conn = DbConnectionUtil.getConnection(dburl, null, null, false);
		}
		catch (SQLException sqe)
		{
			_logger.error("SQLException when attempting to create connection " + dburl + ": " + sqe.getMessage());
			throw new JLoaderException("PDOProcessor.prepare() exception when attempting to create database connection " + sqe.getErrorCode(), sqe);
		}
		
		return conn;
	}
	
	/**
	 * Returns the upper-cased names of tables marked as time series with summary_id 0 in
	 * wmd_dict_table that also have a primary-key constraint, one entry per table, sorted.
	 */
	public List getTrafficTables(Connection conn) throws JLoaderException
	{
		List tables = new ArrayList();
		
		String query = "SELECT DISTINCT UPPER(dt.table_name) "
		+ "  FROM wmd_dict_table dt, "
		+ "       user_cons_columns col, "
		+ "       user_constraints c "
		+ " WHERE c.table_name = col.table_name "
		+ "   AND c.constraint_type = 'P' "
		+ "AND position = 1 "
		+ "   AND c.table_name = UPPER(dt.table_name) "
		+ "  AND dt.is_time_series = 'Y' "
		+ "   AND dt.summary_id = 0 "
		+ "ORDER BY 1";
		
		Statement st = null;
		ResultSet rs = null;
		
		try
		{
			st = conn.createStatement();
			rs = st.executeQuery(query);
			
			while (rs.next())
			{
				tables.add(rs.getString(1));
			}
		}
		catch (SQLException sqe)
		{
			throw new JLoaderException("Error executing " + query + ", " + sqe.getMessage());
		}
		finally
		{
			WmSqlUtil.close(rs);
			WmSqlUtil.close(st);
		}
		
		return tables;
	}
	
	/**
	 * Builds a map from table name to its partition names; because rows come sorted by table and
	 * then partition, each list is in partition-name order, and tables without partitions are
	 * absent.
	 */
	public Map getTablePartitions(Connection conn) throws JLoaderException
	{
		Map matrix = new HashMap();
		
		String query = "SELECT table_name, partition_name FROM user_tab_partitions ORDER BY 1,2";
		
		ResultSet rs = null;
		PreparedStatement pS = null;
		
		try
		{
			pS = conn.prepareStatement(query);
			rs = pS.executeQuery();
			
			while (rs.next())
			{
				String tableName = rs.getString(1);
				String partitionName = rs.getString(2);
				
				List partitions = (List) matrix.get(tableName);
				
				if (partitions == null)
				{
					partitions = new ArrayList();
					matrix.put(tableName, partitions);
				}
				
				partitions.add(partitionName);
			}
		}
		catch (SQLException sqe)
		{
			throw new JLoaderException("Error executing " + query + ", " + sqe.getMessage());
		}
		finally
		{
			WmSqlUtil.close(rs);
			WmSqlUtil.close(pS);
		}
		
		return matrix;
	}
	
	/**
	 * Lists each partitioned table once, sorted by name.
	 */
	public List getTestTables(Connection conn) throws JLoaderException
	{
		List list = new ArrayList();
		
		String query = "SELECT DISTINCT table_name FROM user_tab_partitions ORDER BY 1";
		
		Statement st = null;
		ResultSet rs = null;
		
		try
		{
			st = conn.createStatement();
			rs = st.executeQuery(query);
			
			while (rs.next())
			{
				list.add(rs.getString(1));
			}
		}
		catch (SQLException sqe)
		{
			throw new JLoaderException("Error executing " + query + ", " + sqe.getMessage());
		}
		finally
		{
			WmSqlUtil.close(rs);
			WmSqlUtil.close(st);
		}
		
		return list;
	}
	
	/**
	 * The name is bound and compared exactly, so it must be given in the case stored in
	 * user_tab_partitions.
	 */
	public List getPartitionsForTable(Connection conn, String table) throws JLoaderException
	{
		List list = new ArrayList();
		
		String query = "SELECT partition_name FROM user_tab_partitions WHERE table_name = ? ORDER BY 1";
		
		ResultSet rs = null;
		PreparedStatement pS = null;
		
		try
		{
			pS = conn.prepareStatement(query);
			pS.setString(1, table);
			rs = pS.executeQuery();
			
			while (rs.next())
			{
				list.add(rs.getString(1));
			}
		}
		catch (SQLException sqe)
		{
			throw new JLoaderException("Error executing " + query + ", " + sqe.getMessage());
		}
		finally
		{
			WmSqlUtil.close(rs);
			WmSqlUtil.close(pS);
		}
		
		return list;
	}
	
	/**
	 * Reads one named partition; with includeColumns null every column is read, and because the
	 * table, column list and partition are placed in the SQL text they must be valid identifiers.
	 */
	public TableData getPartitionData(Connection conn, String table, String includeColumns, String idColumn, String partNo) throws JLoaderException
	{
		TableData tableData = null;
		
		String columns = "*";
		
		// The key columns come first, then the given list: id column ID and includeColumns "A, B"
		// give SELECT ID, TSTAMP, INSTANCE_ID, FULLKEY, A, B.
		if (includeColumns != null)
			columns = idColumn + ", " + "TSTAMP" + ", " + "INSTANCE_ID" + ", " + "FULLKEY" + ", " + includeColumns;
		
		String query = "SELECT " + columns + " FROM " + table + " PARTITION (" + partNo + ")";
		
		ResultSet    rs = null;
		Statement    st = null;
		
		try
		{
			st = conn.createStatement();
			rs = st.executeQuery(query);
			
			tableData = processResultSet(table, idColumn, rs);
		}
		catch (SQLException sqe)
		{
			throw new JLoaderException("Error executing " + query + ", " + sqe.getMessage());
		}
		finally
		{
			WmSqlUtil.close(rs);
			WmSqlUtil.close(st);
		}
		
		return tableData;
	}
	
	public TableData getPartitionData(Connection conn, String table, String idColumn, String partNo) throws JLoaderException
	{
		return getPartitionData(conn, table, null, idColumn, partNo);
	}
	
	/**
	 * Reads one partition without the columns excluded for this table; includeColumns is used only
	 * when excludeColumns is null, and otherwise the column list is read from the table, filtered,
	 * and selected by name.
	 */
	public TableData getPartitionData(Connection conn, String table, String includeColumns, List excludeColumns, String idColumn, String partNo) throws JLoaderException
	{
		TableData tableData = null;
		
		// With no exclusion list, the include list (or every column) is read.
		if (excludeColumns == null)
			return getPartitionData(conn, table, includeColumns, idColumn, partNo);
		
		// The always-false condition returns no rows but still yields metadata, so the column
		// names are read without fetching data.
		String query = "SELECT * FROM " + table + " PARTITION (" + partNo + ") WHERE 1 = 0";
		ResultSet rs = null;
		Statement st = null;
		
		List columnList = new ArrayList();
		
		try
		{
			st = conn.createStatement();
			rs = st.executeQuery(query);
			ResultSetMetaData meta = rs.getMetaData();
			
			int columns = meta.getColumnCount();
			
			for (int i = 1; i < columns + 1; i++)
			{
				columnList.add(meta.getColumnName(i));
			}
		}
		catch (SQLException sqe)
		{
			throw new JLoaderException("Error executing " + query + ", " + sqe.getMessage());
		}
		finally
		{
			WmSqlUtil.close(rs);
			WmSqlUtil.close(st);
		}
		
		// Iterator.remove drops a column during the walk without breaking the iteration.
		Iterator itr = columnList.iterator();
		while (itr.hasNext())
		{
			String currColumn = (String) itr.next();
			for (int i = 0; i < excludeColumns.size(); i++)
			{
				TableNameColumnNameAssoc assoc = (TableNameColumnNameAssoc) excludeColumns.get(i);

				String t = assoc.getTableName();
				String c = assoc.getColumnName();
				
				// An exclusion applies only when both its table and column match, ignoring case. A
				// column is removed once, however many exclusions name it.
				if (table.equalsIgnoreCase(t) && currColumn.equalsIgnoreCase(c))
				{
					itr.remove();
					break;
				}
			}
		}
		
		// Joins the remaining names with commas, so ID, TSTAMP and X give "ID, TSTAMP, X"; if
		// every column was excluded the list is empty and the query fails as a JLoaderException.
		String columns = "";
		for (int i = 0; i < columnList.size(); i++)
		{
			String s = (String) columnList.get(i);
			columns += s;
			if (i < columnList.size() - 1)
				columns += ", ";
		}
		
		query = "SELECT " + columns + " FROM " + table + " PARTITION (" + partNo + ")";
		
		try
		{
			// The statement and result set closed above are replaced with new ones for the data
			// query.
			st = conn.createStatement();
			rs = st.executeQuery(query);
			
			tableData = processResultSet(table, idColumn, rs);
		}
		catch (SQLException sqe)
		{
			throw new JLoaderException("Error executing " + query + ", " + sqe.getMessage());
		}
		finally
		{
			WmSqlUtil.close(rs);
			WmSqlUtil.close(st);
		}
		
		return tableData;
	}
	
	/**
	 * Reads rows from the whole table whose tstamp lies in the range, with both ends included by
	 * BETWEEN; a null start or end becomes 1970-01-01 or 2037-01-01 so either bound can be left
	 * open.
	 */
	public TableData getPartitionData(Connection conn, String table, String idColumn, Date start, Date end) throws JLoaderException
	{
		TableData tableData = null;
		
		if (start == null)
			start = parseDate("1970-01-01 00:00:00");
		if (end == null)
			end = parseDate("2037-01-01 00:00:00");
		
		
		String query = "SELECT * FROM " + table + " WHERE tstamp BETWEEN "
				+ "to_date(?, 'YYYY-MM-DD HH24:MI:SS') AND to_date(?, 'YYYY-MM-DD HH24:MI:SS')";
		
		ResultSet rs = null;
		PreparedStatement pS = null;
		
		try
		{
			pS = conn.prepareStatement(query);			
			// Bounds are sent as text in the JVM's default time zone and converted back by to_date
			// with the matching mask.
			pS.setString(1, _iso.format(start));
			pS.setString(2, _iso.format(end));
			rs = pS.executeQuery();
			tableData = processResultSet(table, idColumn, rs);
		}
		catch (SQLException sqe)
		{
			throw new JLoaderException("Error executing " + query + ", " + sqe.getMessage());
		}
		finally
		{
			WmSqlUtil.close(rs);
			WmSqlUtil.close(pS);
		}
		
		return tableData;
	}

	/**
	 * Builds the column model from the metadata, then one counter data object per row. JDBC column
	 * i becomes counter index i - 1, the TSTAMP column is read as a Timestamp and the id column as
	 * a String, and each row is stored under a CounterDataKey of that id and time.
	 */
	private TableData processResultSet(String table, String idColumn, ResultSet rs) throws JLoaderException, SQLException
	{
		ICounterGroup columnData = _modelFactory.createCounterGroup();

		//Read RS metadata and determine shape of data
		
		ResultSetMetaData meta = rs.getMetaData();
		for (int i = 1; i <= meta.getColumnCount(); i++)
		{
			String name = meta.getColumnName(i);
			
			columnData.addCounterInfo(name, i - 1);
		}
		// Called once every column is registered and before any row object is created.
		_modelFactory.initCounterGroup();
		
		TableData tableData    = new TableData(columnData);
		
		//Read table partition data
		
		int tstampIndex = columnData.getCounterIndex("TSTAMP");
		int idIndex = columnData.getCounterIndex(idColumn);
		
		ICounterData counterData;
		
		while (rs.next())
		{
			//When accessing a RS, column indexing starts with 1
			//but we use a zero index internally in CounterGroup and
			//in CounterData storage.
			counterData = _modelFactory.createCounterData();
			
			Timestamp utime = null;
			// Stays empty if no column matches the id column's index.
			String id = "";
			
			for (int i = 1; i <= meta.getColumnCount(); i++)
			{
				int attrIndex = i - 1;
				if (attrIndex == tstampIndex)
				{
					utime = rs.getTimestamp(i);
					counterData.setAttribute(attrIndex, utime);
				}
				else if (attrIndex == idIndex)
				{
					id = rs.getString(i);
					counterData.setAttribute(attrIndex, id);
				}
				else
				{
					// Other columns are converted by SQL type. A NUMERIC with a scale other than
					// 0 is read as double, otherwise as int. SQL NULLs leave the attribute unset,
					// except VARCHAR, which stores null as is. Unlisted types are skipped.
					int type = meta.getColumnType(i);
					
					double doubleValue;
					int intValue;
					Timestamp timestampValue;
					switch(type)
					{
						case java.sql.Types.NUMERIC:
							// A column declared NUMBER(10,2) reports scale 2 and is read as
							// double, while NUMBER(10) reports scale 0 and is read as int.
							if (meta.getScale(i) != 0)
							{
								doubleValue = rs.getDouble(i);
								if (!rs.wasNull())
									counterData.setAttribute(attrIndex, doubleValue);
							}
							else
							{
								intValue = rs.getInt(i);
								if (!rs.wasNull())
									counterData.setAttribute(attrIndex, intValue);
							}
							break;
						case java.sql.Types.INTEGER:
							intValue = rs.getInt(i);
							if (!rs.wasNull())
								counterData.setAttribute(attrIndex, intValue);
							break;
						case java.sql.Types.TIMESTAMP:
							timestampValue = rs.getTimestamp(i);
							if (!rs.wasNull())
							{
								counterData.setAttribute(attrIndex, timestampValue);
							}
							break;
						case java.sql.Types.VARCHAR:
							String stringValue = rs.getString(i);
							counterData.setAttribute(attrIndex, stringValue);
							break;
						case java.sql.Types.DOUBLE:
							doubleValue = rs.getDouble(i);
							if (!rs.wasNull())
							{
								counterData.setAttribute(attrIndex, doubleValue);
							}
							break;
						case java.sql.Types.FLOAT:
							doubleValue = rs.getDouble(i);
							if (!rs.wasNull())
							{
								counterData.setAttribute(attrIndex, doubleValue);
							}
							break;
						default:
							break;
					}
				}
			}
			
			// Every row needs a non-null TSTAMP value, because its time is used to build the key.
			tableData.addData(new CounterDataKey(id, new Date(utime.getTime())), counterData);
		}
	
		return tableData;
	}
	
	/**
	 * Returns the first column of the table's primary key, with the table name bound and compared
	 * exactly; a table with no primary key raises a JLoaderException that passes the SQLException
	 * handler unchanged, while finally still closes the statement.
	 */
	public String getIdColumn(Connection conn, String table) throws JLoaderException
	{
		String idColumn = "";
		
		String query = "SELECT column_name "
	                    + "  FROM user_cons_columns col, "
	                    + "user_constraints c "
	                    + " WHERE c.table_name = col.table_name "
	                    + "   AND c.constraint_name = col.constraint_name "
	                    + "   AND c.constraint_type = 'P' "
	                    + "AND position = 1 "
	                    + "   AND c.table_name = ?";
		
		ResultSet rs = null;
		PreparedStatement pS = null;
		
		try
		{
			pS = conn.prepareStatement(query);
			pS.setString(1, table);
			rs = pS.executeQuery();
			
			if (rs.next())
				idColumn = rs.getString(1);
			else 
				throw new JLoaderException("Oops! No PK defined for table: " + table);
		}
		catch (SQLException sqe)
		{
			throw new JLoaderException("Error executing " + query + ", " + sqe.getMessage());
		}
		finally
		{
			WmSqlUtil.close(rs);
			WmSqlUtil.close(pS);
		}
		
		return idColumn;
	}
	
	/**
	 * Returns null and logs an error when the text does not match the pattern.
	 */
	private Date parseDate(String date)
	{
		Date dt = null;
		try
		{
			dt = _iso.parse(date);
		}
		catch (ParseException pe)
		{
			_logger.error("Bad date format! " + date);
		}
		return dt;
	}

}
