/*
 * Stand-in for an Oracle stored procedure (not part of the loader): JLOADER_XML.POST_LOAD, the
 * post-load procedure that the 3GPP XML loader calls with a table's reference
 * (<version>_<real table>_<record type>) once the table has been loaded.
 */
package stubs;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class XmlProcedures {

    /** JLOADER_XML.POST_LOAD(wml_table_ref): logs the reference in jloader_load_log */
    public static void postLoad(Connection connection, String wmlTableRef) throws SQLException {
        PreparedStatement ps = connection.prepareStatement(
                "INSERT INTO jloader_load_log (table_name, load_time) VALUES (?, CURRENT_TIMESTAMP)");
        try {
            ps.setString(1, wmlTableRef);
            ps.executeUpdate();
        } finally {
            ps.close();
        }
    }
}
