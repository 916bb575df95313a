package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.sql;

import com.jalnorex.common.util.WmSqlUtil;
import com.jalnorex.common.util.sql.PreparedStatementWrapper;
import com.jalnorex.jloader.common.JLoaderConfigException;
import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.CounterInfo;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Loads counter group mappings for one version in two passes: groups and tables first, then
 * columns.
 */
public class CounterGroupMappingDAO
{
	public CounterGroupMappingDAO(Connection connection, boolean ignoreCase)
	{
		_connection = connection;
		_ignoreCase = ignoreCase;
	}
	
	public CounterGroupVersion fetchCounterGroupsForVersion(String versionName)
		throws JLoaderException
	{
		long start = System.currentTimeMillis();
		CounterGroupVersion version = new CounterGroupVersion(versionName);
        Map groupingMap = version.getGroupingMap();
		
        PreparedStatementWrapper psw = null;
		ResultSet rs = null;
		// Produces one row per table of a record type. For example, version "V1", real_table "T"
		// and record_type "R" give wml_table_ref "V1_T_R".
		String sql =
			  "  SELECT "
			+ "         v.version_name || '_' || v.real_table || '_' || v.record_type wml_table_ref, "
			+ "         v.record_type counter_group_name, "
			+ "         v.table_name, "
			+ "         v.post_load_proc, "
            + "         v.max_batch_count, "
			+ "         v.date_format, "
			+ "         v.key_columns, "
			+ "   UPPER(v.post_load_trace), "
            + "         v.dn_print_class, " 
            + "         v.dn_rewrite_func "
            + "    FROM jloader_pdo_config_v v "
			+ "   WHERE v.version_name = ? "
			+ "   ORDER BY v.jloader_table_id";
		try
		{
			psw = new PreparedStatementWrapper(_connection.prepareStatement(sql));
			
			psw.setString(1, versionName);
			rs = psw.executeQuery();
			while (rs.next())
			{
				int j = 1;
				String wmlTableRef = rs.getString(j++);
				String counterGroupName = rs.getString(j++);
				String tableName = rs.getString(j++);
				String postLoadProc = rs.getString(j++);
                // getInt returns 0 for a NULL max_batch_count.
                int maxBatchCount = rs.getInt(j++);
 				String dateFormat = rs.getString(j++);
				String keyColumns = rs.getString(j++);
				String postLoadTrace = rs.getString(j++);
                String dnPrintProperty = rs.getString(j++);
                String dnRewriteFunction = rs.getString(j++);

                // The column pass applies the same upper-casing, so both passes look up groups
                // under the same key.
                if (_ignoreCase)
					counterGroupName = counterGroupName.toUpperCase();
				
				CounterGroupMapping group = (CounterGroupMapping)groupingMap.get(counterGroupName);
				if (group == null)
				{
					// A group keeps the rewrite function from the first row seen for its name.
					// Later rows for that name do not change it.
					group = new CounterGroupMapping(counterGroupName, dnRewriteFunction);
					groupingMap.put(counterGroupName, group);
				}
				
				// Rows without a table still register the group, so the column pass can find it.
				if (tableName != null && tableName.length() > 0)
				{
					group.addTable(new CounterGroupTable(
						wmlTableRef,
						tableName, 
                        postLoadProc, 
                        maxBatchCount,
						dateFormat,
						keyColumns,
						"Y".equals(postLoadTrace),
                        dnPrintProperty));
				}
			}
			long end = System.currentTimeMillis();
			
			if (_logger.isInfoEnabled())
				_logger.info("Counter group table config for " + versionName
					+ " fetched in " + (end - start) + "ms.");
			
			// Must run after the group pass, because it throws for any group not already in the
			// map.
			fetchColumnMapForVersion(version, versionName);
            
			long end2 = System.currentTimeMillis();
			
			if (_logger.isInfoEnabled())
				_logger.info("Counter group column config for " 
                    + versionName
					+ " fetched in " + (end2 - end) + "ms.");
		}
		catch(SQLException e)
		{
			_logger.error("fetchCounterGroupsForVersion: "
				+ sql
				+ " "
				+ psw);
			_logger.error(e.getMessage());
			
			throw new JLoaderException("SQL error getting counter group"
				+ " config for version_name = " + versionName, e);
		}
		finally
		{
			// Closes the statement and result set on success and on error alike.
			WmSqlUtil.close(psw, rs);
		}
		return version;
	}
	
	private void fetchColumnMapForVersion(CounterGroupVersion version, String versionName)
			throws JLoaderException
	{
		int rowCount = 0;
		Map groupingMap = version.getGroupingMap();
		Map recordColumnMap = version.getRecordColumnMap();

		PreparedStatementWrapper psw = null;
		ResultSet rs = null;
		String sql =
			  "  SELECT "
			+ "         v.record_type counter_group_name, "
			+ "         v.table_name, " 
			+ "         v.column_name, "
			+ "         v.counter_name, "
			+ "         v.data_type, "
			+ "         v.data_scale, "
			+ "         v.array_index, "
			+ "         v.accumulator, "
			+ "         v.reset_test,  "
			+ "         v.bit_size "
			+ "    FROM jloader_colmap_tv v "
			+ "   WHERE v.version_name = ?";
		try
		{
			psw = new PreparedStatementWrapper(_connection.prepareStatement(sql));
			
			psw.setString(1, versionName);
			
			rs = psw.executeQuery();
			while (rs.next())
			{
				rowCount++;
				int j = 1;
				String counterGroupName = rs.getString(j++);
				String tableName = rs.getString(j++);
				String columnName = rs.getString(j++);
				String counterName = rs.getString(j++);
				String dataType = rs.getString(j++);
				int dataScale = rs.getInt(j++);
				int arrayIndex = rs.getInt(j++);
				
				// wasNull reports on the last column read, so this must directly follow the
				// array_index read. A NULL index becomes -1.
				if (rs.wasNull())
					arrayIndex = -1;				

				boolean accumulator = "Y".equalsIgnoreCase(rs.getString(j++));

                boolean resetTest = "Y".equalsIgnoreCase(rs.getString(j++));

                int bitSize = rs.getInt(j++);
                
				if (_ignoreCase)
				{
					counterGroupName = counterGroupName.toUpperCase();
					// Names starting with ':' or '$' keep their case even when case is ignored.
					if (counterName.length() > 0
						&& counterName.charAt(0) != ':'
						&& counterName.charAt(0) != '$')
					{
						counterName = counterName.toUpperCase();
					}
				}
				
				CounterGroupMapping group = (CounterGroupMapping)groupingMap.get(counterGroupName);
				if (group == null)
					throw new JLoaderException("Query error! No group mapping found for version-name = "
						+ versionName
						+ ", group-name = "
						+ counterGroupName);

				CounterInfo counterInfo = new CounterInfo(counterName, accumulator, resetTest, bitSize);
				group.addCounterInfo(counterInfo);
                // The table column and the record column map use the name as CounterInfo holds it.
                counterName = counterInfo.getName();
				
				if (tableName != null && tableName.length() > 0)
				{
					CounterGroupTable table = group.getTable(tableName);
					if (table == null)
						throw new JLoaderException("Query error! No table found for version-name = "
							+ versionName
							+ ", group-name = "
							+ counterGroupName
							+ ", table-name = "
							+ tableName);
					
					table.addColumn(new CounterGroupColumn(columnName, counterName, dataType, dataScale, accumulator, resetTest, arrayIndex));
				}
				
				// Maps a counter name to every group using it, keyed by group name. A counter
				// shared by two groups gets two entries.
				Map cgmap = (Map)recordColumnMap.get(counterName);
				if (cgmap == null)
				{
					cgmap = new HashMap();
					recordColumnMap.put(counterName, cgmap);
				}
				cgmap.put(counterGroupName, group);
			}
		}
		catch(SQLException e)
		{
			_logger.error("fetchColumnMapForVersion: "
				+ sql
				+ " "
				+ psw);
			throw new JLoaderException("SQL error getting counter group"
                + " config for version_name = "
                + versionName, e);
		}
		finally
		{
			WmSqlUtil.close(psw, rs);
		}

        // Checked after cleanup. A version with no column rows is treated as a configuration
        // error, not an SQL error.
        if (rowCount == 0) {
            throw new JLoaderConfigException("No column mapping data"
                + " from jloader_colmap_mv WHERE version_name = '"
                + versionName
                + "'");
        }
	}
	
	/**
	 * Adds one placeholder per column, in getColumns order. Columns A and B on table T give
	 * "INSERT INTO T (A, B) VALUES (?, ?)". An empty column list gives empty parentheses.
	 */
	public static String createInsertSQL(CounterGroupTable table)
	{
		StringBuilder sbColumns = new StringBuilder(256);
		StringBuilder sbValues = new StringBuilder(256);
		
		boolean first = true;
		Iterator it = table.getColumns().iterator();
		while (it.hasNext())
		{
			CounterGroupColumn column = (CounterGroupColumn)it.next();
			if (first)
			{
				first = false;
			}
			else
			{
				sbColumns.append(", ");
				sbValues.append(", ");
			}
			
			sbColumns.append(column.getColumnName());
			sbValues.append("?");
		}
		StringBuffer sb = new StringBuffer("INSERT INTO ")
			.append(table.getTableName())
			.append(" (")
			.append(sbColumns.toString())
			.append(") VALUES (")
			.append(sbValues.toString())
			.append(")");
		return sb.toString();
	}
	
	private Connection _connection;
	private boolean _ignoreCase;
	
	private static final Logger _logger = Logger.getLogger(CounterGroupMappingDAO.class);
}
