package com.jalnorex.jloader.processor.core.keymap;

import java.sql.Connection;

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
    ElementMapDAO _dao;

    public ElementWriter(Connection connection) {
        _connection = connection;
        _dao = new ElementMapDAO();
    }

    /**
     * Primary method to synchronize an Element map with the persisted
     * store.
     */
    public void save(Element top) {
    }

    public void uniqueVisit(Element node) {
    }
}
