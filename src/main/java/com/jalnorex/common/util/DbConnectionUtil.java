package com.jalnorex.common.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Opens JDBC connections through DriverManager, so that the URL alone chooses the driver.
 */
public class DbConnectionUtil {

    /**
     * @param user the user, or null when the URL holds the credentials
     */
    public static Connection getConnection(String url, String user, String password, boolean autoCommit)
            throws SQLException {
        if (url == null || url.length() == 0) {
            throw new SQLException("No database URL given (system property jloader.db.url)");
        }
        Connection connection = (user == null) ? DriverManager.getConnection(url)
                : DriverManager.getConnection(url, user, password);
        connection.setAutoCommit(autoCommit);
        return connection;
    }
}
