package com.jalnorex.jloader.processor.impl.pdo.sql;

import com.jalnorex.common.util.WmSqlUtil;
import com.jalnorex.jloader.processor.impl.pdo.model.PDOConfiguration;
import com.jalnorex.jloader.processor.impl.pdo.model.PDORecordConfiguration;
import com.jalnorex.jloader.processor.impl.util.sql.ColumnMetaData;
import com.jalnorex.jloader.processor.impl.util.sql.DBMetaDataUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Reads the column map of the multi-header PDO record types: jloader_colmap_tv names, for each
 * record type of jloader_pdo_record_type (in its highest version_name), the header column
 * (counter_name) that fills each column of its table.
 */
public class PDOColumnMapDAO {

	private static Logger logger = Logger.getLogger(PDOColumnMapDAO.class);

	private Connection connection;

	public PDOColumnMapDAO(Connection connection) {
		this.connection = connection;
	}

	/**
	 * Fills columnMap (header column name to a Map of record type to PDORecordConfiguration) and
	 * adds each record configuration to config. A configuration's counter name list holds the
	 * header column of each table column, in table column order (null for an unmapped column).
	 */
	public void fetchMapData(Map columnMap, PDOConfiguration config) throws SQLException {
		Map configs = new HashMap();
		Map columnToCounter = new HashMap();
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = connection.createStatement();
			rs = stmt.executeQuery("SELECT r.record_type, r.table_name, r.post_load_proc, r.max_batch_count,"
					+ " r.date_format, r.key_columns, r.post_load_trace, m.column_name, m.counter_name"
					+ " FROM jloader_pdo_record_type r, jloader_colmap_tv m"
					+ " WHERE m.version_name = r.version_name AND m.record_type = r.record_type"
					+ " AND r.version_name = (SELECT MAX(v.version_name) FROM jloader_pdo_record_type v"
					+ " WHERE v.record_type = r.record_type)");
			while (rs.next()) {
				String recordType = rs.getString(1);
				PDORecordConfiguration recordConfig = (PDORecordConfiguration) configs.get(recordType);
				if (recordConfig == null) {
					recordConfig = new PDORecordConfiguration(recordType, rs.getString(2), rs.getString(3),
							rs.getString(5), rs.getString(6));
					if (rs.getObject(4) != null) {
						recordConfig.setMaxBatchCount(rs.getInt(4));
					}
					recordConfig.setPostLoadTracing("Y".equals(rs.getString(7)));
					configs.put(recordType, recordConfig);
					columnToCounter.put(recordType, new HashMap());
				}
				((Map) columnToCounter.get(recordType)).put(rs.getString(8).toUpperCase(), rs.getString(9));
				Map owners = (Map) columnMap.get(rs.getString(9));
				if (owners == null) {
					owners = new HashMap();
					columnMap.put(rs.getString(9), owners);
				}
				owners.put(recordType, recordConfig);
			}
		} finally {
			WmSqlUtil.close(rs, stmt);
		}
		for (Iterator iter = configs.values().iterator(); iter.hasNext();) {
			PDORecordConfiguration recordConfig = (PDORecordConfiguration) iter.next();
			Map counters = (Map) columnToCounter.get(recordConfig.getRecordType());
			List counterNameList = new ArrayList();
			for (Iterator cols = DBMetaDataUtil.getColumnData(recordConfig.getTableName(), connection).iterator(); cols.hasNext();) {
				counterNameList.add(counters.get(((ColumnMetaData) cols.next()).getColumnName()));
			}
			recordConfig.setCounterNameList(counterNameList);
			config.addPDOEntry(recordConfig);
			logger.debug("Column map for " + recordConfig + ": " + counterNameList);
		}
	}
}
