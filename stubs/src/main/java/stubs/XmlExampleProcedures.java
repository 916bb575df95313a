/*
 * Stand-in for an Oracle stored procedure (not part of the loader): the post-load procedure of the
 * 3GPP XML example (conf/xml3gpp.sql makes it the H2 alias xml_post_load).
 */
package stubs;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class XmlExampleProcedures {

    /** Records the table reference that the loader calls it with in xml_post_load_log */
    public static void postLoad(Connection connection, String wmlTableRef) throws SQLException {
        PreparedStatement ps = connection.prepareStatement("INSERT INTO xml_post_load_log (wml_table_ref) VALUES (?)");
        try {
            ps.setString(1, wmlTableRef);
            ps.executeUpdate();
        } finally {
            ps.close();
        }
    }
}
