package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl;

/**
 * The index order a caller uses for a counter group: swizzle maps the caller's index to the index
 * of the wrapped counter data, or to a negative value when the caller's index is not mapped.
 */
public class CounterGroupDataAccess
{
    private int[] _indexMap;

    public CounterGroupDataAccess(int[] indexMap)
    {
        _indexMap = indexMap;
    }

    public int swizzle(int ndx)
    {
        return (ndx >= 0 && ndx < _indexMap.length) ? _indexMap[ndx] : -1;
    }
}
