/*
 * Holds one processor's settings: its name, class name, config file, entry patterns, properties
 * and data handler configuration. Entry names are checked by matches(), which tries the patterns
 * in list order and keeps the attributes captured by the first pattern that matches.
 * getAttributeMap() only reflects an entry after matches() has returned true for it.
 */
package com.jalnorex.jloader.processor.core.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

//@todo fully document class elements

/** <code>ProcessorConfiguration</code> ties together the name of a
 * <code>LoggingFileProcessor</code>, its class, configuration file, and a
 * set of <code>ProcessorPattern</code>. The <code>ProcessorPattern</code>
 * information is used by a <code>LoggingFileProcessorFactory</code>to
 * instantiate the correct type of <code>LoggingFileProcessor</code>.
 *
 */
public class ProcessorConfiguration {

	private static Logger logger = Logger.getLogger(ProcessorConfiguration.class);

	private String name = null;
	private String className;
	private String configFile;
	private List patternList;
	private Map attributeMap = null;
	private Properties properties = null;

	private DataHandlerConfiguration _dataHandlerConfiguration;

	/**
	 * The pattern list and properties are allocated even when the name is null, so
	 * addProcessorPattern and addProperty work straight away.
	 */
	public ProcessorConfiguration() {
		this(null);
	}

	public ProcessorConfiguration(String name) {
		this.name = name;
		this.patternList = new ArrayList();
		this.properties = new Properties();
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getConfigFile() {
		return configFile;
	}

	public void setConfigFile(String configFile) {
		this.configFile = configFile;
	}

	/**
	 * Replaces the list that addProcessorPattern appends to; a null list makes matches and
	 * toString throw NullPointerException.
	 */
	public void setProcessorPatternList(List patternList) {
		this.patternList = patternList;
	}

	public void addProcessorPattern(ProcessorPattern pattern) {
		patternList.add(pattern);
	}

	public List getProcessorPatternList() {
		return patternList;
	}

	public Map getAttributeMap() {
		return attributeMap;
	}

	public void setAttributeMap(Map attributeMap) {
		this.attributeMap = attributeMap;
	}

	public Properties getProperties() {
		return properties;
	}

	public String getProperty(String key) {
		return properties.getProperty(key);
	}
	
	public void addProperty(String key, String value) {
		properties.put(key, value);
	}

	public void setDataHandlerConfig(DataHandlerConfiguration config) {
		_dataHandlerConfiguration = config;
	}

	public DataHandlerConfiguration getDataHandlerConfiguration() {
		return _dataHandlerConfiguration;
	}

	/**
	 * The !match test stops the loop at the first match. With patterns A and B, where only B
	 * matches, A returns false, B returns true, and B's attributes are cached. An empty list
	 * returns false.
	 */
	public boolean matches(String entryName) {
		boolean match = false;
		
		ProcessorPattern pattern = null;
		for (Iterator patternI = patternList.iterator(); patternI.hasNext() && !match; ) {
			pattern = (ProcessorPattern) patternI.next();

			logger.debug("Comparing entry " + entryName + " to pattern " + pattern);
			match = pattern.matches(entryName);
		}

		// When nothing matches, attributeMap keeps the attributes of the previous successful
		// match.
		if (match) {
			// cache the pattern attributes
			attributeMap = pattern.getAttributeMap();
		}

		return match;
	}

	public String toString() {
		return "name " + name + " class " + className + " configFile " + configFile + " pattern size " + patternList.size();
	}
	
}
