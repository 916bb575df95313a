package com.jalnorex.common.util.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Turns the result set of a WmSqlQuery into the object that the query returns.
 */
public interface WmSqlResultProcessor {

    Object processResult(ResultSet resultSet) throws SQLException;
}
