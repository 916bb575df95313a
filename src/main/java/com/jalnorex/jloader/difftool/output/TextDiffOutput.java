/*
 * Prints differences as a fixed-width text table to one caller-supplied stream. write(group1,
 * group2) builds a header and per-column widths from the first schema's counter names. The first
 * row pair after that prints a DIFF title, the header and a dash rule, and each row pair is
 * right-aligned into those widths, with second-schema values placed through _catalog. Each row
 * write sets _currentPartDiff, which endPartition reads to print an OK line for unchanged
 * partitions in verbose mode.
 */
package com.jalnorex.jloader.difftool.output;

import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;

import java.io.PrintStream;

public class TextDiffOutput extends BaseDiffOutput
{
	
	private boolean _verbose;
	
	private StringBuffer _header;
	private PrintStream  _out;
	
	/**
	 * Set by each group write and read by the row writes, so a group write must come first.
	 */
	private int[]        _columnWidth;
	
	private int _minWidth = 8;
	private int _minKeyWidth = 20;
	
	public TextDiffOutput(PrintStream out, boolean verbose)
	{
		_out = out;
		_verbose = verbose;
	}
	
	@Override
	public void write(ICounterGroup group1, ICounterGroup group2)
	{
		if (group2 == null)
		{
			_currentPartDiff = true;
			_out.println("PART " + _currentTable + "(" + _currentPartition + ") **DOES NOT EXIST**");
			return;
		}
		
		_header = new StringBuffer();
		
		//**Build header**
		
		_header.append(" source");
		
		int counterListSize = group1.getCounterListSize();
		_columnWidth = new int[counterListSize];
		for (int i = 0; i < counterListSize; i++)
		{
			String name = group1.getCounterName(i);
			_header.append("|");
			int width = name.length();
			
			// Each column is as wide as its name but at least 20 for the first column, 21 for the
			// second and 8 for the rest; a third column named CALLS (5 characters) gets 3 spaces
			// of padding and width 8.
			int nominalWidth = _minWidth;
			if (i == 0)
				nominalWidth = _minKeyWidth;
			else if (i == 1)
				nominalWidth = 21;
			
			if (width < nominalWidth)
			{
				int diff = nominalWidth - width;
				for (int ix = 0; ix < diff; ix++)
					_header.append(' ');
				width = nominalWidth;
			}
			
			_columnWidth[i] = width; 
			_header.append(name);
		}
		
	}

	@Override
	public void write(ICounterData data1, ICounterData data2)
	{
		if (_header != null)
		{
			//The header was not emitted, so do it now
			_out.println();
			_out.println("DIFF " + _currentTable + "(" + _currentPartition + ")");
			String h = _header.toString();
			_out.println(h);
			// The dash rule is as long as the header line.
			for (int i = 0; i < h.length(); i++) 
				_out.print('-');
			_out.println();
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
				
				int width = value.length();
				_out.print('|');
				// Values are right-aligned; a value longer than its column makes diff negative, so
				// it is printed unpadded and shifts later columns right.
				int diff = _columnWidth[i] - width;
				for (int ix = 0; ix < diff; ix++)
					_out.print(' ');
				_out.print(value);
			}
			_out.println();
		}	
		else
			_out.println("| << NO MATCH >>");
		
		//**Print target data**
		
		_out.print("schema2");
		if (data2 != null)
		{
			String value;
			ICounterGroup group2 = data2.getCounterGroup();
			
			// One value per first-schema column, under the header's columns.
			int counterListSize = _catalog.length;
			
			ICounterGroup group1 = (data1 != null) ? data1.getCounterGroup() : group2;
			
			for (int i = 0; i < counterListSize; i++)
			{
				String name = group1.getCounterName(i);
				// A negative catalog entry means data2 has no matching column, which gives a
				// blank, padded field.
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
				
				int width = value.length();
				_out.print('|');
				int diff = _columnWidth[i] - width;
				for (int ix = 0; ix < diff; ix++)
					_out.print(' ');
				_out.print(value);
			}
			_out.println();
		}
		else
			_out.println("| << NO MATCH >>");
		_out.println();
		_currentPartDiff = true;
	}

	@Override
	public void endPartition(boolean moreDiffs)
	{
		// Prints nothing when the partition had a difference or verbose is off.
		if (!_currentPartDiff && _verbose)
			_out.println("  OK " + _currentTable + "(" + _currentPartition + ")");			
	}

	@Override
	public void endTable(boolean moreDiffs)
	{
	}
	
	@Override
	public void complete() 
	{
	}

	@Override
	public void moreTableDiffs(int max)
	{
		_out.println("Reached max table diff count: " + max);
	}

	@Override
	public void moreDiffs(int max)
	{
		_out.println("      Reached max diff count: " + max);
	}
}
