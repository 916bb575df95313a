package com.jalnorex.jloader.difftool.model;

import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterDataKey;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The rows of one table partition: the group read from the result set's columns, and each row
 * keyed by its id and TSTAMP, in the order read.
 */
public class TableData
{
	private ICounterGroup _counterGroup;
	private Map _data = new LinkedHashMap();

	public TableData(ICounterGroup counterGroup)
	{
		_counterGroup = counterGroup;
	}

	public ICounterGroup getCounterGroup()
	{
		return _counterGroup;
	}

	public void addData(ICounterDataKey key, ICounterData data)
	{
		_data.put(key, data);
	}

	public ICounterData getData(ICounterDataKey key)
	{
		return (ICounterData) _data.get(key);
	}

	public Set getKeys()
	{
		return _data.keySet();
	}
}
