/*
 * Closes JDBC result sets, statements and connections without throwing. A null argument is
 * skipped, and an SQLException is logged as a warning with its message only. Each closer can
 * therefore run in a finally block without replacing an exception already being thrown.
 */
package com.jalnorex.common.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

/**
 * Quiet closers for JDBC resources: each accepts null and logs a failure instead of throwing.
 */
public class WmSqlUtil {

    private static Logger _logger = Logger.getLogger(WmSqlUtil.class);

    public static void close(ResultSet resultSet) {
        try {
            if (resultSet != null) {
                resultSet.close();
            }
        } catch (SQLException e) {
            _logger.warn("Unable to close result set: " + e.getMessage());
        }
    }

    public static void close(Statement statement) {
        try {
            if (statement != null) {
                statement.close();
            }
        } catch (SQLException e) {
            _logger.warn("Unable to close statement: " + e.getMessage());
        }
    }

    public static void close(Statement statement, ResultSet resultSet) {
        // Both pair overloads close the result set before its statement, whatever the argument
        // order.
        close(resultSet);
        close(statement);
    }

    public static void close(ResultSet resultSet, Statement statement) {
        close(resultSet);
        close(statement);
    }

    public static void closeConnection(Connection connection) {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (SQLException e) {
            _logger.warn("Unable to close connection: " + e.getMessage());
        }
    }
}
