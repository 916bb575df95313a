package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl;

import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterDataArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The values of a multi-value counter, as strings in document order.
 */
public class CounterDataArray implements ICounterDataArray
{
    private List _values = new ArrayList();

    public void add(String value)
    {
        _values.add(value);
    }

    public Object get(int index)
    {
        return _values.get(index);
    }

    public int size()
    {
        return _values.size();
    }

    /**
     * Adds the values of a comma separated list: "1,2,3" adds three values.
     */
    public void setValues(String values)
    {
        String[] parts = values.split(",", -1);
        for (int i = 0; i < parts.length; i++)
        {
            _values.add(parts[i]);
        }
    }

    public String toString()
    {
        return _values.toString();
    }
}
