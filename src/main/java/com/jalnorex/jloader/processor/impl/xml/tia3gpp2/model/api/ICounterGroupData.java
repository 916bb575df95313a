package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api;

import java.util.Iterator;

/**
 * The counter data rows of one counter group, by key, in the order they were put.
 */
public interface ICounterGroupData
{
    ICounterGroup getCounterGroup();

    ICounterData getCounterData(ICounterDataKey key);

    boolean containsCounterData(ICounterDataKey key);

    void putCounterData(ICounterDataKey key, ICounterData counterData);

    Iterator getCounterDataIterator();

    /**
     * Adds the rows of the other group data whose keys are not yet held.
     */
    void addAll(ICounterGroupData counterGroupData);
}
