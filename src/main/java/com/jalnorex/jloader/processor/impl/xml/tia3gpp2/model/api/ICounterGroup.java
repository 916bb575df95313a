package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api;

import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.AttributeValues;

import java.util.Iterator;

/**
 * A named, versioned list of counters of one root element. Its parent for attribute lookups is
 * the element.
 */
public interface ICounterGroup extends AttributeValues
{
    void setCounterGroupName(String counterGroupName);

    String getCounterGroupName();

    void setVersionName(String versionName);

    String getVersionName();

    IElement getElement();

    void setElement(IElement element);

    /**
     * A negative index appends the counter.
     */
    void addCounterInfo(String counterName, int counterIndex);

    void addCounterInfo(ICounterInfo counterInfo);

    int getCounterListSize();

    String getCounterName(int index);

    /**
     * Returns -1 for a name the group does not hold.
     */
    int getCounterIndex(String counterName);

    Iterator getIterator();

    String getCounterNames();

    ICounterGroupKey getKey();

    void printAttributes(ICounterGroupAttributePrinter printer);
}
