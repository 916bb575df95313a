/*
 * Builds a JDBC call escape for a named procedure, binds the given strings as its leading IN
 * parameters, registers trailing INTEGER and VARCHAR OUT parameters and returns them as a
 * SqlProcedureResult; the public overloads differ only in their IN arguments.
 */
package com.jalnorex.jloader.processor.impl.util.sql;

import com.jalnorex.common.util.WmSqlUtil;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Runs post-load procedures. Each takes its IN arguments followed by two OUT arguments: the
 * result code (0 is success) and a message.
 */
public class SqlProcedureUtil {

    /** Calls proc(entryName, OUT result, OUT message) */
    public static SqlProcedureResult executeProcedureWithResult(Connection connection, String procedureName,
            String entryName) throws SQLException {
        return execute(connection, procedureName, new String[] { entryName });
    }

    /** Calls proc(entryName, tableName, 'Y'/'N' tracing, OUT result, OUT message) */
    public static SqlProcedureResult executeProcedureWithResult(Connection connection, String procedureName,
            String entryName, String tableName, boolean tracing) throws SQLException {
        // Tracing is passed as the text Y or N, so the procedure gets five parameters in all.
        return execute(connection, procedureName, new String[] { entryName, tableName, tracing ? "Y" : "N" });
    }

    private static SqlProcedureResult execute(Connection connection, String procedureName, String[] arguments)
            throws SQLException {
        StringBuffer sql = new StringBuffer("{ call " + procedureName + "(");
        // One placeholder per IN argument plus two for the OUT pair: three arguments give { call
        // proc(?, ?, ?, ?, ?) }.
        for (int i = 0; i < arguments.length + 2; i++) {
            sql.append(i == 0 ? "?" : ", ?");
        }
        sql.append(") }");
        CallableStatement cs = null;
        try {
            cs = connection.prepareCall(sql.toString());
            for (int i = 0; i < arguments.length; i++) {
                cs.setString(i + 1, arguments[i]);
            }
            // Parameters are 1-based, so the OUT pair follows the last IN one: with three
            // arguments the result code is 4 and the message 5.
            int resultIndex = arguments.length + 1;
            cs.registerOutParameter(resultIndex, Types.INTEGER);
            cs.registerOutParameter(resultIndex + 1, Types.VARCHAR);
            cs.execute();
            return new SqlProcedureResult(cs.getInt(resultIndex), cs.getString(resultIndex + 1));
        } finally {
            WmSqlUtil.close(cs);
        }
    }
}
