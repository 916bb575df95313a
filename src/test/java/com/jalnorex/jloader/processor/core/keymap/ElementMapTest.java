/*
 * Saves a small element tree with ElementWriter, writes the parent links by hand, loads the tree
 * back with ElementMapDAO and saves again. After each save it counts the jloader_element rows for
 * cluster east. The case under test is a child reachable from two parents: it must be stored once
 * and come back as one shared object.
 */
package com.jalnorex.jloader.processor.core.keymap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.jalnorex.jloader.processor.impl.util.sql.SqlConnectionUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

/**
 * The element key map on the stand-in database: ElementWriter stores the new elements of a tree
 * once each through jloader_keymap.add_element, and ElementMapDAO builds the tree back from
 * jloader_element and jloader_element_map.
 */
public class ElementMapTest {

    static Element element(String type, String name) {
        Element e = new Element();
        e.setType(type);
        e.setName(name);
        return e;
    }

    static int count(Statement st, String sql) throws Exception {
        ResultSet rs = st.executeQuery(sql);
        rs.next();
        return rs.getInt(1);
    }

    @Test
    public void savedElementsLoadBackAsOneTree() throws Exception {
        // Set before getConnection so that the connection goes to the in-memory database named
        // keymap.
        System.setProperty("jloader.db.url", "jdbc:jloaderstub:mem:keymap");
        Connection c = SqlConnectionUtil.getConnection();
        Statement st = c.createStatement();

        // NB01 and NB02 share the cell, which is stored once
        Element rnc = element("RNC", "RNC01"), nb1 = element("NODEB", "NB01"), nb2 = element("NODEB", "NB02");
        Element cell = element("CELL", "C1");
        rnc.addChild(nb1);
        rnc.addChild(nb2);
        nb1.addChild(cell);
        nb2.addChild(cell);
        new ElementWriter(c, "east").save(rnc);
        // Four rows, not five: C1 hangs under both NB01 and NB02, yet it is stored once.
        assertEquals(4, count(st, "SELECT COUNT(*) FROM jloader_element WHERE cluster_name = 'east'"));

        // Each pair is child then parent. The top element's parent is NULL, and C1 gets one link
        // per parent.
        String[][] links = {{"RNC01", null}, {"NB01", "RNC01"}, {"NB02", "RNC01"}, {"C1", "NB01"}, {"C1", "NB02"}};
        for (int i = 0; i < links.length; i++) {
            st.executeUpdate("INSERT INTO jloader_element_map SELECT e.element_id, (SELECT element_id FROM jloader_element"
                    + " WHERE element_name = " + (links[i][1] == null ? "NULL" : "'" + links[i][1] + "'")
                    + "), 'east' FROM jloader_element e WHERE e.element_name = '" + links[i][0] + "'");
        }

        Element top = new ElementMapDAO().loadMapping(c, "east");
        assertEquals("RNC01", top.getName());
        assertEquals(2, top.getChildren().size());
        Element a = (Element) top.getChildren().get(0), b = (Element) top.getChildren().get(1);
        // The first child of both NB01 and NB02 is the very same C1 object.
        assertSame(a.getChildren().get(0), b.getChildren().get(0));

        // only the element added since the load is stored
        a.addChild(element("CELL", "C2"));
        new ElementWriter(c, "east").save(top);
        // After the reload only C2 is new, so the count goes from 4 to 5.
        assertEquals(5, count(st, "SELECT COUNT(*) FROM jloader_element WHERE cluster_name = 'east'"));
        c.close();
    }
}
