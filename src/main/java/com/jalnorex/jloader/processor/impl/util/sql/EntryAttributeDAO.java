/*
 * Inserts each entry of an attribute map as one row of jloader_attribute_mapping, all sharing the
 * entry name, and sends the rows in a single JDBC batch.
 */
package com.jalnorex.jloader.processor.impl.util.sql;

import com.jalnorex.common.util.WmSqlUtil;
import com.jalnorex.jloader.common.JLoaderException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;

/**
 * Writes the attributes taken from an entry's name into jloader_attribute_mapping, one row per
 * attribute, on the caller's transaction (it does not commit).
 */
public class EntryAttributeDAO {

    public static void addMappings(Connection connection, String entryName, Map attributes) throws JLoaderException {
        // A null or empty map writes nothing and prepares no statement.
        if (attributes == null || attributes.isEmpty()) {
            return;
        }
        PreparedStatement ps = null;
        try {
            ps = connection.prepareStatement(
                    "INSERT INTO jloader_attribute_mapping (entry_name, attribute_name, attribute_value) VALUES (?, ?, ?)");
            for (Iterator iter = attributes.entrySet().iterator(); iter.hasNext();) {
                Map.Entry entry = (Map.Entry) iter.next();
                ps.setString(1, entryName);
                ps.setString(2, String.valueOf(entry.getKey()));
                // A null value is bound as SQL NULL, where String.valueOf alone would store the
                // text "null".
                ps.setString(3, entry.getValue() == null ? null : String.valueOf(entry.getValue()));
                ps.addBatch();
            }
            ps.executeBatch();
        } catch (SQLException e) {
            // Any SQLException from prepare, bind or batch is rethrown naming the entry; nothing
            // is committed here, so the caller decides whether to roll back.
            throw new JLoaderException("Unable to add attribute mappings of " + entryName + ": " + e.getMessage(), e);
        } finally {
            WmSqlUtil.close(ps);
        }
    }
}
