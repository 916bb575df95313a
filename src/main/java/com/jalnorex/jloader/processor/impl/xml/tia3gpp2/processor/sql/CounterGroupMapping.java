package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.sql;

import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.CounterInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The mapping of one counter group of one version: its counters and the tables they load into.
 */
public class CounterGroupMapping
{
    private String _counterGroupName;
    private String _dnRewriteFunc;
    private List _counters = new ArrayList();
    private Set _counterNames = new HashSet();
    /**
     * Table name to CounterGroupTable, in the order the tables were added.
     */
    private Map _tables = new LinkedHashMap();

    public CounterGroupMapping(String counterGroupName, String dnRewriteFunc)
    {
        _counterGroupName = counterGroupName;
        _dnRewriteFunc = dnRewriteFunc;
    }

    public String getCounterGroupName()
    {
        return _counterGroupName;
    }

    public String getDNRewriteFunc()
    {
        return _dnRewriteFunc;
    }

    /**
     * A counter loaded into several columns is kept once, the first time it is added.
     */
    public void addCounterInfo(CounterInfo counterInfo)
    {
        if (_counterNames.add(counterInfo.getName()))
        {
            _counters.add(counterInfo);
        }
    }

    public List getCounters()
    {
        return _counters;
    }

    public void addTable(CounterGroupTable table)
    {
        _tables.put(table.getTableName(), table);
    }

    public CounterGroupTable getTable(String tableName)
    {
        return (CounterGroupTable) _tables.get(tableName);
    }

    public Iterator getTableIterator()
    {
        return _tables.values().iterator();
    }
}
