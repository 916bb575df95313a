package com.jalnorex.jloader.processor.impl.util.sql;

import com.jalnorex.common.util.WmSqlUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the columns of a table from the database metadata.
 */
public class DBMetaDataUtil {

    /**
     * @return the ColumnMetaData of the table's columns in column order, each type mapped onto
     *         INTEGER, FLOAT, TIMESTAMP or VARCHAR where the database type is one of those kinds
     */
    public static List getColumnData(String tableName, Connection connection) throws SQLException {
        List columns = new ArrayList();
        ResultSet rs = null;
        try {
            // an unqualified name is looked up in the connection's own schema
            String name = tableName.toUpperCase();
            int dot = name.lastIndexOf('.');
            String schema = dot < 0 ? connection.getSchema() : name.substring(0, dot);
            rs = connection.getMetaData().getColumns(null, schema, name.substring(dot + 1), null);
            while (rs.next()) {
                columns.add(new ColumnMetaData(rs.getString("COLUMN_NAME").toUpperCase(),
                        mapType(rs.getInt("DATA_TYPE"), rs.getInt("DECIMAL_DIGITS"))));
            }
        } finally {
            WmSqlUtil.close(rs);
        }
        if (columns.isEmpty()) {
            throw new SQLException("No columns found for table " + tableName);
        }
        return columns;
    }

    private static int mapType(int type, int decimalDigits) {
        switch (type) {
        case Types.NUMERIC:
        case Types.DECIMAL:
            return decimalDigits > 0 ? Types.FLOAT : Types.INTEGER;
        case Types.INTEGER:
        case Types.BIGINT:
        case Types.SMALLINT:
        case Types.TINYINT:
            return Types.INTEGER;
        case Types.FLOAT:
        case Types.DOUBLE:
        case Types.REAL:
            return Types.FLOAT;
        case Types.DATE:
        case Types.TIMESTAMP:
            return Types.TIMESTAMP;
        case Types.CHAR:
        case Types.VARCHAR:
        case Types.NCHAR:
        case Types.NVARCHAR:
        case Types.CLOB:
            return Types.VARCHAR;
        default:
            return type;
        }
    }
}
