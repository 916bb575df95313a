/*
 * Serves as the base for outputs that write each table partition to its own file. startTable
 * records the table, startPartition opens a buffered PrintStream named from the base name, table,
 * partition and suffix, and endPartition flushes and closes it. The write and summary hooks do
 * nothing here, so subclasses decide what goes into _out.
 */
package com.jalnorex.jloader.difftool.output;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class FileDiffOutput extends BaseDiffOutput
{
	protected PrintStream _out = null;
	private String _baseFilename;
	/**
	 * Stays empty when the constructor gets a null suffix, so file names then have no extension.
	 */
	private String _suffix = "";
	
	public FileDiffOutput(String baseFilename, String suffix)
	{
		_baseFilename = baseFilename;
		if (suffix != null)
			_suffix = suffix;
	}

	@Override
	public void startTable(String table) throws JLoaderException
	{
		_currentTable = table;
	}

	@Override
	public void startPartition(String partition) throws JLoaderException
	{
		_currentPartition = partition;
		// With base name "diff", table "T", partition "P1" and suffix ".csv", the file is
		// diff-T_P1.csv.
		_out = openPrintStream(_currentTable + "_" + partition, _suffix);		
	}

	@Override
	public void write(ICounterGroup group1, ICounterGroup group2) throws JLoaderException
	{
		
	}

	@Override
	public void write(ICounterData data1, ICounterData data2) throws JLoaderException
	{
	}

	@Override
	public void endPartition(boolean moreDiffs) throws JLoaderException
	{
		// The check lets a partition end with no file opened, and resetting to null tells
		// subclasses that a new file must be opened.
		if (_out != null)
		{
			_out.flush();
			_out.close();
			_out = null;
		}
	}

	@Override
	public void endTable(boolean moreDiffs)
	{
	}
	
	@Override
	public void complete() throws JLoaderException 
	{
	}

	@Override
	public void moreTableDiffs(int max)
	{
	}
	
	@Override
	public void moreDiffs(int max)
	{
	}
	
	protected PrintStream openPrintStream(String base, String suffix) throws JLoaderException
	{
		return openPrintStream(getFilename(base, suffix));
	}
	
	protected PrintStream openPrintStream(String filename) throws JLoaderException
	{
		try
		{
			// FileOutputStream creates the file or truncates an existing one; if it cannot be
			// opened, the IOException becomes a JLoaderException naming the file.
			return new PrintStream( new BufferedOutputStream(new FileOutputStream( filename )) );
		}
		catch (IOException ioe)
		{
			throw new JLoaderException("Unable to open file for writing: " + filename);
		}		
	}
	
	public String getFilename(String base, String suffix)
	{
		return _baseFilename + "-" + base + suffix;
	}
}
