/*
 * Builds and holds the pluggable collaborators that a data handler chain works with. Each
 * collaborator class is named by a processor configuration property and is created by reflection
 * through its no-argument constructor: the model factory, counter group dictionary, element
 * manager, DN rewriter, time zone offset and file decoder. The handler tree is built recursively
 * from DataHandlerConfiguration, and the processor hands itself to the root handler as its
 * IDataHandlerEnv, so handlers reach the collaborators through the getters here. Call order
 * matters because later steps inject what earlier ones created: the counter group dictionary must
 * exist before data handlers and the DN rewriter are built, and the element manager must exist
 * before the DN rewriter. The processor also keeps a running error total and details of the
 * current file, and it records file load events in the database through the file decoder.
 */
package com.jalnorex.jloader.processor.core.datahandler;

import com.jalnorex.common.util.ITimeZoneOffset;
import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.core.api.BaseStreamProcessor;
import com.jalnorex.jloader.processor.core.api.IFileDecode;
import com.jalnorex.jloader.processor.core.keymap.IElementManager;
import com.jalnorex.jloader.processor.core.model.DataHandlerConfiguration;
import com.jalnorex.jloader.processor.impl.util.sql.DBConnectionFactory;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroupDictionary;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandler;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandlerEnv;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandlerTimers;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedName;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedNameRewriter;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IElementList;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IModelFactory;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.DataHandlerTimers;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.ElementList;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * DataHandlerStreamProcessor is a StreamProcessor that uses a DataHandler chain to
 * process data. It includes instantiating and initializing the DataHandler
 * chain. It also sets up some infrastructure that is used by the DataHandler
 * chain.
 */
public abstract class DataHandlerStreamProcessor extends BaseStreamProcessor
		implements IDataHandlerEnv {

	private static Logger logger = Logger.getLogger(DataHandlerStreamProcessor.class);

	/**
	 * Set by configureDataModelFactory and null until that runs; handlers read it through
	 * getModelFactory.
	 */
	protected IModelFactory _modelFactory;

	/**
	 * Root of the handler tree built by configureDataHandler; it stays null until that method
	 * succeeds.
	 */
	protected IDataHandler _dataHandler;

	// This variable is set by the configureCounterGroupDictionary method.
	// it is used by loaders that use a model containing counter groups
	protected ICounterGroupDictionary _counterGroupDictionary;

	/**
	 * Set only when element-manager-class is configured; while null, configureDNMapper does not
	 * inject it into the DN rewriter.
	 */
	protected IElementManager _elementManager;

	/**
	 * Set only when dn-rewriter-class is configured, so getDNRewriter may return null.
	 */
	protected IDistinguishedNameRewriter _dnRewriter;

	// The below variable is set by configureTimeZoneOffset. It is used to provide
	// time zone offset information.
	protected ITimeZoneOffset _timeZoneOffset;
	
	// if not null and equal to a single character, its value
	// is replaced by '/' in replaceDirectorySeparator
	private String _tzDirectorySeparator;

	/**
	 * Created with the instance, so the start time recorded in the constructor always has a
	 * target.
	 */
	protected IDataHandlerTimers _timers = new DataHandlerTimers();

	// The below variable is initialized if the element-list-file
	// property is set in configuration
	protected IElementList _elementList;
	
	// keep track of total error count
	private int _totalErrorCount = 0;
	

	// The below variable is set by configureFileDecode. It is used to
	// register file load events
	protected  IFileDecode _fileDecoder;
    
	// details concerning filename, timestamp and dn
    private Date _fileTstamp;
    
    /**
     * Like the other file-detail fields, only its setter writes it and nothing here clears it, so
     * it keeps the previous entry's value until it is set again.
     */
    private IDistinguishedName _fileDN;
    
    private String _fileType;
    
    private IDistinguishedName _fileHeaderSN;

	public DataHandlerStreamProcessor() {
		// Marks the start of timing at construction, before any configure step runs.
		_timers.setStartTime(System.currentTimeMillis());
	}

	/**
	 * Unlike the element manager or DN rewriter, the model factory is mandatory: a missing
	 * property fails the configuration.
	 */
	protected void configureDataModelFactory() throws JLoaderException {
		String key = "model-factory-class";
		String modelFactoryClassName = getProcessorConfiguration().getProperty(
				key);
		// An empty property value is treated the same as an absent one.
		if (modelFactoryClassName != null
				&& (modelFactoryClassName.length() != 0)) {

			try {

				logger.info(new StringBuffer().append("Loading ").append(key)
						.append(": ").append(modelFactoryClassName).toString());

				// create a model factory instance for the configuration string
				_modelFactory = (IModelFactory) Class.forName(
						modelFactoryClassName).newInstance();

				// configure model factory
				_modelFactory.configure(getProcessorConfiguration());

			} catch (java.lang.ClassNotFoundException cnfe) {
				throw new JLoaderException(new StringBuffer().append(
						"Cannot find class for ").append(key).append(": ")
						.append(modelFactoryClassName).toString());
			} catch (IllegalAccessException iae) {
				throw new JLoaderException(new StringBuffer().append(
						"Error loading class for ").append(key).append(": ")
						.append(modelFactoryClassName).toString(), iae);

			} catch (InstantiationException ie) {
				ie.printStackTrace();
				throw new JLoaderException(new StringBuffer().append(
						"Error instantiating class for ").append(key).append(
						": ").append(modelFactoryClassName).toString(), ie);

			}
		} else {
			// baseEntryName is set only by prepareLogging, so if that has not run yet the message
			// ends with the text "null".
			throw new JLoaderException(new StringBuffer().append(
					"Bad configuration: no ").append(key).append(
					" property for processor for: ").append(baseEntryName).toString());
		}
	}

	/*
	 * This method configures the DataHandler. By default, it uses
	 * DataHandlerConfiguration from ProcessorConfiguration to create an
	 * instance of the configured handler and each contained OutputHandler.
	 */
	protected void configureDataHandler() throws JLoaderException {

		// Only the top-level configuration is read here; its children are reached through the
		// recursive overload.
		DataHandlerConfiguration topDataHandlerConfiguration = getProcessorConfiguration()
				.getDataHandlerConfiguration();

		if (topDataHandlerConfiguration != null) {

			// configure data handlers
			_dataHandler = configureDataHandler(topDataHandlerConfiguration);

			// Only the root handler receives the environment; child handlers built by the
			// recursive overload are not given it here.
			if (_dataHandler != null) {
				_dataHandler.setDataHandlerEnv(this);
			}

			return;
		}

		// Reached only when no top-level DataHandlerConfiguration exists; a processor without a
		// handler tree cannot be configured.
		throw new JLoaderException(
				"Configuration error! No DataHandler has been defined for this stream processor");

	}

	/**
	 * Returns a DataHandler configured according to the provided
	 * DataHandlerConfiguration, which is configured with any OutputHandler
	 * children Note that this method will set itself recursively on any child
	 * handler configurations
	 */
	private IDataHandler configureDataHandler(
			DataHandlerConfiguration dataHandlerConfiguration)
			throws JLoaderException {

		// get the name of the data handler
		String dataHandlerName = dataHandlerConfiguration.getClassName();

		// get the data handler
		IDataHandler dh = configureDataHandler(dataHandlerName);

		// configure data handler
		dh.configure(dataHandlerConfiguration);

		// recursively configure the child handler for this handler configuration 
		Iterator i = dataHandlerConfiguration.getChildConfigIterator();
		// Children are built depth-first, and each subtree is fully configured before it is
		// attached. For example, with root A, child B and grandchild C, the order is: build B,
		// build and configure C, call B.setOutputHandler(C), then call A.setOutputHandler(B).
		// setOutputHandler is called once per child, in iterator order.
		while (i.hasNext()) {
			DataHandlerConfiguration childConfig = (DataHandlerConfiguration) i
					.next();
			dh.setOutputHandler(configureDataHandler(childConfig));
		}
		// return the handler
		return dh;
	}

	/**
	 * Creates one handler from its class name; "<class>" appears only in log and error messages.
	 */
	private IDataHandler configureDataHandler(String dataHandlerClassName)
			throws JLoaderException {
		IDataHandler dh = null;
		String key = "<class>";
		if (dataHandlerClassName != null
				&& (dataHandlerClassName.length() != 0)) {

			try {

				logger.info(new StringBuffer().append("Loading ").append(key)
						.append(": ").append(dataHandlerClassName).toString());
				dh = (IDataHandler) Class.forName(dataHandlerClassName)
						.newInstance();

				// The dictionary is injected only if it already exists, so
				// configureCounterGroupDictionary must run before configureDataHandler. If it has
				// not run, every handler logs this warning and is built without a dictionary.
				if (this._counterGroupDictionary != null) {
					dh.setCounterGroupDictionary(this._counterGroupDictionary);
				} else {
					logger
							.warn(new StringBuffer()
									.append(
											"No CounterGroupDictionary specified for processor: ")
									.append(dataHandlerClassName).toString());
				}

			} catch (java.lang.ClassNotFoundException cnfe) {
				throw new JLoaderException(new StringBuffer().append(
						"Cannot find class for ").append(key).append(": ")
						.append(dataHandlerClassName).toString());
			} catch (IllegalAccessException iae) {
				throw new JLoaderException(new StringBuffer().append(
						"Error loading class for ").append(key).append(": ")
						.append(dataHandlerClassName).toString(), iae);

			} catch (InstantiationException ie) {
				ie.printStackTrace();
				throw new JLoaderException(new StringBuffer().append(
						"Error instantiating class for ").append(key).append(
						": ").append(dataHandlerClassName).toString(), ie);

			}
		} else {
			// A null or empty class name in any handler configuration aborts the whole tree build.
			throw new JLoaderException(new StringBuffer().append(
					"Bad configuration. ").append(": no ").append(key).append(
					" for data handler").toString());
		}
		return dh;
	}

	/**
	 * Optional: with no element-manager-class property, nothing happens and _elementManager keeps
	 * its current value.
	 */
	protected void configureElementManager() throws JLoaderException {
		String key = "element-manager-class";
		String elementManagerClassName = getProcessorConfiguration()
				.getProperty(key);
		if (elementManagerClassName != null
				&& (elementManagerClassName.length() != 0)) {

			try {

				logger.info(new StringBuffer().append("Loading ").append(key)
						.append(": ").append(elementManagerClassName)
						.toString());
				_elementManager = (IElementManager) Class.forName(
						elementManagerClassName).newInstance();

				_elementManager.configure(getProcessorConfiguration());
			} catch (java.lang.ClassNotFoundException cnfe) {
				throw new JLoaderException(new StringBuffer().append(
						"Cannot find class for ").append(key).append(": ")
						.append(elementManagerClassName).toString());
			} catch (IllegalAccessException iae) {
				throw new JLoaderException(new StringBuffer().append(
						"Error loading class for ").append(key).append(": ")
						.append(elementManagerClassName).toString(), iae);

			} catch (InstantiationException ie) {
				ie.printStackTrace();
				throw new JLoaderException(new StringBuffer().append(
						"Error instantiating class for ").append(key).append(
						": ").append(elementManagerClassName).toString(), ie);

			}
		}
	}

	/**
	 * Optional, like the element manager: without dn-rewriter-class the rewriter stays null and no
	 * exception is thrown.
	 */
	protected void configureDNMapper() throws JLoaderException {
		String key = "dn-rewriter-class";

		String dnRewriterClassName = getProcessorConfiguration().getProperty(
				key);

		if (dnRewriterClassName != null && (dnRewriterClassName.length() != 0)) {

			try {
				logger.info(new StringBuffer().append("Loading ").append(key)
						.append(": ").append(dnRewriterClassName).toString());

				/*
				 * create a distinguished name rewriter for the configuration
				 * string
				 */
				_dnRewriter = (IDistinguishedNameRewriter) Class.forName(
						dnRewriterClassName).newInstance();

				// configure dn rewriter
				_dnRewriter.configure(getProcessorConfiguration());

				// The rewriter is wired only with collaborators that were configured earlier; if
				// it is called first, it silently gets neither.
				if (_elementManager != null) {
					_dnRewriter.setElementManager(_elementManager);
				}

				if (_counterGroupDictionary != null) {
					_dnRewriter
							.setCounterGroupDictionary(_counterGroupDictionary);
				}

			} catch (java.lang.ClassNotFoundException cnfe) {
				throw new JLoaderException(new StringBuffer().append(
						"Cannot find class for ").append(key).append(": ")
						.append(dnRewriterClassName).toString());
			} catch (IllegalAccessException iae) {
				throw new JLoaderException(new StringBuffer().append(
						"Error loading class for ").append(key).append(": ")
						.append(dnRewriterClassName).toString(), iae);

			} catch (InstantiationException ie) {
				ie.printStackTrace();
				throw new JLoaderException(new StringBuffer().append(
						"Error instantiating class for ").append(key).append(
						": ").append(dnRewriterClassName).toString(), ie);

			}
		}

	}

	// *****************************************************************************
	//
	// IDataHandlerEnv methods
	//
	// *****************************************************************************

	public IDataHandler getDataHandler() {
		// Null until configureDataHandler has run; the other getters below likewise return null
		// for collaborators that were not configured.
		return this._dataHandler;
	}

	public IDistinguishedNameRewriter getDNRewriter() {
		return this._dnRewriter;
	}

	public ICounterGroupDictionary getCounterGroupDictionary() {
		return this._counterGroupDictionary;
	}

	public IModelFactory getModelFactory() {
		return this._modelFactory;
	}

	public ITimeZoneOffset getTimeZoneOffset() {
		return this._timeZoneOffset;
	}

	/**
	 * The implementation class comes from the counter-group-dictionary-class property, which is
	 * required. The name argument is passed on to the dictionary's configure call together with
	 * the processor configuration.
	 */
	protected void configureCounterGroupDictionary(String counterGroupDictionaryName)
			throws JLoaderException {

		String key = "counter-group-dictionary-class";
		String counterGroupDictionaryClassName = getProcessorConfiguration()
				.getProperty(key);
		if (counterGroupDictionaryClassName != null
				&& (counterGroupDictionaryClassName.length() != 0)) {

			try {

				logger.info(new StringBuffer().append("Loading ").append(key)
						.append(": ").append(counterGroupDictionaryClassName)
						.toString());

				// create a counter group dictionary instance for the configuration string
				_counterGroupDictionary = (ICounterGroupDictionary) Class
						.forName(counterGroupDictionaryClassName).newInstance();

				_counterGroupDictionary.configure(
						getProcessorConfiguration(), counterGroupDictionaryName);

			} catch (java.lang.ClassNotFoundException cnfe) {
				throw new JLoaderException(new StringBuffer().append(
						"Cannot find class for ").append(key).append(": ")
						.append(counterGroupDictionaryClassName).toString());
			} catch (IllegalAccessException iae) {
				throw new JLoaderException(new StringBuffer().append(
						"Error loading class for ").append(key).append(": ")
						.append(counterGroupDictionaryClassName).toString(),
						iae);

			} catch (InstantiationException ie) {
				ie.printStackTrace();
				throw new JLoaderException(new StringBuffer().append(
						"Error instantiating class for ").append(key).append(
						": ").append(counterGroupDictionaryClassName)
						.toString(), ie);

			}
		} else {
			throw new JLoaderException(new StringBuffer().append(
					"Bad configuration: no ").append(key).append(
					" property for processor for: ").append(baseEntryName).toString());
		}
	}

	/**
	 * Both settings are optional; with neither property set, the time zone offset and the
	 * separator stay null.
	 */
	protected void configureTimeZoneOffset() throws JLoaderException {
		
		this._tzDirectorySeparator = getProcessorConfiguration().getProperty("tz-directory-separator");
		
		// set tz directory separator member variable 
		// to the first character of supplied String, if any
		if (this._tzDirectorySeparator != null 
				&& this._tzDirectorySeparator.length() > 1) {
			this._tzDirectorySeparator = this._tzDirectorySeparator.substring(0,1);
		}
		
		String key = "timezone-offset-class";
		String timeZoneOffsetClassName = getProcessorConfiguration()
				.getProperty(key);
		if (timeZoneOffsetClassName != null
				&& (timeZoneOffsetClassName.length() != 0)) {

			try {

				logger.info(new StringBuffer().append("Loading ").append(key)
						.append(": ").append(timeZoneOffsetClassName)
						.toString());

				// create a time zone offset instance for the configuration string
				this._timeZoneOffset = (ITimeZoneOffset) Class.forName(
						timeZoneOffsetClassName).newInstance();

			} catch (java.lang.ClassNotFoundException cnfe) {
				throw new JLoaderException(new StringBuffer().append(
						"Cannot find class for ").append(key).append(": ")
						.append(timeZoneOffsetClassName).toString());
			} catch (IllegalAccessException iae) {
				throw new JLoaderException(new StringBuffer().append(
						"Error loading class for ").append(key).append(": ")
						.append(timeZoneOffsetClassName).toString(), iae);

			} catch (InstantiationException ie) {
				ie.printStackTrace();
				throw new JLoaderException(new StringBuffer().append(
						"Error instantiating class for ").append(key).append(
						": ").append(timeZoneOffsetClassName).toString(), ie);

			}
		}
	}

	/**
	 * Gives handlers read access to any processor property through the environment interface.
	 */
	public String getProperty(String key) {
		return this.getProcessorConfiguration().getProperty(key);
	}

	public IDataHandlerTimers getTimers() {
		return this._timers;
	}

	/**
	 * Optional. When element-list-file is set, the ElementList constructor reads the file through
	 * the reader, and the reader is closed afterwards whether or not the read succeeded.
	 */
	public void configureElementList() throws JLoaderException {

		String elementListFileName = 
			getProcessorConfiguration().getProperty("element-list-file");
		if (elementListFileName != null && elementListFileName.length() !=0) {

			// Load the configured element list file
			BufferedReader br = null;
			try {
				br = new BufferedReader(new FileReader(elementListFileName));
				this._elementList = new ElementList(br);
			} catch (IOException ioe) {
				String msg = new StringBuffer().append("IO error reading element list file: ").append(elementListFileName).toString();
				logger.error(msg);
				throw new JLoaderException(msg, ioe);
			} finally {
				if (br != null) {
					// A close failure is ignored because the list is already built, or a read
					// error is already being thrown.
					try {br.close();} catch (IOException ioe) {}
				}
			}
		} else {
			logger.info("No element-list-file configured for this loader");
		}
	}


	/**
	 * Returns the element list, or null if none is configured
	 */
	public IElementList getElementList() {
		return this._elementList;
	}


	//*****************************************************************************
	//
	// Other non IDataHandlerEnv methods 
	//
	//*****************************************************************************
	
	
	/**
	 * Increment total error count 
	 *
	 */
	public void incrementTotalErrorCount (){
		// The total uses int arithmetic, so past Integer.MAX_VALUE it wraps to a negative value.
		this._totalErrorCount += 1;
	}
	

	public void incrementTotalErrorCount(int count) {
		// A negative count is rejected so that the total never decreases; a count of zero leaves
		// it unchanged.
		if (count >= 0) {
			this._totalErrorCount += count;
		} else {
			throw new IllegalArgumentException("Can only increment total error count!!!");
		}
	}

	
	/**
	 * @return the _totalErrorCount
	 */
	public int getTotalErrorCount() {
		return _totalErrorCount;
	}


	/**
	 * Works only when the separator is exactly one character. For example, with separator "_", the
	 * name "a_b_c.xml" becomes "a/b/c.xml". Without a usable separator, the input is returned
	 * unchanged, including null.
	 */
	public String replaceDirectorySeparator(String entryName) {
		String modifiedEntryName = entryName;
		if (this._tzDirectorySeparator != null && this._tzDirectorySeparator.length() == 1) {
			modifiedEntryName = entryName.replace(this._tzDirectorySeparator.charAt(0), '/');
		} 
		return modifiedEntryName;
	}
	
	/**
	 * Optional; while no file decoder is configured, registerFileLoadEvent does nothing.
	 */
	protected void configureFileDecode() throws JLoaderException {

		String key = "file-decode-class";
		String fileDecodeClassName = getProcessorConfiguration().getProperty(key);
		if (fileDecodeClassName != null
				&& (fileDecodeClassName.length() != 0)) {

			try {

				logger.info(new StringBuffer().append("Loading ").append(key)
						.append(": ").append(fileDecodeClassName)
						.toString());

				// create a file decoder instance for the configuration string
				this._fileDecoder = (IFileDecode) Class.forName(
						fileDecodeClassName).newInstance();

				this._fileDecoder.configure(this.getProcessorConfiguration());

			} catch (java.lang.ClassNotFoundException cnfe) {
				throw new JLoaderException(new StringBuffer().append(
						"Cannot find class for ").append(key).append(": ")
						.append(fileDecodeClassName).toString());
			} catch (IllegalAccessException iae) {
				throw new JLoaderException(new StringBuffer().append(
						"Error loading class for ").append(key).append(": ")
						.append(fileDecodeClassName).toString(), iae);

			} catch (InstantiationException ie) {
				ie.printStackTrace();
				throw new JLoaderException(new StringBuffer().append(
						"Error instantiating class for ").append(key).append(
						": ").append(fileDecodeClassName).toString(), ie);

			}
		} 
	}

	/**
	 * Returns silently when no file decoder is configured. Otherwise it takes an exclusive
	 * connection from the shared factory, lets the decoder write the event on it, and commits.
	 */
	public void registerFileLoadEvent(String entryName, String fileType,
			                          IDistinguishedName dn, 
			                          String entryTimezoneAbbreviation,
			                          Date tstamp, 
			                          int errorCount) throws JLoaderException {
		if (this._fileDecoder != null) {
			DBConnectionFactory connectionFactory = DBConnectionFactory.getInstance();
			Connection connection = null;
			try {
				connection = connectionFactory.getExclusiveConnection();
				this._fileDecoder.registerFileLoadEvent(connection, entryName,
					                                    fileType,
					                                    dn, 
					                                    entryTimezoneAbbreviation,
					                                    tstamp, 
					                                    errorCount);
				// Commits only after the decoder call has returned without error, so a failed
				// registration is not committed.
				connection.commit();
			} catch (SQLException sqle) {
				// The rollback is attempted only when a connection was obtained; any failure of
				// the rollback is ignored, so the original SQL error is the one reported.
				try {if (connection != null) {connection.rollback();}} catch (SQLException e) {}
				throw new JLoaderException(new StringBuffer()
						                  .append("Unable to register file load event due to SQL error: ")
						                  .append(sqle.toString()).toString(), 
						                   sqle);
			} finally {
				// The exclusive connection is returned to the factory on every path, including
				// after an exception.
				connectionFactory.releaseExclusive(connection);
			}
		}
	}
	
	/**
	 * These accessors expose the current file's details so that handlers and subclasses can share
	 * them through the processor.
	 */
	public IDistinguishedName getFileDN() {
		return _fileDN;
	}
	
	public String getFileType() {
		return _fileType;
	}

	public Date getFileTstamp() {
		return _fileTstamp;
	}

	public void setFileDN(IDistinguishedName fileDN) {
		this._fileDN = fileDN;
	}

	public void setFileType(String fileType) {
		this._fileType = fileType;
	}

	public void setFileTstamp(Date fileTstamp) {
		this._fileTstamp = fileTstamp;
	}
	
	/**
	 * The header SN is kept separately from the file DN, although both are IDistinguishedName
	 * values.
	 */
	public IDistinguishedName getFileHeaderSN() {
		return _fileHeaderSN;
	}

	public void setFileHeaderSN(IDistinguishedName fileHeaderSN) {
		this._fileHeaderSN = fileHeaderSN;
	}

}
