package com.jalnorex.common.util.sql;

import com.jalnorex.common.util.WmSqlUtil;
import com.jalnorex.jloader.common.JLoaderException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A query whose values are named binds written as @name. Each @name outside a quoted literal
 * becomes a ? parameter, bound with the value given to bind(name, value).
 */
public class WmSqlQuery {

    private String _sql;

    /** Bind names in the order of their ? parameters */
    private List _bindNames = new ArrayList();

    private Map _values = new HashMap();

    public WmSqlQuery(String sql) {
        StringBuffer buffer = new StringBuffer();
        boolean quoted = false;
        int index = 0;
        while (index < sql.length()) {
            char c = sql.charAt(index);
            if (c == '\'') {
                quoted = !quoted;
            } else if (c == '@' && !quoted) {
                int end = index + 1;
                while (end < sql.length() && (Character.isLetterOrDigit(sql.charAt(end)) || sql.charAt(end) == '_')) {
                    end++;
                }
                if (end > index + 1) {
                    _bindNames.add(sql.substring(index + 1, end));
                    buffer.append('?');
                    index = end;
                    continue;
                }
            }
            buffer.append(c);
            index++;
        }
        _sql = buffer.toString();
    }

    public void bind(String name, String value) {
        _values.put(name, value);
    }

    /**
     * Runs the query and hands its result set to the processor.
     * @return what the processor returns
     * @throws JLoaderException if a bind has no value or the query fails
     */
    public Object execute(Connection connection, WmSqlResultProcessor processor) throws JLoaderException {
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {
            statement = connection.prepareStatement(_sql);
            for (int i = 0; i < _bindNames.size(); i++) {
                String name = (String) _bindNames.get(i);
                if (!_values.containsKey(name)) {
                    throw new JLoaderException("No value bound for @" + name + " in " + _sql);
                }
                statement.setString(i + 1, (String) _values.get(name));
            }
            resultSet = statement.executeQuery();
            return processor.processResult(resultSet);
        } catch (SQLException e) {
            throw new JLoaderException("Query failed: " + _sql + ": " + e.getMessage(), e);
        } finally {
            WmSqlUtil.close(resultSet, statement);
        }
    }
}
