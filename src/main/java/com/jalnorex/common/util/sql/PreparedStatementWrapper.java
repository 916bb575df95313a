package com.jalnorex.common.util.sql;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;
import java.util.TreeMap;

/**
 * A PreparedStatement that hands every call to the statement it wraps and keeps the values bound
 * to it, so that toString() shows them (for debug logging).
 */
public class PreparedStatementWrapper implements PreparedStatement {

    private PreparedStatement _statement;

    /** Bound values by parameter index */
    private Map _binds = new TreeMap();

    public PreparedStatementWrapper(PreparedStatement statement) {
        _statement = statement;
    }

    private void bind(int index, Object value) {
        _binds.put(Integer.valueOf(index), value);
    }

    public String toString() {
        return _statement + " binds " + _binds;
    }

    public <T> T unwrap(Class<T> iface) throws SQLException { return _statement.unwrap(iface); }
    public boolean execute() throws SQLException { return _statement.execute(); }
    public boolean execute(String a0) throws SQLException { return _statement.execute(a0); }
    public boolean execute(String a0, String[] a1) throws SQLException { return _statement.execute(a0, a1); }
    public boolean execute(String a0, int a1) throws SQLException { return _statement.execute(a0, a1); }
    public boolean execute(String a0, int[] a1) throws SQLException { return _statement.execute(a0, a1); }
    public boolean getMoreResults() throws SQLException { return _statement.getMoreResults(); }
    public boolean getMoreResults(int a0) throws SQLException { return _statement.getMoreResults(a0); }
    public boolean isCloseOnCompletion() throws SQLException { return _statement.isCloseOnCompletion(); }
    public boolean isClosed() throws SQLException { return _statement.isClosed(); }
    public boolean isPoolable() throws SQLException { return _statement.isPoolable(); }
    public boolean isWrapperFor(Class a0) throws SQLException { return _statement.isWrapperFor(a0); }
    public int executeUpdate() throws SQLException { return _statement.executeUpdate(); }
    public int executeUpdate(String a0) throws SQLException { return _statement.executeUpdate(a0); }
    public int executeUpdate(String a0, String[] a1) throws SQLException { return _statement.executeUpdate(a0, a1); }
    public int executeUpdate(String a0, int a1) throws SQLException { return _statement.executeUpdate(a0, a1); }
    public int executeUpdate(String a0, int[] a1) throws SQLException { return _statement.executeUpdate(a0, a1); }
    public int getFetchDirection() throws SQLException { return _statement.getFetchDirection(); }
    public int getFetchSize() throws SQLException { return _statement.getFetchSize(); }
    public int getMaxFieldSize() throws SQLException { return _statement.getMaxFieldSize(); }
    public int getMaxRows() throws SQLException { return _statement.getMaxRows(); }
    public int getQueryTimeout() throws SQLException { return _statement.getQueryTimeout(); }
    public int getResultSetConcurrency() throws SQLException { return _statement.getResultSetConcurrency(); }
    public int getResultSetHoldability() throws SQLException { return _statement.getResultSetHoldability(); }
    public int getResultSetType() throws SQLException { return _statement.getResultSetType(); }
    public int getUpdateCount() throws SQLException { return _statement.getUpdateCount(); }
    public int[] executeBatch() throws SQLException { return _statement.executeBatch(); }
    public java.sql.Connection getConnection() throws SQLException { return _statement.getConnection(); }
    public java.sql.ParameterMetaData getParameterMetaData() throws SQLException { return _statement.getParameterMetaData(); }
    public java.sql.ResultSet executeQuery() throws SQLException { return _statement.executeQuery(); }
    public java.sql.ResultSet executeQuery(String a0) throws SQLException { return _statement.executeQuery(a0); }
    public java.sql.ResultSet getGeneratedKeys() throws SQLException { return _statement.getGeneratedKeys(); }
    public java.sql.ResultSet getResultSet() throws SQLException { return _statement.getResultSet(); }
    public java.sql.ResultSetMetaData getMetaData() throws SQLException { return _statement.getMetaData(); }
    public java.sql.SQLWarning getWarnings() throws SQLException { return _statement.getWarnings(); }
    public void addBatch() throws SQLException { _statement.addBatch(); }
    public void addBatch(String a0) throws SQLException { _statement.addBatch(a0); }
    public void cancel() throws SQLException { _statement.cancel(); }
    public void clearBatch() throws SQLException { _statement.clearBatch(); }
    public void clearParameters() throws SQLException { _binds.clear(); _statement.clearParameters(); }
    public void clearWarnings() throws SQLException { _statement.clearWarnings(); }
    public void close() throws SQLException { _statement.close(); }
    public void closeOnCompletion() throws SQLException { _statement.closeOnCompletion(); }
    public void setArray(int a0, java.sql.Array a1) throws SQLException { bind(a0, a1); _statement.setArray(a0, a1); }
    public void setAsciiStream(int a0, java.io.InputStream a1) throws SQLException { bind(a0, a1); _statement.setAsciiStream(a0, a1); }
    public void setAsciiStream(int a0, java.io.InputStream a1, int a2) throws SQLException { bind(a0, a1); _statement.setAsciiStream(a0, a1, a2); }
    public void setAsciiStream(int a0, java.io.InputStream a1, long a2) throws SQLException { bind(a0, a1); _statement.setAsciiStream(a0, a1, a2); }
    public void setBigDecimal(int a0, java.math.BigDecimal a1) throws SQLException { bind(a0, a1); _statement.setBigDecimal(a0, a1); }
    public void setBinaryStream(int a0, java.io.InputStream a1) throws SQLException { bind(a0, a1); _statement.setBinaryStream(a0, a1); }
    public void setBinaryStream(int a0, java.io.InputStream a1, int a2) throws SQLException { bind(a0, a1); _statement.setBinaryStream(a0, a1, a2); }
    public void setBinaryStream(int a0, java.io.InputStream a1, long a2) throws SQLException { bind(a0, a1); _statement.setBinaryStream(a0, a1, a2); }
    public void setBlob(int a0, java.io.InputStream a1) throws SQLException { bind(a0, a1); _statement.setBlob(a0, a1); }
    public void setBlob(int a0, java.io.InputStream a1, long a2) throws SQLException { bind(a0, a1); _statement.setBlob(a0, a1, a2); }
    public void setBlob(int a0, java.sql.Blob a1) throws SQLException { bind(a0, a1); _statement.setBlob(a0, a1); }
    public void setBoolean(int a0, boolean a1) throws SQLException { bind(a0, a1); _statement.setBoolean(a0, a1); }
    public void setByte(int a0, byte a1) throws SQLException { bind(a0, a1); _statement.setByte(a0, a1); }
    public void setBytes(int a0, byte[] a1) throws SQLException { bind(a0, a1); _statement.setBytes(a0, a1); }
    public void setCharacterStream(int a0, java.io.Reader a1) throws SQLException { bind(a0, a1); _statement.setCharacterStream(a0, a1); }
    public void setCharacterStream(int a0, java.io.Reader a1, int a2) throws SQLException { bind(a0, a1); _statement.setCharacterStream(a0, a1, a2); }
    public void setCharacterStream(int a0, java.io.Reader a1, long a2) throws SQLException { bind(a0, a1); _statement.setCharacterStream(a0, a1, a2); }
    public void setClob(int a0, java.io.Reader a1) throws SQLException { bind(a0, a1); _statement.setClob(a0, a1); }
    public void setClob(int a0, java.io.Reader a1, long a2) throws SQLException { bind(a0, a1); _statement.setClob(a0, a1, a2); }
    public void setClob(int a0, java.sql.Clob a1) throws SQLException { bind(a0, a1); _statement.setClob(a0, a1); }
    public void setCursorName(String a0) throws SQLException { _statement.setCursorName(a0); }
    public void setDate(int a0, java.sql.Date a1) throws SQLException { bind(a0, a1); _statement.setDate(a0, a1); }
    public void setDate(int a0, java.sql.Date a1, java.util.Calendar a2) throws SQLException { bind(a0, a1); _statement.setDate(a0, a1, a2); }
    public void setDouble(int a0, double a1) throws SQLException { bind(a0, a1); _statement.setDouble(a0, a1); }
    public void setEscapeProcessing(boolean a0) throws SQLException { _statement.setEscapeProcessing(a0); }
    public void setFetchDirection(int a0) throws SQLException { _statement.setFetchDirection(a0); }
    public void setFetchSize(int a0) throws SQLException { _statement.setFetchSize(a0); }
    public void setFloat(int a0, float a1) throws SQLException { bind(a0, a1); _statement.setFloat(a0, a1); }
    public void setInt(int a0, int a1) throws SQLException { bind(a0, a1); _statement.setInt(a0, a1); }
    public void setLong(int a0, long a1) throws SQLException { bind(a0, a1); _statement.setLong(a0, a1); }
    public void setMaxFieldSize(int a0) throws SQLException { _statement.setMaxFieldSize(a0); }
    public void setMaxRows(int a0) throws SQLException { _statement.setMaxRows(a0); }
    public void setNCharacterStream(int a0, java.io.Reader a1) throws SQLException { bind(a0, a1); _statement.setNCharacterStream(a0, a1); }
    public void setNCharacterStream(int a0, java.io.Reader a1, long a2) throws SQLException { bind(a0, a1); _statement.setNCharacterStream(a0, a1, a2); }
    public void setNClob(int a0, java.io.Reader a1) throws SQLException { bind(a0, a1); _statement.setNClob(a0, a1); }
    public void setNClob(int a0, java.io.Reader a1, long a2) throws SQLException { bind(a0, a1); _statement.setNClob(a0, a1, a2); }
    public void setNClob(int a0, java.sql.NClob a1) throws SQLException { bind(a0, a1); _statement.setNClob(a0, a1); }
    public void setNString(int a0, String a1) throws SQLException { bind(a0, a1); _statement.setNString(a0, a1); }
    public void setNull(int a0, int a1) throws SQLException { bind(a0, a1); _statement.setNull(a0, a1); }
    public void setNull(int a0, int a1, String a2) throws SQLException { bind(a0, a1); _statement.setNull(a0, a1, a2); }
    public void setObject(int a0, Object a1) throws SQLException { bind(a0, a1); _statement.setObject(a0, a1); }
    public void setObject(int a0, Object a1, int a2) throws SQLException { bind(a0, a1); _statement.setObject(a0, a1, a2); }
    public void setObject(int a0, Object a1, int a2, int a3) throws SQLException { bind(a0, a1); _statement.setObject(a0, a1, a2, a3); }
    public void setPoolable(boolean a0) throws SQLException { _statement.setPoolable(a0); }
    public void setQueryTimeout(int a0) throws SQLException { _statement.setQueryTimeout(a0); }
    public void setRef(int a0, java.sql.Ref a1) throws SQLException { bind(a0, a1); _statement.setRef(a0, a1); }
    public void setRowId(int a0, java.sql.RowId a1) throws SQLException { bind(a0, a1); _statement.setRowId(a0, a1); }
    public void setSQLXML(int a0, java.sql.SQLXML a1) throws SQLException { bind(a0, a1); _statement.setSQLXML(a0, a1); }
    public void setShort(int a0, short a1) throws SQLException { bind(a0, a1); _statement.setShort(a0, a1); }
    public void setString(int a0, String a1) throws SQLException { bind(a0, a1); _statement.setString(a0, a1); }
    public void setTime(int a0, java.sql.Time a1) throws SQLException { bind(a0, a1); _statement.setTime(a0, a1); }
    public void setTime(int a0, java.sql.Time a1, java.util.Calendar a2) throws SQLException { bind(a0, a1); _statement.setTime(a0, a1, a2); }
    public void setTimestamp(int a0, java.sql.Timestamp a1) throws SQLException { bind(a0, a1); _statement.setTimestamp(a0, a1); }
    public void setTimestamp(int a0, java.sql.Timestamp a1, java.util.Calendar a2) throws SQLException { bind(a0, a1); _statement.setTimestamp(a0, a1, a2); }
    public void setURL(int a0, java.net.URL a1) throws SQLException { bind(a0, a1); _statement.setURL(a0, a1); }
    public void setUnicodeStream(int a0, java.io.InputStream a1, int a2) throws SQLException { bind(a0, a1); _statement.setUnicodeStream(a0, a1, a2); }
}
