package com.jalnorex.jloader.processor.impl.util.sql;

import com.jalnorex.common.util.WmSqlUtil;
import com.jalnorex.jloader.common.JLoaderException;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * Hands out the loader's database connections: one shared connection (autocommit on) that is
 * kept open and reused, and exclusive connections (autocommit off) that the caller commits or
 * rolls back and then releases.
 */
public class DBConnectionFactory {

    private static Logger _logger = Logger.getLogger(DBConnectionFactory.class);

    private static DBConnectionFactory _instance = new DBConnectionFactory();

    private Connection _sharedConnection = null;

    /** The URL the shared connection was opened with */
    private String _sharedUrl = null;

    public static DBConnectionFactory getInstance() {
        return _instance;
    }

    public synchronized Connection getSharedConnection() throws JLoaderException {
        String url = System.getProperty(SqlConnectionUtil.URL_PROPERTY);
        try {
            if (_sharedConnection == null || _sharedConnection.isClosed() || !String.valueOf(url).equals(_sharedUrl)) {
                WmSqlUtil.closeConnection(_sharedConnection);
                _sharedConnection = null;
                _sharedConnection = SqlConnectionUtil.getConnection(true);
                _sharedUrl = url;
            }
        } catch (SQLException e) {
            throw new JLoaderException("Unable to open the shared database connection: " + e.getMessage(), e);
        }
        return _sharedConnection;
    }

    /** The shared connection stays open for the next user. */
    public void releaseShared(Connection connection) {
    }

    public Connection getExclusiveConnection() throws JLoaderException {
        try {
            return SqlConnectionUtil.getConnection(false);
        } catch (SQLException e) {
            throw new JLoaderException("Unable to open a database connection: " + e.getMessage(), e);
        }
    }

    public void releaseExclusive(Connection connection) {
        if (connection != null) {
            _logger.debug("Closing exclusive connection");
            WmSqlUtil.closeConnection(connection);
        }
    }
}
