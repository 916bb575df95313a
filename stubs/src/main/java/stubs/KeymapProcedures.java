/*
 * Stand-in for the Oracle database (not part of the loader): the stored package jloader_keymap as
 * Java static methods, bound by CREATE ALIAS in stubs/schema.sql. H2 passes the connection first.
 */
package stubs;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class KeymapProcedures {

    /** jloader_keymap.add_element(cluster, type, name): a new jloader_element row, its id and last_update assigned */
    public static void addElement(Connection connection, String cluster, String type, String name) throws SQLException {
        PreparedStatement ps = connection.prepareStatement(
                "INSERT INTO jloader_element (cluster_name, element_type, element_name) VALUES (?, ?, ?)");
        try {
            ps.setString(1, cluster);
            ps.setString(2, type);
            ps.setString(3, name);
            ps.executeUpdate();
        } finally {
            ps.close();
        }
    }
}
