/*
 * Writes the differences of each table partition as comma-separated lines, and creates a file only
 * for partitions that differ. write(group1, group2) builds a pending header of "source" followed
 * by each first-schema counter name. write(data1, data2) opens the partition's file on demand,
 * prints that header once, then writes a "schema1" line and a "schema2" line for the row pair, the
 * second laid out through _catalog. setCatalog must be called before any row pair with a non-null
 * second row is written.
 */
package com.jalnorex.jloader.difftool.output;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;

public class CSVDiffOutput extends FileDiffOutput
{
	
	private StringBuffer _header;
	
	public CSVDiffOutput(String baseName)
	{
		super(baseName, ".csv");
	}

	/**
	 * This does not call super: the partition's file is opened by open() at its first difference,
	 * so only differing partitions get a file.
	 */
	@Override
	public void startPartition(String partition) 
	{
		_currentPartition = partition;
		_currentPartDiff = false;
	}

	/**
	 * Opens the file through the parent only when none is open, so later differences in the same
	 * partition append to one stream.
	 */
	private void open() throws JLoaderException
	{
		if (_out == null)
			super.startPartition(_currentPartition);
	}

	public void setCatalog(int[] catalog)
	{
		_catalog = catalog;
	}
	
	@Override
	public void write(ICounterGroup group1, ICounterGroup group2) throws JLoaderException 
	{
		// A missing second group counts as a difference in itself, so the file is opened and a
		// marker line is written instead of a header.
		if (group2 == null)
		{
			_currentPartDiff = true;
			open();
			_out.println("PART " + _currentTable + "(" + _currentPartition + ") **DOES NOT EXIST**");
			return;
		}
		
		// The header is only held here and reaches the file with the first row pair, so a group
		// with no differing rows leaves no header.
		_header = new StringBuffer();
		
		//**Build header**
		
		_header.append("source");
		
		int counterListSize = group1.getCounterListSize();
		for (int i = 0; i < counterListSize; i++)
		{
			String name = group1.getCounterName(i);
			_header.append(",");
			_header.append(name);
		}
		
	}

	@Override
	public void write(ICounterData data1, ICounterData data2) throws JLoaderException
	{
		open();
		if (_header != null)
		{
			//The header was not emitted, so do it here
			_out.println(_header.toString());
			// Cleared so later row pairs of the same group do not repeat the header.
			_header = null;
		}
		
		//**Print label/data**
		
		_out.print("schema1");
		if (data1 != null)
		{
			String value;
			ICounterGroup group1 = data1.getCounterGroup();
			
			int counterListSize = group1.getCounterListSize();
			for (int i = 0; i < counterListSize; i++)
			{
				String name = group1.getCounterName(i);
				Object nv = data1.getValue(i);
				if (nv != null)
					value = nv.toString();
				else
					value = "";
				
				_out.print(',');
				_out.print(value);
			}
			_out.println();
		}	
		else
		{
			_out.println(",<< NO MATCH >>");
		}
		
		//**Print target data**
		
		_out.print("schema2");
		if (data2 != null)
		{
			String value;
			ICounterGroup group2 = data2.getCounterGroup();
			
			// One field per first-schema column, as in the header.
			int counterListSize = _catalog.length;
			
			ICounterGroup group1 = (data1 != null) ? data1.getCounterGroup() : group2;
			
			for (int i = 0; i < counterListSize; i++)
			{
				String name = group1.getCounterName(i);

				// _catalog maps first-schema column i to a data2 index, and a negative entry
				// leaves the field empty; a catalog of {0, 2, -1} gives schema2, data2 values 0
				// and 2, and one empty field.
				int index = _catalog[i];
				
				Object nv = null;
				
				if (index >= 0)
				{
					nv = data2.getValue(index);
				}

				if (nv != null)
					value = nv.toString();
				else
					value = "";
				
				_out.print(',');
				_out.print(value);
			}
			_out.println();
		}
		else
			_out.println(",<< NO MATCH >>");
		// A blank line separates one row pair from the next.
		_out.println();
		_currentPartDiff = true;		
	}

	public void endPartition() 
	{
	}

	@Override
	public void complete() 
	{
	}

	@Override
	public void moreTableDiffs(int max)
	{
		_out.println("#Reached max table diff count: " + max);
	}
	
	@Override
	public void moreDiffs(int max)
	{
		_out.println("#      Reached max diff count: " + max);
	}
}
