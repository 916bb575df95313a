package com.jalnorex.jloader.difftool.output;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;

/**
 * Receives the comparison table by table and partition by partition: startTable, then for each
 * partition startPartition, write(group, group) (a null second group: the partition is missing from
 * the second schema), setCatalog, write(data, data) for each differing row pair, endPartition; then
 * endTable, and complete at the end.
 */
public abstract class BaseDiffOutput
{
	protected String _currentTable;
	protected String _currentPartition;
	/** Set once anything differing has been written for the current partition. */
	protected boolean _currentPartDiff;
	/** Index in the second schema's group of each column of the first schema's group, -1 if absent. */
	protected int[] _catalog;

	public void startTable(String table) throws JLoaderException
	{
		_currentTable = table;
	}

	public void startPartition(String partition) throws JLoaderException
	{
		_currentPartition = partition;
		_currentPartDiff = false;
	}

	public void setCatalog(int[] catalog)
	{
		_catalog = catalog;
	}

	public abstract void write(ICounterGroup group1, ICounterGroup group2) throws JLoaderException;

	public abstract void write(ICounterData data1, ICounterData data2) throws JLoaderException;

	public abstract void endPartition(boolean moreDiffs) throws JLoaderException;

	public abstract void endTable(boolean moreDiffs) throws JLoaderException;

	public abstract void complete() throws JLoaderException;

	public abstract void moreTableDiffs(int max);

	public abstract void moreDiffs(int max);
}
