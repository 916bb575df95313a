/*
 * Runs one query and flattens its result set into a list of strings, one per row, so a test can
 * compare a whole table with a single string equality.
 */
package com.jalnorex.jloader;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: the rows that a query gives on the database stand-in, each row its column values
 * joined by '|'.
 */
public class StandInRows {

    /**
     * Opens its own connection for the query and closes it on return, so the call leaves no
     * session open.
     */
    public static List<String> rows(String url, String sql) throws SQLException {
        try (Connection c = DriverManager.getConnection(url)) {
            return rows(c, sql);
        }
    }

    public static List<String> rows(Connection c, String sql) throws SQLException {
        List<String> rows = new ArrayList<>();
        try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
            int columns = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                StringBuilder row = new StringBuilder();
                for (int i = 1; i <= columns; i++) {
                    // Columns are read with getString from index 1, and only the first has no
                    // leading bar. A SQL NULL arrives as a null String and appends as the text
                    // null, so the row (BSC2, NULL, 7) becomes "BSC2|null|7".
                    row.append(i > 1 ? "|" : "").append(rs.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }
}
