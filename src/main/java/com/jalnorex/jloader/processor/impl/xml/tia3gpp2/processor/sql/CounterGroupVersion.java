package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.sql;

import java.util.HashMap;
import java.util.Map;

/**
 * The counter group mappings of one configuration version.
 */
public class CounterGroupVersion
{
    private String _versionName;
    private Map<String, CounterGroupMapping> _groupingMap = new HashMap<String, CounterGroupMapping>();
    /**
     * Counter name to (counter group name to mapping) for every group that holds the counter.
     */
    private Map<String, Map<String, CounterGroupMapping>> _recordColumnMap
        = new HashMap<String, Map<String, CounterGroupMapping>>();

    public CounterGroupVersion(String versionName)
    {
        _versionName = versionName;
    }

    public String getVersionName()
    {
        return _versionName;
    }

    public Map<String, CounterGroupMapping> getGroupingMap()
    {
        return _groupingMap;
    }

    public Map<String, Map<String, CounterGroupMapping>> getRecordColumnMap()
    {
        return _recordColumnMap;
    }

    public CounterGroupMapping getMappingForCounterGroupName(String counterGroupName)
    {
        return _groupingMap.get(counterGroupName);
    }
}
