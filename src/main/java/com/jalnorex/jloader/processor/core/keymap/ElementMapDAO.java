package com.jalnorex.jloader.processor.core.keymap;

import com.jalnorex.common.util.WmSqlUtil;
import com.jalnorex.jloader.common.JLoaderException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Builds one cluster's element hierarchy from two tables: the elements first, then the
 * parent-child rows that link them.
 */
public class ElementMapDAO {

    public Element loadMapping(Connection connection, String cluster) throws JLoaderException {
        Element top = null;

        try {
            // Elements must be loaded before linking, because the map rows refer to elements only
            // by id.
            Map elementMap = fetchElementsForCluster(connection, cluster);
            return connectElementsForCluster(connection, cluster, elementMap);
        } catch (SQLException sqlX) {
            // The SQLException is kept as the cause.
            throw new JLoaderException("SQL X: " + sqlX.getMessage(), sqlX);
        }
    }

    /**
     * Given a known cluster name, fetch and return a Map of the Elements
     * (using the element id as the key value and a new Element as the value).
     * This will process all Elements in the cluster.
     */
    private Map fetchElementsForCluster(Connection connection, String cluster) throws SQLException {
        Map elementMap = new HashMap();

        PreparedStatement pstmt = null;
        ResultSet         rs    = null;

        try {
            pstmt = connection.prepareStatement("SELECT element_id, element_type, element_name, last_update "
                                                + "  FROM jloader_element WHERE cluster_name = ?");
            pstmt.setString(1, cluster);
            rs = pstmt.executeQuery();
            while (rs.next()) {
                Element element = new Element();

                int element_id = rs.getInt(1);
                element.setId(element_id);
                element.setType(rs.getString(2));
                element.setName(rs.getString(3));
                // last_update must be non-null on every row, or getTime() throws.
                element.setLastUpdateTime(rs.getTimestamp(4).getTime());

                // Keyed by Integer id; a repeated id replaces the earlier Element.
                elementMap.put(new Integer(element_id), element);
            }
        }
        finally {
            // Closes the result set and statement even when the query or a row read throws.
            WmSqlUtil.close(rs, pstmt);
        }
        return elementMap;
    }

    /**
     * Given a known cluster name, fetch and return the element map. This
     * is a prelude to inspecting, loading (processing), or updating the map.
     * Note: processing implies that the map is IMMUTABLE.
     */
    private Element connectElementsForCluster(Connection connection, String cluster, Map elementMap) throws SQLException {
        Element top = null;

        PreparedStatement pstmt = null;
        ResultSet         rs    = null;

        try {
            pstmt = connection.prepareStatement("SELECT element_id, parent_element_id FROM jloader_element_map "
                                                + "WHERE cluster_name = ?");
            pstmt.setString(1, cluster);
            rs = pstmt.executeQuery();

            // The rows are consumed inside the try, because the finally block closes the result
            // set.
            return processMap(connection, cluster, elementMap, rs);
        }
        finally {
            WmSqlUtil.close(rs, pstmt);
        }
    }

    /**
     * Attaches each element to its parent in elementMap and returns the top element, the one
     * whose row has no parent; rows whose element id or parent id is absent from the map are
     * ignored.
     */
    protected Element processMap(Connection connection,
                                 String cluster,
                                 Map elementMap,
                                 ResultSet rs) throws SQLException {
        Element top = null;

        while (rs.next()) {
            int    elt_id   = rs.getInt(1);
            int    elt_par  = rs.getInt(2);

            Element elt = (Element) elementMap.get(new Integer(elt_id));
            Element par = (Element) elementMap.get(new Integer(elt_par));

            // A NULL parent_element_id (read as 0) marks the cluster's top element.
            if (elt != null && elt_par == 0 && rs.wasNull()) {
                top = elt;
            }
            else if (elt == null || par == null) {
                // skip rows whose element or parent is unknown
            }
            else {
                // This changes the Element objects held in elementMap.
                par.addChild(elt);
            }
        }
        return top;
    }

    /**
     * Add a single Element to the (cluster) element map DB tables.
     *
     */
    public void createElement(Connection connection, String cluster, Element toAdd) throws SQLException {
        CallableStatement cstmt = null;

        try {
            // Adds one element; the arguments go in the order cluster, type, name.
            cstmt = connection.prepareCall("{ call jloader_keymap.add_element(?, ?, ?) }");
            cstmt.setString(1, cluster);
            cstmt.setString(2, toAdd.getType());
            cstmt.setString(3, toAdd.getName());
            cstmt.execute();
        }
        finally {
            WmSqlUtil.close(cstmt);
        }
    }

    public void createElements(Connection connection, String cluster, List toAdd) throws SQLException {
        CallableStatement cstmt = null;

        try {
            // One prepared call is reused for every element, and each is executed on its own. An
            // exception stops the loop after the earlier elements were sent; an empty list
            // executes nothing.
            cstmt = connection.prepareCall("{ call jloader_keymap.add_element(?, ?, ?) }");
            for (Iterator sI = toAdd.iterator(); sI.hasNext(); ) {
                Element elt = (Element) sI.next();

                cstmt.setString(1, cluster);
                cstmt.setString(2, elt.getType());
                cstmt.setString(3, elt.getName());
                cstmt.execute();
            }
        }
        finally {
            WmSqlUtil.close(cstmt);
        }
    }
}
