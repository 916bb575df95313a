/*
 * Base handler for a nested stream of parse events: archive, entry, root element, counter group,
 * then counter data. Each start method records the new current object and clears the deeper
 * levels, and the archive, entry and element levels also start a timing stopwatch. The matching
 * end methods stop that stopwatch and log it. configure loads bulk processors by class name, and
 * bulkCounterGroupData runs them in order over a group's data. Error counts go to the
 * IDataHandlerEnv, which must be set before they are used.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.common.timer.Stopwatch;
import com.jalnorex.jloader.processor.core.model.DataHandlerConfiguration;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IArchive;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IArchiveEntry;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IBulkProcessor;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterDataArray;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterDataKey;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroupDictionary;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandler;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandlerEnv;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IElement;

import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public abstract class BaseDataHandler implements IDataHandler
{
	/**
	 * Receives the stopwatch timings and bulk-processor loading messages.
	 */
	private static Logger _logger = Logger.getLogger(BaseDataHandler.class);

	protected IArchive _currentArchive;
	protected IArchiveEntry _currentEntry;
	protected IElement _currentElement;
	protected ICounterGroup _currentCounterGroup;
	protected ICounterData _currentCounterData;
	protected Stopwatch _archiveStopwatch;
	protected Stopwatch _entryStopwatch;
	protected Stopwatch _elementStopwatch;
	protected Stopwatch _counterGroupStopwatch;
	protected ICounterGroupDictionary _counterGroupDictionary;

	/**
	 * Filled by configure in the listed order and run in that order.
	 */
	private List _bulkProcessors = new ArrayList();
	private IDataHandlerEnv _dataHandlerEnv;

	public void configure(final DataHandlerConfiguration parameters)
	throws JLoaderException
	{
		configureBulkProcessors(parameters);
	}

	public void startArchive(IArchive archive)
	throws JLoaderException
	{
		_currentArchive = archive;
		// Deeper levels are cleared so the getters never return objects left over from the
		// previous archive.
		_currentEntry = null;
		_currentElement = null;
		_currentCounterGroup = null;
		_currentCounterData = null;
		// Labels look like "ARCHIVE " followed by the archive name. The archive must be non-null
		// here.
		_archiveStopwatch = new Stopwatch("ARCHIVE "+_currentArchive.getArchiveName());
		_archiveStopwatch.start();
	}

	public void startEntry(IArchiveEntry entry)
	throws JLoaderException
	{
		_currentEntry = entry;
		_currentElement = null;
		_currentCounterGroup = null;
		_currentCounterData = null;
		_entryStopwatch = new Stopwatch("ENTRY "+_currentEntry.getEntryName());
		_entryStopwatch.start();
	}

	public void startRootElement(IElement element)
	throws JLoaderException
	{
		_currentElement = element;
		_currentCounterGroup = null;
		_currentCounterData = null;
		_elementStopwatch = new Stopwatch("ELEMENT "+_currentElement.getElementName());
		_elementStopwatch.start();
	}

	public void startCounterGroup(ICounterGroup counterGroup)
	throws JLoaderException
	{
		// This does not start timing. initCounterGroup does that and needs this call first,
		// because it reads the current group's name.
		_currentCounterGroup = counterGroup;
		_currentCounterData = null;
	}

	public void initCounterGroup()
	throws JLoaderException
	{
		// Each call replaces the previous group's stopwatch.
		_counterGroupStopwatch = new Stopwatch("COUNTER-GROUP "+_currentCounterGroup.getCounterGroupName());
		_counterGroupStopwatch.start();
	}

	public void startCounterData(ICounterData counterData)
	throws JLoaderException
	{
		_currentCounterData = counterData;
	}

	public void startCounterDataArray(ICounterDataArray counterDataArray)
	throws JLoaderException
	{
	}


	public void endCounterData()
	throws JLoaderException
	{
		// Adds one sample per data row. The stopwatch is null only until the first
		// initCounterGroup call.
		if (_counterGroupStopwatch != null)
		{
			_counterGroupStopwatch.addSample();
		}
	}

	public void discardCurrentCounterData()
	{
		_currentCounterData = null;
	}

	public void endCounterGroup()
	throws JLoaderException
	{
		if (_counterGroupStopwatch != null)
		{
			_counterGroupStopwatch.pause();
			_counterGroupStopwatch.log(_logger);
		}
		// The finished group is no longer current, so the next "mi" block starts its own group.
		_currentCounterGroup = null;
	}

	public void endRootElement()
	throws JLoaderException
	{
		// The null checks let an end method run even when its start never ran.
		if (_elementStopwatch != null)
		{
			_elementStopwatch.stop();
			_elementStopwatch.log(_logger);
		}
	}

	public void endEntry()
	throws JLoaderException
	{
		if (_entryStopwatch != null)
		{
			_entryStopwatch.stop();
			_entryStopwatch.log(_logger);
		}
	}

	public void endArchive()
	throws JLoaderException
	{
		if (_archiveStopwatch != null)
		{
			_archiveStopwatch.stop();
			_archiveStopwatch.log(_logger);
		}
	}


	public void setCounterGroupDictionary(ICounterGroupDictionary counterGroupDictionary)
	{
		_counterGroupDictionary = counterGroupDictionary;
	}

	public IArchive getCurrentArchive() {
		return _currentArchive;
	}

	public IArchiveEntry getCurrentEntry() {
		return _currentEntry;
	}

	public IElement getCurrentRootElement() {
		return _currentElement;
	}

	public ICounterGroup getCurrentCounterGroup() {
		return _currentCounterGroup;
	}

	public ICounterData getCurrentCounterData() {
		return _currentCounterData;
	}

	public ICounterData getCounterDataForKey(ICounterDataKey key)
	{
		// Returns null for every key unless a subclass overrides it.
		return null;
	}

	/*****************************************************************************************/
	/**********  Bulk Processors *************************************************************/
	/*****************************************************************************************/

	/**
	 * The property bulk-processor-class names one class, or several separated by commas, in the
	 * order they are to run.
	 */
	private void configureBulkProcessors(final DataHandlerConfiguration parameters)
	throws JLoaderException
	{
		// For example, " a.B , c.D " splits into "a.B" and "c.D", which are trimmed and loaded in
		// that order. A null or blank property loads none. An empty piece, such as the one between
		// two commas, goes to Class.forName as "" and ends in a JLoaderException.
		String classNames = parameters.getProperty("bulk-processor-class");
		if (classNames != null && classNames.trim().length() > 0)
		{
			String[] names = classNames.split(",");
			for (int i = 0; i < names.length; i++)
			{
				addBulkProcessor(parameters, names[i].trim());
			}
		}
	}

	private void addBulkProcessor(final DataHandlerConfiguration parameters,
	final String className)
	throws JLoaderException
	{
		String classKind = "bulk processor";
		try
		{
			_logger.info("Loading bulk processor: " + className);
			// loads a bulk processor for later use
			Class bulkProcessorClass = Class.forName(className);
			// newInstance needs an accessible no-argument constructor. Every processor receives
			// the same configuration object.
			IBulkProcessor bulkProcessor
				= (IBulkProcessor)bulkProcessorClass.newInstance();
			// The processor is added only after configure succeeds. Any exception from configure
			// propagates and aborts the rest of the list.
			bulkProcessor.configure(parameters);
			_bulkProcessors.add(bulkProcessor);
		}
		catch (ClassNotFoundException cnfe)
		{
			// This exception carries only a message, while the other two keep the cause.
			throw new JLoaderException("Cannot find class for " + classKind + ": " + className);
		}
		catch (IllegalAccessException iae)
		{
			throw new JLoaderException("Error loading class for " + classKind + ": " + className, iae);
		}
		catch (InstantiationException ie)
		{
			// The stack trace also goes to standard error before wrapping.
			ie.printStackTrace();
			throw new JLoaderException("Error instantiating class for " + classKind + ": " + className, ie);
		}

	}

	public void runBulkProcessors(Map indexedCounterData, List counterData)
	throws JLoaderException
	{
		IBulkProcessor currentBulkProcessor = null;
		Iterator iter = _bulkProcessors.iterator();
		while (iter.hasNext())
		{
			currentBulkProcessor = (IBulkProcessor)iter.next();
			// All processors get the same dictionary, map and list. The first one to throw stops
			// the rest.
			currentBulkProcessor.process(_counterGroupDictionary, indexedCounterData, counterData);
		}
	}

	public void bulkCounterGroupData(Map indexedCounterData, List counterData)
	throws JLoaderException
	{
		runBulkProcessors(indexedCounterData, counterData);
	}

	public void setDebugWriter(Writer debugWriter)
	{
	}

	/**
	 * Returns false by default. Subclasses that want bulkCounterGroupData calls override this.
	 */
	public boolean requiresBulkData()
	{
		return false;
	}
	
	public void setDataHandlerEnv(IDataHandlerEnv env) {
		// The error-count methods below dereference this field, so it must be set before they are
		// called.
		_dataHandlerEnv = env;
	}
	
	public IDataHandlerEnv getDataHandlerEnv() {
		return _dataHandlerEnv;
	}
	
	public void incrementTotalErrorCount() {
		_dataHandlerEnv.incrementTotalErrorCount();
	}
	
	public int getTotalErrorCount() {
		return _dataHandlerEnv.getTotalErrorCount();
	}
	
	public void incrementTotalErrorCount(int inc) {
		_dataHandlerEnv.incrementTotalErrorCount(inc);
	}
}
