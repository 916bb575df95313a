package com.jalnorex.jloader.difftool.model;

import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterDataKey;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.CounterGroupData;

/**
 * The rows of one table partition: the group read from the result set's columns, and each row
 * keyed by its id and TSTAMP, in the order read.
 */
public class TableData extends CounterGroupData
{
	public TableData(ICounterGroup counterGroup)
	{
		super(counterGroup);
	}

	public void addData(ICounterDataKey key, ICounterData data)
	{
		data.setKey(key);
		putCounterData(key, data);
	}
}
