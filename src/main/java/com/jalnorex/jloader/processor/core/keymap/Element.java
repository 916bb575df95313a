package com.jalnorex.jloader.processor.core.keymap;

import java.util.ArrayList;
import java.util.List;

/**
 * One network element of a cluster's element map: its id in jloader_element (0 until it is
 * stored), type, name, last update time and child elements. An element may be the child of
 * several parents.
 */
public class Element {
    private int _id;
    private String _type;
    private String _name;
    private long _lastUpdateTime;
    private List _children = new ArrayList();

    public int getId() {
        return _id;
    }

    public void setId(int id) {
        _id = id;
    }

    public String getType() {
        return _type;
    }

    public void setType(String type) {
        _type = type;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        _lastUpdateTime = lastUpdateTime;
    }

    public void addChild(Element child) {
        _children.add(child);
    }

    public List getChildren() {
        return _children;
    }

    /**
     * The proxy key of this element: its type and name.
     */
    public ElementKey getKey() {
        return new ElementKey(_type, _name);
    }
}
