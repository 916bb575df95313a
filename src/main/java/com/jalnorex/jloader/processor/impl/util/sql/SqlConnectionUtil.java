package com.jalnorex.jloader.processor.impl.util.sql;

import com.jalnorex.common.util.DbConnectionUtil;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Opens connections to the loader's database. The URL, user and password are the system
 * properties jloader.db.url, jloader.db.user and jloader.db.password (-P sets them).
 */
public class SqlConnectionUtil {

    public static final String URL_PROPERTY = "jloader.db.url";
    public static final String USER_PROPERTY = "jloader.db.user";
    public static final String PASSWORD_PROPERTY = "jloader.db.password";

    /**
     * @return a new connection with autocommit off, which the caller commits and closes
     */
    public static Connection getConnection() throws SQLException {
        return getConnection(false);
    }

    static Connection getConnection(boolean autoCommit) throws SQLException {
        return DbConnectionUtil.getConnection(System.getProperty(URL_PROPERTY),
                System.getProperty(USER_PROPERTY), System.getProperty(PASSWORD_PROPERTY, ""), autoCommit);
    }
}
