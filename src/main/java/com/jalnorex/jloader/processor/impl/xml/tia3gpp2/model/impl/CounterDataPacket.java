package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl;

import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterDataPacket;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IElement;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * One batch that a bulk processor hands on: the counter group data by group key and the groups in
 * the order they are to be sent, for the interval starting at tstamp.
 */
public class CounterDataPacket implements ICounterDataPacket
{
    private Map _counterGroupDataMap;
    private List _counterGroupList;

    public CounterDataPacket(Map counterGroupDataMap, List counterGroupList, IElement element, Date tstamp)
    {
        _counterGroupDataMap = counterGroupDataMap;
        _counterGroupList = counterGroupList;
    }

    public Map getCounterGroupDataMap()
    {
        return _counterGroupDataMap;
    }

    public List getCounterGroupList()
    {
        return _counterGroupList;
    }
}
