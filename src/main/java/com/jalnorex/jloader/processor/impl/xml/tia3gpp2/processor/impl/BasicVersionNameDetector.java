/*
 * Looks up which version name applies to a counter group by querying jloader_pdo_record_type over
 * a shared database connection. The public method borrows the connection and hands it back in all
 * cases. The group lookup takes the highest version name recorded for the group's record type;
 * when there is none it falls back to the highest version name in the whole table, which must not
 * be empty. addVendorAttributes adds nothing.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.impl;

import com.jalnorex.common.util.WmSqlUtil;
import com.jalnorex.common.util.sql.PreparedStatementWrapper;
import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.impl.util.sql.DBConnectionFactory;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandlerEnv;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.CounterGroupDictionary;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.api.IVersionNameDetector;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class BasicVersionNameDetector implements IVersionNameDetector {

    private static final Logger _logger = Logger.getLogger(CounterGroupDictionary.class);

    public String getVersionName(ICounterGroup group) throws JLoaderException {
        Connection connection = null;

        try {
            connection = DBConnectionFactory.getInstance().getSharedConnection();
            return getVersionName(connection, group);
        }
        finally {
            // Released in finally so the shared connection goes back even when a query throws;
            // connection is still null here if getSharedConnection itself threw.
            DBConnectionFactory.getInstance().releaseShared(connection);
        }
    }

    /**
     * Determines the version name to use for a family of counters.
     * Falls back to the overall max version name when the record type has none.
     */
    private String getVersionName(Connection connection, ICounterGroup group)
            throws JLoaderException {

        String answer = null;
        PreparedStatementWrapper stmt = null;
        ResultSet rs = null;
        // The counter group name serves as the record type and is matched ignoring case, e.g. a
        // group named abc matches a row stored as ABC.
        String rectype = group.getCounterGroupName();

        try {
            StringBuffer query = new StringBuffer();
            query.append("SELECT MAX(version_name) \n");
            query.append("  FROM jloader_pdo_record_type \n");
            query.append(" WHERE UPPER(record_type) = UPPER(?) \n");

            stmt = new PreparedStatementWrapper(connection.prepareStatement(query.toString()));
            stmt.setString(1, rectype);

            rs = stmt.executeQuery();
            // MAX without GROUP BY returns one row even when nothing matches, holding NULL, so an
            // unknown record type leaves answer null rather than skipping this branch.
            if (rs.next()) {
                answer = rs.getString(1);
            }
        }
        catch (SQLException e) {
            // The logged statement text is null if prepareStatement itself failed.
            _logger.error("getVersionName: SELECT MAX(version_name) \n" +
                    "  FROM jloader_pdo_record_type \n" +
                    " WHERE UPPER(record_type) = UPPER(?) \n " + stmt);
            _logger.error("getVersionName: SQL Exception: " + e.getMessage(), e);
            throw new JLoaderException("Unable to determine version", e);
        }
        finally {
            // Close up everything from the query
            WmSqlUtil.close(rs, stmt);
        }

        // Only a null result triggers the fallback; a record type that has a version name never
        // consults the table-wide maximum.
        if (answer == null) {
            answer = getVersionName(connection);
        }

        return answer;
    }

    /**
     * Get the max version name from jloader_pdo_record_type.
     * @throws JLoaderException if the table holds no version name
     */
    private String getVersionName(Connection connection)
            throws JLoaderException {

        String answer = null;
        PreparedStatementWrapper stmt = null;
        ResultSet rs = null;

        try {
            StringBuffer query = new StringBuffer();
            query.append("SELECT MAX(version_name) \n");
            query.append("  FROM jloader_pdo_record_type");

            stmt = new PreparedStatementWrapper(connection.prepareStatement(query.toString()));

            rs = stmt.executeQuery();
            if (rs.next()) {
                answer = rs.getString(1);
            }
        }
        catch (SQLException e) {
            _logger.error("getVersionName: SELECT MAX(version_name) \n" +
                    "  FROM jloader_pdo_record_type " + stmt);
            _logger.error("getVersionName: SQL Exception: " + e.getMessage(), e);
            throw new JLoaderException("Unable to determine version", e);
        }
        finally {
            // Close up everything from the query
            WmSqlUtil.close(rs, stmt);
        }

        // isEmpty covers both NULL from an empty table and an empty string, turning either into an
        // error instead of a returned value.
        if (StringUtils.isEmpty(answer)) {
            throw new JLoaderException("Table jloader_pdo_record_type is empty");
        }
        return answer;
    }

    /**
     * Leaves the group and environment unchanged; this detector adds no vendor attributes.
     */
    public void addVendorAttributes(ICounterGroup group, IDataHandlerEnv env)
            throws JLoaderException {
    }

}
