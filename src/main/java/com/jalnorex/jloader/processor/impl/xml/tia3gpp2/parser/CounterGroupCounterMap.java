package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.parser;

/**
 * Shared by one "mi" and its "mv"s: for each position of the "mi"'s counters, the index of that
 * counter in the counter group being loaded, or -1. Empty until the first "moid" sets it.
 */
public class CounterGroupCounterMap
{
    private int[] _counterIndexTable = new int[0];

    public int[] getCounterIndexTable()
    {
        return _counterIndexTable;
    }

    public void setCounterIndexTable(int[] counterIndexTable)
    {
        _counterIndexTable = counterIndexTable;
    }
}
