package com.jalnorex.jloader.processor.core.api;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.common.logger.LogUtil;
import com.jalnorex.jloader.processor.core.model.ProcessorConfiguration;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Base for stream processors. It holds the processor configuration, the current entry's names, the
 * output stream provider and the command-line properties. Subclasses override endCurrentEntry and
 * reusable when the defaults do not fit.
 */
public abstract class BaseStreamProcessor implements StreamProcessor {

	// procesor configuration
	protected ProcessorConfiguration processorConfiguration = null;

	// name of entry currently being processed
	protected String entryName = null;

	// base name of entry currently being processed (with path
	// information trimmed to be suitable for use as a filename)
	protected String baseEntryName = null;

	private static Logger logger = Logger.getLogger(BaseStreamProcessor.class);

	private ProcessorOutputStreamProvider _processorOutputStreamProvider;

	private Properties _cliProperties;

	
	////////
	//  construction and initialization
	////////

	public void setProcessorConfiguration(ProcessorConfiguration processorConfiguration) {
		this.processorConfiguration = processorConfiguration;
	}
	
	
	public ProcessorConfiguration getProcessorConfiguration() {
		return this.processorConfiguration;
	}

	protected void prepareLogging(String archiveName, String entryName) throws JLoaderException {
		
		this.entryName = entryName;
		
		// Create base entry name (suitable for use as filename,
		// with path information trimmed)
		File entryFile = new File(entryName);
		// getName keeps only the part after the last separator, so "in/sub/a.xml" gives "a.xml".
		// The per-entry log file is named from this.
		baseEntryName =  entryFile.getName();

		// create the individual entry log file based on base name
		try {
			// Both entry names are assigned before this call, so they stay set even if log setup
			// fails. The IOException is logged and rethrown wrapped, with the full entry name in
			// the message.
			LogUtil.initializeStreamProcessorLog(archiveName, baseEntryName);
		} catch (IOException e) {
			String msg = new StringBuffer()
			.append("IOException while trying to initialize individual log file for entry ")
			.append(entryName).toString();
			logger.error(msg, e);
			throw new JLoaderException(msg, e);
		}
		
	}


	public int endCurrentEntry() throws JLoaderException {
		// Default is to do nothing except report 0 processed records
		return 0;
	}


	public boolean reusable() {
		/**
		 * Default is false. Override to return true.  
		 */
		return false;
	}
	
	
	/*
	 * Override toString() to provide the processor's name
	 */
	public String toString() {
		// setProcessorConfiguration must have been called first, because the name is read from the
		// configuration.
		return processorConfiguration.getName();
	}

	
	//////
	///// output and control stream handling
	/////


	public void setProcessorOutputStreamProvider(ProcessorOutputStreamProvider pos) {
		this._processorOutputStreamProvider = pos;
	}


	/**
	 * Output stream access goes through the provider. Both this setter and the getter throw
	 * IllegalStateException until setProcessorOutputStreamProvider has been called.
	 */
	public void setProcessorOutputStream(ProcessorOutputStream pos) {
		if (this._processorOutputStreamProvider != null) {
			this._processorOutputStreamProvider.setProcessorOutputStream(pos);
		} else {
			throw new IllegalStateException(
					"No ProcessorOutputStreamProvider!");
		}
	}

	public ProcessorOutputStream getProcessorOutputStream() {
		if (this._processorOutputStreamProvider != null) {
			return this._processorOutputStreamProvider
					.getProcessorOutputStream();
		}
		throw new IllegalStateException("No ProcessorOutputStreamProvider!");
	}


	public void setCLIProperties(Properties props) {
		this._cliProperties = props;
	}

	public String getCLIProperty(String key) {
		// setCLIProperties must have been called first. A key that is not present gives null.
		return this._cliProperties.getProperty(key);
	}


}
