package com.jalnorex.jloader.processor.core.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * One node of a processor's data handler tree: the handler's class, its properties and the
 * handlers it feeds. Only the top node holds the processor configuration.
 */
public class DataHandlerConfiguration {

	private DataHandlerConfiguration parent;
	private ProcessorConfiguration processorConfig;
	private String className;
	private Properties properties = new Properties();
	private List childConfigs = new ArrayList();

	public DataHandlerConfiguration(DataHandlerConfiguration parent) {
		this.parent = parent;
	}

	public void setProcessorConfig(ProcessorConfiguration processorConfig) {
		this.processorConfig = processorConfig;
	}

	public ProcessorConfiguration getProcessorConfig() {
		return parent != null ? parent.getProcessorConfig() : processorConfig;
	}

	public void addChildConfig(DataHandlerConfiguration child) {
		childConfigs.add(child);
	}

	public Iterator getChildConfigIterator() {
		return childConfigs.iterator();
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setProperty(String key, String value) {
		properties.put(key, value);
	}

	public String getProperty(String key) {
		return properties.getProperty(key);
	}

	/**
	 * The attributes of the entry that the processor's pattern matched.
	 */
	public Map getAttributeMap() {
		return getProcessorConfig().getAttributeMap();
	}

	public String toString() {
		return "class " + className + " properties " + properties + " children " + childConfigs.size();
	}
}
