/*
 * Empties a named table with a TRUNCATE statement, run on the shared connection that
 * DBConnectionFactory hands out. The finally block returns the connection and closes the statement
 * whether or not the statement succeeds.
 */
package com.jalnorex.jloader.processor.vendor.ericsson.umts;

import com.jalnorex.common.util.WmSqlUtil;
import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.impl.util.sql.DBConnectionFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class TableTruncater {

    /**
     * tableName is pasted into the SQL text, so it must be a valid table identifier. An
     * SQLException is passed on to the caller after cleanup.
     */
    public static void execute(String tableName) throws SQLException, JLoaderException {
        Connection conn   = null;
        PreparedStatement ps = null;
        try {
            conn = DBConnectionFactory.getInstance().getSharedConnection();
            ps = conn.prepareStatement("truncate table "+tableName);
            ps.execute();
        } finally {
            if ( conn != null) {
                DBConnectionFactory.getInstance().releaseShared(conn);
            }
            if ( ps != null) {
                WmSqlUtil.close(ps);
            }

        }
    }
}
