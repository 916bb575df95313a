package com.jalnorex.jloader.processor.core.keymap;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The ElementWriter is a utility to persist an Element map. This is a
 * visitor class that extends the UniqueElementVisitor to traverse and update
 * the contents of the element map in a synchronized fashion.
 *
 *
 */
public class ElementWriter extends UniqueElementVisitor {
    /**
     * Used for all DAO calls made by this writer; this class never closes it.
     */
    Connection _connection;
    String _cluster;
    ElementMapDAO _dao;
    /**
     * The elements of the tree being saved that are not stored yet.
     */
    List _toAdd;

    public ElementWriter(Connection connection, String cluster) {
        _connection = connection;
        _cluster = cluster;
        _dao = new ElementMapDAO();
    }

    /**
     * Primary method to synchronize an Element map with the persisted
     * store.
     */
    public void save(Element top) throws SQLException {
        _toAdd = new ArrayList();
        visit(top);
        _dao.createElements(_connection, _cluster, _toAdd);
    }

    /**
     * An element without an id was not loaded from the element map, so it is not stored yet.
     */
    public void uniqueVisit(Element node) {
        if (node.getId() == 0) {
            _toAdd.add(node);
        }
    }
}
