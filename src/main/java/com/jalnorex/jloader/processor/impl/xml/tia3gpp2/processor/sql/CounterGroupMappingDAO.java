/*
 * Loads the counter-group loading configuration for one version name from two database views into
 * a CounterGroupVersion, and builds INSERT statements for configured tables.
 * fetchCounterGroupsForVersion first reads the table rows and groups them into one
 * CounterGroupMapping per counter group. It then calls fetchColumnMapForVersion, which attaches
 * counters and columns to those mappings and indexes them by counter name. That second pass
 * depends on the first and fails on any group or table the first pass did not create. When
 * ignore-case is set, group names and most counter names are upper-cased in both passes so the map
 * keys match.
 */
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

public class CounterGroupMappingDAO
{
    /**
     * Connection supplied by the caller; this class prepares statements on it but never closes it.
     */
    private Connection _connection;
    private boolean _ignoreCase;
   
    private static final Logger _logger = Logger.getLogger(CounterGroupMappingDAO.class);

    public CounterGroupMappingDAO(Connection c, boolean ignoreCase)
    {
        _connection = c;
        _ignoreCase = ignoreCase;
    }

    public CounterGroupVersion fetchCounterGroupsForVersion(String versionName) throws JLoaderException
    {
        long bt = System.currentTimeMillis();

        CounterGroupVersion cgv = new CounterGroupVersion(versionName);

        Map<String, CounterGroupMapping> groupingMap = cgv.getGroupingMap();

        PreparedStatementWrapper ps = null;
        ResultSet rs = null;

        try 
        {
	        // Rows come back in jloader_table_id order, which sets the order in which tables are
	        // added to each mapping. The first column joins version, real table and record type
	        // with underscores; for example, V1, PM and CG1 give V1_PM_CG1.
	        ps = new PreparedStatementWrapper(_connection.prepareStatement("  SELECT " + 
	            "         v.version_name || '_' || v.real_table || '_' || v.record_type wml_table_ref, " + 
	            "         v.record_type counter_group_name, " + 
	            "         v.table_name, " + 
	            "         v.post_load_proc, " + 
	            "         v.max_batch_count, " + 
	            "         v.date_format, " + 
	            "         v.key_columns,   "  + 
	            " UPPER(v.post_load_trace), " + 
	            "         v.dn_print_class, " + 
	            "         v.dn_rewrite_func " + 
	            "    FROM jloader_pdo_config_v v " + 
	            "   WHERE v.version_name = ? " + 
	            "   ORDER BY v.jloader_table_id"));
	
	        ps.setString(1, versionName);
	
	        rs = ps.executeQuery();
	
	        while (rs.next()) 
	        {
	            int ix = 1;
	
	            String wmlTableRef 	  = rs.getString(ix++);		// "wml table ref"
	            String counterGroup   = rs.getString(ix++);
	            String tableName      = rs.getString(ix++);
	            String procName       = rs.getString(ix++);
	            // A SQL NULL batch count reads as 0, as JDBC getInt does.
	            int batchCount        = rs.getInt(ix++);
	            String dateFormat     = rs.getString(ix++);
	            String keyCols        = rs.getString(ix++);
	            // The query upper-cases post_load_trace, so 'y' and 'Y' both turn tracing on
	            // below, and NULL turns it off.
	            String traceFlag      = rs.getString(ix++);
	            String dnPrintClass	  = rs.getString(ix++);
	            String dnRewriteFunc  = rs.getString(ix++);
	
	            if (_ignoreCase) 
	            {
	                // Upper-cased here so that the column query, which upper-cases the same names,
	                // finds this map key.
	                counterGroup = counterGroup.toUpperCase();
	            }
	
	            CounterGroupMapping mapping = groupingMap.get(counterGroup);
	
	            if (mapping == null) 
	            {
	                // A group's mapping is created from its first row, so that row's
	                // dn_rewrite_func is kept and later rows of the same group only add tables.
	                mapping = new CounterGroupMapping(counterGroup, dnRewriteFunc);
	                groupingMap.put(counterGroup, mapping);
	            }
	
	            //tolerate null table-names, it's ok, just has no schema or column mapping. for FYI only
	            if (tableName != null && tableName.length() > 0)
	            {
	                mapping.addTable(
	                        new CounterGroupTable(wmlTableRef, tableName, procName,
	                                batchCount, dateFormat, keyCols, "Y".equals(traceFlag), dnPrintClass));
	            }
	        }
	
	        long t2 = System.currentTimeMillis();
	
	        if (_logger.isInfoEnabled())
	            _logger.info("Counter group table config for " + versionName + " fetched in " + (t2 - bt) + "ms.");
	
	        // Must run after the table loop, because column rows are attached to the mappings and
	        // tables built there.
	        fetchColumnMapForVersion(cgv, versionName);
	
	        long t3 = System.currentTimeMillis();
	
	        if (_logger.isInfoEnabled())
	            _logger.info("Counter group column config for " + versionName + " fetched in " + (t3 - t2) + "ms.");
        } 
        catch (SQLException e) 
        {
        	// Logs the query text together with the statement wrapper's string form, which is
        	// "null" if prepareStatement itself failed, before rethrowing.
        	_logger.error("fetchCounterGroupsForVersion: " + "  SELECT " + 
                    "         v.version_name || '_' || v.real_table || '_' || v.record_type wml_table_ref, " + 
                    "         v.record_type counter_group_name, " + 
                    "         v.table_name, " + 
                    "         v.post_load_proc, " + 
                    "         v.max_batch_count, " + 
                    "         v.date_format, " + 
                    "         v.key_columns,   "  + 
                    " UPPER(v.post_load_trace), " + 
                    "         v.dn_print_class, " + 
                    "         v.dn_rewrite_func " + 
                    "    FROM jloader_pdo_config_v v " + 
                    "   WHERE v.version_name = ? " + 
                    "   ORDER BY v.jloader_table_id" + " " + ps);
        	_logger.error(e.getMessage());
        	throw new JLoaderException("SQL error getting counter group config for version_name = " + versionName, e);
        } 
        finally 
        {
            // Runs on success and on failure, so the statement and the result set are handed to
            // WmSqlUtil.close in both cases.
            WmSqlUtil.close(ps, rs);
        }

        return cgv;
    }

    /**
     * Second pass: reads every counter row for the version, registers each counter on its group,
     * adds a column to the named table when a table is given, and indexes the group under the
     * counter name in the record-column map.
     */
    private void fetchColumnMapForVersion(CounterGroupVersion cgv, String versionName) throws JLoaderException
    {
        int count = 0;
        Map<String, CounterGroupMapping> groupingMap = cgv.getGroupingMap();
        Map<String, Map<String,  CounterGroupMapping>> recordColumnMap = cgv.getRecordColumnMap();

        PreparedStatementWrapper ps = null;
        ResultSet rs = null;

        try 
        {
	        ps = new PreparedStatementWrapper(_connection.prepareStatement("  SELECT " + 
	            "         v.record_type counter_group_name, " + 
	            "         v.table_name, " + 
	            "         v.column_name, " + 
	            "         v.counter_name, " + 
	            "         v.data_type, " + 
	            "         v.data_scale, " + 
	            "         v.array_index, " + 
	            "         v.accumulator, " + 
	            "         v.reset_test,  " + 
	            "         v.bit_size " + 
	            "    FROM jloader_colmap_tv v " + 
	            "   WHERE v.version_name = ?"));
	
	        ps.setString(1, versionName);
	
	        rs = ps.executeQuery();
	
	        while (rs.next()) 
	        {
	            count++;
	
	            int ix = 1;
	
	            String counterGroup = rs.getString(ix++);
	            String tableName 	= rs.getString(ix++);
	            String columnName 	= rs.getString(ix++);
	            String counterName 	= rs.getString(ix++);
	            String dataType    	= rs.getString(ix++);
	            int    scale	   	= rs.getInt(ix++);
	            int    arrayIndex 	= rs.getInt(ix++);
	
	            // getInt returns 0 for NULL, so wasNull tells a real index 0 apart from no index;
	            // -1 marks a counter with no array position.
	            if (rs.wasNull()) 
	            {
	                arrayIndex = -1;
	            }
	
	            //comparing with "Y" first keeps null values false
	            boolean accumulator = "Y".equalsIgnoreCase(rs.getString(ix++));
	            boolean resetTest   = "Y".equalsIgnoreCase(rs.getString(ix++));
	
	            int bitSize         = rs.getInt(ix++);
	            	
	            // Example with ignore-case: counter pmCount becomes PMCOUNT, while :rate or $total
	            // keeps its case; an empty name is also left unchanged.
	            if (_ignoreCase) 
	            {
	                counterGroup = counterGroup.toUpperCase();
	
	                //counter names starting with ':' or '$' keep their case
	                if (counterName.length()>0 && counterName.charAt(0) != ':' && counterName.charAt(0) != '$') 
	                {
	                    counterName = counterName.toUpperCase();
	                }
	            }
	
	            CounterGroupMapping mapping = groupingMap.get(counterGroup);
	
	            if (mapping == null) 
	            {
	                // Every column row must belong to a group that the table query produced; one
	                // unmatched row aborts the whole load.
	                throw new JLoaderException("Query error! " +
	                        "No group mapping found for version-name = " + versionName + ", group-name = " + counterGroup);
	            }
	
	            CounterInfo counterInfo = new CounterInfo(counterName, accumulator, resetTest, bitSize);
	            mapping.addCounterInfo(counterInfo);
	            // Later steps use the name as CounterInfo reports it, not the raw column value.
	            counterName = counterInfo.getName();
	
	            // Rows without a table name still register the counter and the record-column
	            // index, but add no column.
	            if (tableName != null && tableName.length() > 0) 
	            {
	                // The table must already be on this group from the first query; otherwise the
	                // row is rejected with the names involved.
	                CounterGroupTable cgt = mapping.getTable(tableName);
	
	                if (cgt == null) 
	                {
	                    throw new JLoaderException("Query error! " +
	                            "No table found for version-name = " + versionName +
	                            ", group-name = " + counterGroup +
	                            ", table-name = " + tableName);
	                }
	
	                cgt.addColumn(new CounterGroupColumn(columnName, counterName, dataType, scale, 
	                                                          accumulator, resetTest, arrayIndex));
	            }
	
	            // The record-column map goes from counter name to a map of group name to mapping,
	            // so a counter name shared by several groups lists each of them, and a repeat of
	            // the same pair just replaces the entry.
	            Map<String, CounterGroupMapping> cgMap = recordColumnMap.get(counterName);
	
	            if (cgMap == null) 
	            {
	                cgMap = new HashMap<String,  CounterGroupMapping>();
	                recordColumnMap.put(counterName, cgMap);
	            }
	
	            cgMap.put(counterGroup, mapping);
	        }
        }
        catch (SQLException e)
        {
        	_logger.error("fetchColumnMapForVersion: " + "  SELECT " + 
                    "         v.record_type counter_group_name, " + 
                    "         v.table_name, " + 
                    "         v.column_name, " + 
                    "         v.counter_name, " + 
                    "         v.data_type, " + 
                    "         v.data_scale, " + 
                    "         v.array_index, " + 
                    "         v.accumulator, " + 
                    "         v.reset_test,  " + 
                    "         v.bit_size " + 
                    "    FROM jloader_colmap_tv v " + 
                    "   WHERE v.version_name = ?" + " " + ps);
        	throw new JLoaderException("SQL error getting counter group config for version_name = " + versionName, e);
        }
        finally 
        {
            WmSqlUtil.close(ps, rs);
        }
        
        // Checked after the finally block, so the resources are already released; a version with
        // no column rows at all is a configuration error even if the table query found groups.
        if (count == 0) 
        {
            throw new JLoaderConfigException("No column mapping data from jloader_colmap_mv WHERE version_name = '" + versionName +"'");
        }
    }

    //statics for relational storage
    public static String createInsertSQL(CounterGroupTable table)
    {
        // sb collects the column names and sb2 one placeholder per column, both in getColumns
        // order, so parameters must be bound in that order. Example: columns A and B on table T
        // give INSERT INTO T (A, B) VALUES (?, ?); with no columns, both lists stay empty.
        StringBuffer sb = new StringBuffer();
        StringBuffer sb2 = new StringBuffer();

        boolean first = true;
        Iterator i = table.getColumns().iterator();
        while (i.hasNext()) 
        {
            if (first) {
                first = false;
            } else {
                sb.append(", ");
                sb2.append(", ");
            }

            CounterGroupColumn cgc = (CounterGroupColumn) i.next();
            sb.append(cgc.getColumnName());
            sb2.append("?");
        }
        return "INSERT INTO " + table.getTableName() + " (" + sb.toString() + ") VALUES (" + sb2.toString() + ")";
    }
}
