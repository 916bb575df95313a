/*
 * Stand-in for the Oracle database: the stored procedures the loader calls, as Java static
 * methods that stubs/schema.sql registers as H2 aliases (not part of the loader). Each does its
 * work on the stand-in's tables. Procedures with OUT parameters return a one-row result set that
 * holds the OUT values in the columns of the same position, which is how H2 hands them back.
 */
package stubs;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

import org.h2.tools.SimpleResultSet;

public class StubProcedures {

    /** Version under which ADD_PDO_RECORD stores record types */
    static final String PDO_VERSION = "PDO";

    /**
     * JLOADER_PDO.GET_PDO_RECORD(record_type IN, cursor OUT): the cursor (column 2) holds the
     * record type's row: version_name, record_type, table_name, post_load_proc,
     * max_batch_count, date_format, key_columns, post_load_trace; no row for an unknown type.
     */
    public static ResultSet getPdoRecord(Connection conn, String recordType, Object cursor) throws SQLException {
        SimpleResultSet result = outParameters(new String[] { "P1", "P2" }, new int[] { Types.VARCHAR, Types.JAVA_OBJECT });
        if (isColumnList(conn)) {
            return result;
        }
        CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
        PreparedStatement ps = conn.prepareStatement("SELECT version_name, record_type, table_name, post_load_proc,"
                + " max_batch_count, date_format, key_columns, post_load_trace FROM jloader_pdo_record_type"
                + " WHERE record_type = ? ORDER BY version_name DESC");
        try {
            ps.setString(1, recordType);
            rows.populate(ps.executeQuery());
        } finally {
            ps.close();
        }
        result.addRow(new Object[] { recordType, rows });
        return result;
    }

    /** JLOADER_PDO.ADD_PDO_RECORD: adds or replaces a record type */
    public static void addPdoRecord(Connection conn, String recordType, String tableName, String postLoadProc,
            Integer maxBatchCount, String dateFormat, String keyColumns, String trace) throws SQLException {
        update(conn, "MERGE INTO jloader_pdo_record_type (version_name, record_type, table_name, post_load_proc,"
                + " max_batch_count, date_format, key_columns, post_load_trace) KEY (version_name, record_type)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)", new Object[] { PDO_VERSION, recordType, tableName, postLoadProc,
                maxBatchCount, dateFormat, keyColumns, trace });
    }

    /** DBMS_SESSION.UNIQUE_SESSION_ID: an id unique to the session */
    public static String uniqueSessionId(Connection conn) throws SQLException {
        ResultSet rs = conn.createStatement().executeQuery("SELECT SESSION_ID()");
        rs.next();
        String id = "000000000000" + Integer.toHexString(rs.getInt(1)).toUpperCase();
        rs.close();
        return id.substring(id.length() - 12);
    }

    /** jloader_keymap.add_element: adds an element to the cluster unless it is there already */
    public static void addElement(Connection conn, String cluster, String type, String name) throws SQLException {
        update(conn, "MERGE INTO jloader_element (cluster_name, element_type, element_name, last_update)"
                + " KEY (cluster_name, element_type, element_name) VALUES (?, ?, ?, CURRENT_TIMESTAMP)",
                new Object[] { cluster, type, name });
    }

    /** jloader_util.register_file_load_event: records the event */
    public static void registerFileLoadEvent(Connection conn, Timestamp eventTime, String eventType, String archiveName,
            String entryName, String loadType, String subfileName, String neName, String vendor, Timestamp startTime,
            Integer insertCount) throws SQLException {
        update(conn, "INSERT INTO jloader_file_load_event VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[] {
                eventTime, eventType, archiveName, entryName, loadType, subfileName, neName, vendor, startTime, insertCount });
    }

    /**
     * JLOADER_PDO.POST_LOAD(entry, table, trace, result OUT, message OUT), the per-record-type
     * post-load procedure: logs the table's row count after the entry's load in jloader_load_log.
     * Result 1 when the table cannot be counted.
     */
    public static ResultSet postLoad(Connection conn, String entryName, String tableName, String trace, Integer result,
            String message) throws SQLException {
        SimpleResultSet out = outParameters(new String[] { "P1", "P2", "P3", "RESULT", "MESSAGE" },
                new int[] { Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.INTEGER, Types.VARCHAR });
        if (isColumnList(conn)) {
            return out;
        }
        int rows;
        try {
            rows = count(conn, "SELECT COUNT(*) FROM " + tableName);
        } catch (SQLException e) {
            out.addRow(new Object[] { entryName, tableName, trace, Integer.valueOf(1), e.getMessage() });
            return out;
        }
        logLoad(conn, entryName, tableName, rows);
        out.addRow(new Object[] { entryName, tableName, trace, Integer.valueOf(0),
                "Y".equals(trace) ? tableName + " holds " + rows + " rows after " + entryName : "ok" });
        return out;
    }

    /**
     * JLOADER_PDO.POST_FILE_LOAD(entry, result OUT, message OUT), the post-file-load procedure:
     * logs the size of the entry's NE list (JLOADER_NE_LIST_TMP) in jloader_load_log.
     */
    public static ResultSet postFileLoad(Connection conn, String entryName, Integer result, String message)
            throws SQLException {
        SimpleResultSet out = outParameters(new String[] { "P1", "RESULT", "MESSAGE" },
                new int[] { Types.VARCHAR, Types.INTEGER, Types.VARCHAR });
        if (isColumnList(conn)) {
            return out;
        }
        int rows = count(conn, "SELECT COUNT(*) FROM JLOADER_NE_LIST_TMP");
        logLoad(conn, entryName, "JLOADER_NE_LIST_TMP", rows);
        out.addRow(new Object[] { entryName, Integer.valueOf(0), "ne list of " + rows + " rows" });
        return out;
    }

    private static void logLoad(Connection conn, String entryName, String tableName, int rows) throws SQLException {
        update(conn, "INSERT INTO jloader_load_log (entry_name, table_name, row_count, load_time)"
                + " VALUES (?, ?, ?, CURRENT_TIMESTAMP)", new Object[] { entryName, tableName.toUpperCase(), Integer.valueOf(rows) });
    }

    private static int count(Connection conn, String sql) throws SQLException {
        ResultSet rs = conn.createStatement().executeQuery(sql);
        rs.next();
        int n = rs.getInt(1);
        rs.close();
        return n;
    }

    private static void update(Connection conn, String sql, Object[] values) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(sql);
        try {
            for (int i = 0; i < values.length; i++) {
                ps.setObject(i + 1, values[i]);
            }
            ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    private static SimpleResultSet outParameters(String[] names, int[] types) {
        SimpleResultSet rs = new SimpleResultSet();
        for (int i = 0; i < names.length; i++) {
            rs.addColumn(names[i], types[i], 0, 0);
        }
        return rs;
    }

    /** H2 calls result-set functions once at prepare time only to learn their columns */
    private static boolean isColumnList(Connection conn) throws SQLException {
        return conn.getMetaData().getURL().startsWith("jdbc:columnlist:");
    }
}
