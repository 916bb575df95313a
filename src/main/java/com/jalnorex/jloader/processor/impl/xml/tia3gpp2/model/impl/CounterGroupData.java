/*
 * Collects the counter data rows of one counter group in a LinkedHashMap keyed by ICounterDataKey,
 * so iteration follows first insertion and key matching relies on the key type's equals and
 * hashCode. putCounterData overwrites, while addAll only fills in keys not yet held, so rows
 * already present win a merge.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl;

import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterDataKey;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroupData;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The counter data rows of one counter group, by key, iterated in the order they were first put.
 */
public class CounterGroupData implements ICounterGroupData
{
    private ICounterGroup _counterGroup;
    private Map _counterData = new LinkedHashMap();

    public CounterGroupData(ICounterGroup counterGroup)
    {
        _counterGroup = counterGroup;
    }

    public ICounterGroup getCounterGroup()
    {
        return _counterGroup;
    }

    public ICounterData getCounterData(ICounterDataKey key)
    {
        return (ICounterData) _counterData.get(key);
    }

    public boolean containsCounterData(ICounterDataKey key)
    {
        return _counterData.containsKey(key);
    }

    /**
     * Putting a key already held replaces its row but keeps the key's original place in iteration
     * order.
     */
    public void putCounterData(ICounterDataKey key, ICounterData counterData)
    {
        _counterData.put(key, counterData);
    }

    /**
     * The iterator is over the live map, so putting rows while iterating may throw
     * ConcurrentModificationException.
     */
    public Iterator getCounterDataIterator()
    {
        return _counterData.values().iterator();
    }

    public void addAll(ICounterGroupData counterGroupData)
    {
        Iterator iter = counterGroupData.getCounterDataIterator();
        while (iter.hasNext())
        {
            ICounterData data = (ICounterData) iter.next();
            // Rows are matched by their own getKey; if group A holds key K and B is merged in, A's
            // row for K stays.
            if (!_counterData.containsKey(data.getKey()))
            {
                _counterData.put(data.getKey(), data);
            }
        }
    }
}
