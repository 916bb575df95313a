package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl;

import java.util.Date;
import java.util.Map;

/**
 * A scoped attribute store. A name not held here is looked up in the parent: counter data, then
 * its counter group, then the root element, then the archive entry.
 */
public interface AttributeValues
{
    String getAttribute(String name);

    /**
     * Reads this store's own value when the scope is this store's scope; otherwise asks the parent.
     */
    String getAttribute(String scopeName, String name);

    String getLocalAttribute(String name);

    Map getLocalAttributeMap();

    AttributeValues getParent();

    String getScopeName();

    void addAttribute(String name, String value);

    void addAttribute(String name, Date value);

    void addAllAttributes(AttributeValues values);
}
