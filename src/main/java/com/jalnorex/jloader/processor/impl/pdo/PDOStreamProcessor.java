package com.jalnorex.jloader.processor.impl.pdo;

import com.jalnorex.common.util.WmSqlUtil;
import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.common.timer.Stopwatch;
import com.jalnorex.jloader.common.util.DelimitedStringUtil;
import com.jalnorex.jloader.processor.core.api.BaseStreamProcessor;
import com.jalnorex.jloader.processor.impl.pdo.model.PDOConfiguration;
import com.jalnorex.jloader.processor.impl.pdo.model.PDORecordConfiguration;
import com.jalnorex.jloader.processor.impl.pdo.sql.PDOConfigDAO;
import com.jalnorex.jloader.processor.impl.pdo.xml.PDOProcessorConfigDOM;
import com.jalnorex.jloader.processor.impl.util.sql.ColumnMetaData;
import com.jalnorex.jloader.processor.impl.util.sql.EntryAttributeDAO;
import com.jalnorex.jloader.processor.impl.util.sql.SqlConnectionUtil;
import com.jalnorex.jloader.processor.impl.util.sql.SqlProcedureResult;
import com.jalnorex.jloader.processor.impl.util.sql.SqlProcedureUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Stream processor that loads pipe-delimited PDO records into database tables.
 */
public class PDOStreamProcessor extends BaseStreamProcessor {

	/** Current configuration obtained from XML config or from DB lookup */
	protected PDOConfiguration config = null;

	/**
	 * Marks where the configuration came from. It decides whether prepare() keeps the current
	 * config and whether unknown record types are looked up in the database.
	 */
	private static int XML_CONFIG = 1;
	private static int DB_CONFIG  = 2;

	/** Configured from XML config or from DB lookup based lookup */
	private int configType = DB_CONFIG;

	/** Resource for logging execution */
	private static Logger logger = Logger.getLogger(PDOStreamProcessor.class);
	
	/** Cache of statements - one for each record type */
	private HashMap statementCache = null;

	/** Used for processing order or record types at completion */
	protected HashMap recordTypeCache = null;
	
	private HashSet unsupportedRecordTypes = null;

	/** Statistic counters for tracking PDO processing */
	protected PDOStatistics pdoStatistics = null;

	protected PDORecordKeyCache pdoRecordKeyCache = null;

	private boolean duplicateRecords = false;
	
	/** Single connection maintained for while processing file */
	private Connection connection = null;
	
	private boolean _closeStatementOnRecordTypeChange = true;

	private PreparedStatementEntry _priorStatementEntry = null;
	
	/** Property key for path of the NE list */
	public final static String NE_LIST_PATH_PROPERTY = "ne-list-file";
	
	/** Property key for a post file load procedure */
	public final static String POST_FILE_LOAD_PROPERTY = "post-load-procedure";
	
	protected Stopwatch totalSW = null;
	protected Stopwatch processSW = null;
	protected Stopwatch batchInsertSW = null;
	protected Stopwatch postLoadSW = null;
	protected Stopwatch fileLoadSW = null;

	
	/**
	 * Uses the pdo-config element from the xml string convert into a PDOConfiguration object
	 * @param xmlConfig the xml configuration
	 * @throws JLoaderException if exception while parsing XML config
	 */
	protected void configure(String xmlConfig) throws JLoaderException {
		// Must run before prepare(). Otherwise prepare() would still see DB_CONFIG and replace
		// this config with an empty one.
		config = new PDOProcessorConfigDOM(xmlConfig).getPDOConfiguration();
		configType = XML_CONFIG;
	}

	/**
	 * Assigns the configuration for this instance
	 * @param config the PDO configuration 
	 */
	protected void configure(PDOConfiguration config) {
		this.config = config;
		// Also marked XML_CONFIG, so a config passed in directly gets no database lookup for
		// record types it does not map.
		configType = XML_CONFIG;
	}

	/**
	 * Constructs the necessary Map for caching the PreparedStatements and opens
	 * a connection to the database
	 * @throws JLoaderException if exception during SQL processing
	 */
	public void prepare(String loggingBaseName, String loggingEntryName) throws JLoaderException {
		// Stopwatches are named after baseEntryName, so logging has to be prepared before they are
		// created.
		this.prepareLogging(loggingBaseName, loggingEntryName);
		// A loader entry with <configuration-file> takes its record types from that file.
		if (configType == DB_CONFIG && this.processorConfiguration.getConfigFile() != null) {
			configure(this.processorConfiguration.getConfigFile());
		}

		createStopwatches();
		// totalSW is paused, not stopped, at the end of prepare() and process(). It adds up across
		// prepare, process and complete, and stops only in complete().
		totalSW.start();
		
		statementCache = new HashMap();
		recordTypeCache = new HashMap();
		this.unsupportedRecordTypes = new HashSet();
		pdoStatistics = new PDOStatistics();
		pdoRecordKeyCache = new PDORecordKeyCache();
		// Cleared so a reused instance does not flush a statement left over from an earlier run.
		this._priorStatementEntry = null;
		// Only a database-driven processor starts with an empty config. Record configs are then
		// filled in lazily by mapPDOEntry().
		if (configType == DB_CONFIG ) {
			config = new PDOConfiguration();
		}
		
		try {
			connection = SqlConnectionUtil.getConnection();
		} catch (SQLException e) {
			logger.error("SQLException when attempting to create connection ");
			// need to wrap the SQLException because the interface is based on the jloader exception
			throw new JLoaderException("PDOProcessor.prepare() exception when attempting to create database connection " + e.getErrorCode(), e);
		}

		// map entry name to temporary table
		// baseEntryName var set from base class
		Map attrMap = this.processorConfiguration.getAttributeMap();
		logger.info("Adding mappings from entry name to temporary table size " + attrMap.size());
		// Runs on the same connection, before the NE list load, as part of the same transaction
		// that complete() commits.
		EntryAttributeDAO.addMappings(connection, baseEntryName, attrMap);

		// some reference file get loaded at the beginning
		this.loadNEList();
		totalSW.pause();
	}
	
	/**
	 * Processes the raw data into PDO entities and populates the tables.
	 * @param reader the raw text with rows of data to load
	 * @throws JLoaderException if exception during SQL processing
	 */
	public void process(Reader reader) throws JLoaderException {
		totalSW.start();
		String methodName = "process()";
		logger.info(methodName + " entry " + entryName);
		try {
			BufferedReader bufReader = new BufferedReader(reader);
			// Fields are pipe-delimited. The first field is the record type and the rest are
			// column values in table metadata order.
			DelimitedStringUtil delimitedStringUtil = new DelimitedStringUtil('|');
			String line = null;
			Iterator iterator = null;

			while ((line=bufReader.readLine()) != null) {
				pdoStatistics.lineCount++;
				iterator = delimitedStringUtil.parse(line);
				// A line that yields no fields is skipped but still counted in lineCount.
				if (iterator.hasNext() == true) {
					String recordType = (String)iterator.next();

					PDORecordConfiguration pdoRecordConfig = this.mapPDOEntry(recordType);

					if (pdoRecordConfig == null) {
						logger.info(methodName + " Ignoring unsupported record type " + recordType);
						continue;
					}
					if (logger.isDebugEnabled() == true) {
						logger.debug(methodName + " processing line: " + line);
					}

					processSW.start();
					processLine(pdoRecordConfig, iterator);
					processSW.stop();
					
					// Only record types that reached processLine get a post-load procedure in
					// complete(). Each type is stored once, whatever the line count.
					recordTypeCache.put(recordType, pdoRecordConfig);
				}
			}
		} catch (IOException e) {
			logger.error("PDOProcessor.process() ioException while reading input stream ", e );
			rollbackConnection();
			throw new JLoaderException("PDOProcessor.process() ioException while reading file input stream ", e);
		} catch (JLoaderException | RuntimeException e) {
			// complete() is not called for an entry whose line fails
			rollbackConnection();
			throw e;
		}
		logger.info("Processing of input stream complete line count: " + pdoStatistics.lineCount);
		totalSW.pause();
	}

	protected void processLine(PDORecordConfiguration pdoRecordConfig, Iterator iter) throws JLoaderException {
		String methodName = "processLine()";
		if (logger.isDebugEnabled() == true) {
			logger.debug(methodName + " using config " + pdoRecordConfig );
		}
		String rawValue = null;
		ColumnMetaData columnMetaData = null;
		String recordType = pdoRecordConfig.getRecordType();
		PDORecordKey pdoRecordKey = new PDORecordKey(recordType);
		// A duplicate check happens only when key columns are configured for this record type.
		boolean checkDuplicateKey = pdoRecordConfig.isKeyColumnListConfigured();
		List keyColumnList = pdoRecordConfig.getKeyColumnList();
		// Fetching the statement can flush and close the previous table's batch when the table
		// changes.
		PreparedStatementEntry pstmtEntry = getPreparedStatement(pdoRecordConfig.getTableName(), connection);
		try {
			PreparedStatement pstmt = pstmtEntry.getPreparedStatement();
			// Flushes before binding the new row, so a pending batch never holds more than
			// maxBatchCount rows.
			if (pstmtEntry.getBatchCount() >= pdoRecordConfig.getMaxBatchCount()) {
				if (logger.isDebugEnabled() == true) {
					logger.debug("processLine() executing batch due to max records reached table: " + pdoRecordConfig.getTableName());
				}
				batchInsertSW.start();
				pstmtEntry.executeBatch();
				pdoStatistics.batchedInsertCount++;
				batchInsertSW.stop();
			}
			Iterator iterMeta = pstmtEntry.getColumnMetaData().iterator();
			int counter = 1;
			while (iterMeta.hasNext() == true) {
				columnMetaData = (ColumnMetaData)iterMeta.next();
				rawValue = null;
				// Input fields are matched to metadata columns by position. Missing trailing
				// fields become NULL, and extra fields are ignored.
				if (iter.hasNext() == true) {
					rawValue = (String)iter.next();
					if (checkDuplicateKey == true &&
							keyColumnList.contains(columnMetaData.getColumnName()) == true) {
						// The key is built from key-column values in metadata order. A key column
						// with no input field adds nothing to the key.
						pdoRecordKey.appendKey(rawValue);
					}
				}
				// An empty field is loaded as NULL, not as an empty string or zero.
				if (rawValue == null || rawValue.length() <= 0) {
					if (logger.isDebugEnabled() == true) {
						logger.debug(methodName + " setting column to null " + columnMetaData.getColumnName());
					}
					pstmt.setNull(counter, columnMetaData.getColumnType());
				} else {
					switch(columnMetaData.getColumnType()) {
					case Types.INTEGER:
						// A non-numeric value throws NumberFormatException, which is not wrapped
						// in JLoaderException.
						pstmt.setInt(counter, Integer.parseInt(rawValue));
						break;
					case Types.VARCHAR:
						pstmt.setString(counter, rawValue);
						break;
					case Types.FLOAT:
						pstmt.setFloat(counter, Float.parseFloat(rawValue));
						break;
					case Types.TIMESTAMP:
						// Each record type parses timestamps with its own date format. A mismatch
						// ends the load through the ParseException handler below.
						Date date = pdoRecordConfig.getDateFormat().parse(rawValue);
						pstmt.setTimestamp(counter,  new Timestamp(date.getTime()));
						break;
					// Any SQL type other than INTEGER, VARCHAR, FLOAT and TIMESTAMP fails the
					// whole load.
					default:
						String errorString = methodName + " unsupported type for statement " + columnMetaData.getColumnName();
						logger.error(errorString);
						throw new JLoaderException(errorString);
					}
				}
				counter++;
			}
			PDORecordKey existingKey = pdoRecordKeyCache.isDuplicate(pdoRecordKey);
			// A duplicate row has its bound parameters cleared instead of being added. The file
			// still loads, but complete() counts an error.
			if (checkDuplicateKey == true && existingKey != null) {
				// skip these records
				logger.warn("Found duplicate key " + existingKey +
						" line number " + pdoStatistics.lineCount +
						" record will not be loaded");
				this.duplicateRecords = true;
				pstmtEntry.resetParameters();
			} else {
				if (logger.isDebugEnabled() == true) {
					logger.debug(methodName + " executing addBatch to add row");
				}
				pstmtEntry.addBatch();
			}
		} catch (SQLException e) {
			String errString = methodName + " SQLException while attempting to process line with config " +
					pdoRecordConfig + " code " + e.getErrorCode();
			logger.error(errString, e);
			throw new JLoaderException(errString, e);
		} catch (ParseException e) {
			String errString = methodName + " ParseException when attempting to parse date from text " +
					rawValue + " into column " + columnMetaData;
			logger.error(errString, e);
			throw new JLoaderException(errString, e);
		}
	}
	
	/**
	 * Closes the prepared statements, commits the transaction
	 * @throws JLoaderException if exception on SQL processing
	 */
	public int complete() throws JLoaderException {
		totalSW.start();
		logger.info("Completing processing of entry " + entryName);
		// Flushes every table that still has an open statement. Entries cleaned up on a table
		// switch have a null statement and were already flushed.
		for (Iterator iter = statementCache.values().iterator(); iter.hasNext() == true ;) {
			PreparedStatementEntry pstmtEntry = (PreparedStatementEntry)iter.next();
			try {
				if (pstmtEntry.getPreparedStatement() != null) {
					batchInsertSW.start();
					pstmtEntry.executeBatch();
					pstmtEntry.cleanUp();
					pdoStatistics.batchedInsertCount++;
					batchInsertSW.stop();
				}
			} catch (SQLException e) {
				String errorMessage = "complete() - executeBatch() failed for table " + pstmtEntry.getTableName() +
							" with error: " + e.getErrorCode();
				logger.error(errorMessage);
				rollbackConnection();
				throw new JLoaderException(errorMessage, e);
			}
			logger.info("complete() - table name: " + pstmtEntry.getTableName() +
					" record count " + pstmtEntry.getTotalRowCount());
		}
		
		logger.info("Tables populated - executing post load procedure for each table");
		// Runs once per record type seen. HashMap iteration means the order is not the file order.
		for (Iterator iter = recordTypeCache.keySet().iterator(); iter.hasNext() == true; ) {
			String recordType = (String)iter.next();
			PDORecordConfiguration config = (PDORecordConfiguration)recordTypeCache.get(recordType);
			String procedureName = config.getPostLoadProcedure();
			String tableName = config.getTableName();
			if (procedureName == null || procedureName.length() == 0) {
				logger.info("No post load procedure for config " + config );
				continue;
			}

			SqlProcedureResult result = null;
			try {
				postLoadSW.start();
				// SQLException aborts the load, but a non-zero procedure result is only counted as
				// a failure below.
				result = SqlProcedureUtil.executeProcedureWithResult(connection, procedureName, baseEntryName, tableName, config.isPostLoadTracing());
				postLoadSW.stop();
			}  catch (SQLException e) {
				postLoadSW.stop();
				String errorMessage = "Exception while executing post load procedure " + procedureName +
					" for table " + tableName + " file " + entryName;
				logger.error(errorMessage, e);
				rollbackConnection();
				throw new JLoaderException(errorMessage, e);
			}
			// A failed post-load procedure does not stop later procedures or the commit. It only
			// makes complete() count an error.
			if (result.getResult() != 0) {
				logger.warn("Error while executing procedure " + procedureName +
						" for entry " + entryName +
						" table " + tableName );
				logger.warn("Error message is " + result);
				pdoStatistics.failedProcedureCount++;
			} else {
				pdoStatistics.successfulProcedureCount++;
			}
		}

		// Now run and post file load procedure configured
		String procedureName = this.processorConfiguration.getProperty(POST_FILE_LOAD_PROPERTY);
		// Runs after all per-table procedures and before the commit. Its result is only logged and
		// does not affect the return code.
		if (procedureName != null) {
			fileLoadSW.start();
			this.runPostFileLoadProcedure(procedureName);
			fileLoadSW.stop();
		}
		
		logger.info("complete - all procedures executed - committing transactions");
		try {
			// Everything loaded and every procedure run is committed together here. The connection
			// is closed whether or not the commit succeeds.
			connection.commit();
		} catch (SQLException e) {
			String message = "Exception while committing connection transaction " + e.getErrorCode();
			logger.error(message, e);
			throw new JLoaderException(message, e);
		} finally {
			WmSqlUtil.closeConnection(connection);
		}
		logger.info("Processing of file complete and committed" );
		
		totalSW.stop();
		logger.info("Processing stats " + this.pdoStatistics );
		logger.info("Duplicate records detected: " + this.duplicateRecords);
		logStopwatches();
		
		int returnCode = 0;
		// if procedure failed, or duplicates found, count one error: the readers add the results
		// of their entries up, so a negative indicator would cancel another entry's error
		if (pdoStatistics.failedProcedureCount != 0 || this.duplicateRecords == true) {
			returnCode = 1;
		}
		return returnCode;
	}
	
	/** Gets the statement from cache, constructing it lazily if necessary */
	private PreparedStatementEntry getPreparedStatement(String tableName, Connection connection) throws JLoaderException {
		// Cached by table name, so record types that share a table share one statement and one
		// batch.
		PreparedStatementEntry pstmtEntry = (PreparedStatementEntry)statementCache.get(tableName);
	
		// close statement if changing record types and configured for closing
		if (this._priorStatementEntry != null && this._priorStatementEntry != pstmtEntry &&
				this._closeStatementOnRecordTypeChange == true) {
			if (logger.isDebugEnabled() == true) {
				logger.debug("Closing prior statement. Record type switch from " +
						this._priorStatementEntry.getTableName() + " to " + tableName);
			}
			executeBatch(this._priorStatementEntry);
			this._priorStatementEntry.cleanUp();
		}
		if (pstmtEntry == null) {
			// A cached entry with a null statement is re-prepared from its stored SQL.
			pstmtEntry = PDOUtil.createInsertStatement(tableName, connection);
			statementCache.put(tableName, pstmtEntry);
		} else if (pstmtEntry.getPreparedStatement() == null) {
			// cached entry whose statement was cleaned up earlier; prepare it again
			PDOUtil.prepareAndSetStatement(pstmtEntry, connection);
		}
		this._priorStatementEntry = pstmtEntry;
		return pstmtEntry;
	}

	public String toString() {
		return "PDOProcessor: " + this.processorConfiguration.getName(); 
	}
		
	protected PDORecordConfiguration mapPDOEntry(String recordType) throws JLoaderException {

		PDORecordConfiguration retConfig = null;
		if (logger.isDebugEnabled() == true) {
			logger.debug("Attempting to map record type: " + recordType);
		}

		// Negative cache: a type that failed to map once is not looked up again. Each of its lines
		// still counts as unmatched.
		if (unsupportedRecordTypes.contains(recordType) == true) {
			pdoStatistics.unmatchedRecordCount++;
			return null;
		}
		// Entries already in the config win. The database lookup below runs only for types the
		// config does not map.
		retConfig = config.mapPDOEntry(recordType);

		try {
			// look up in the database only when not configured from XML
			if (retConfig == null && this.configType == DB_CONFIG) {
				retConfig = PDOConfigDAO.getPDORecordConfiguration(connection, recordType);
			}
			if (retConfig != null) {
				// Caches the mapped config so later lines of this type skip the database lookup.
				config.addPDOEntry(retConfig);
			}
		} catch (SQLException e) {
			String message = "Exception while attempting to retrieve PDO Record configuration for " +
					recordType + " error " + e.getErrorCode();
			logger.error(message, e);
			throw new JLoaderException(message, e);
		}
		
		if (retConfig == null) {
			pdoStatistics.unmatchedRecordCount++;
			unsupportedRecordTypes.add(recordType);
		} else {
			if (logger.isDebugEnabled() == true) {
				logger.debug("Mapped record to config " + retConfig );
			}
			// Counts lines, not distinct record types.
			pdoStatistics.matchedRecordCount++;
		}
		return retConfig;
	}

	private void runPostFileLoadProcedure(String procedureName) throws JLoaderException {
		logger.info("runPostLoadProcedure() named " + procedureName);
		SqlProcedureResult result = null;
		try {
			result = SqlProcedureUtil.executeProcedureWithResult(connection, procedureName, baseEntryName);
		}  catch (SQLException e) {
			String errorMessage = "Exception while executing post file load procedure " + procedureName +
				" file " + entryName;
			logger.error(errorMessage, e);
			rollbackConnection();
			throw new JLoaderException(errorMessage, e);
		}
		if (result.getResult() != 0) {
			String message1 = "Execution of post file load procedure failed " + procedureName;
			String message2 = "Result from procedure " + result;
			logger.warn("runPostLoadProcedure() " + message1);
			logger.warn("runPostLoadProcedure() " + message2);
		} else {
			logger.info("runPostLoadProcedure() successfully executed procedure " + procedureName );
		}
	}

	/**
	 * Load the NE file list if one exists
	 * @throws JLoaderException if the file cannot be read or loaded
	 */
	private void loadNEList() throws JLoaderException {
		String neListPath = this.processorConfiguration.getProperties().getProperty(PDOStreamProcessor.NE_LIST_PATH_PROPERTY);
		// An absent property means no NE list. A path that is set but not a readable file fails
		// prepare().
		if (neListPath != null) {
			File file = new File(neListPath);
			if (true == file.isFile() && true == file.canRead()) {
				logger.info("Loading ne list from file " + neListPath);
				NEListLoader neListLoader = new NEListLoader();
				try (FileReader neListReader = new FileReader(file)) {
					neListLoader.load(connection, neListReader);
				} catch (IOException e) {
					String message = "IOException which trying to load file " +
						"error " + e.getMessage() +
						" path " + neListPath;
					logger.error(message, e);
					throw new JLoaderException(message, e);
				}
			} else {
				String message = "loadNEList - cannot find/read NE file " + neListPath +
					" check configuration ";
				logger.error(message);
				throw new JLoaderException(message);
			}
		}
	}

	/**
	 * Create stopwatches for monitoring processing time.
	 */
	private void createStopwatches() {
		totalSW = new Stopwatch("TOTAL " + baseEntryName);
		processSW = new Stopwatch("PROCESS_LINE " + baseEntryName);
		batchInsertSW = new Stopwatch("BATCHED_INSERT " + baseEntryName);
		postLoadSW = new Stopwatch("AE_POSTLOAD_PROCEDURE " + baseEntryName);
		fileLoadSW = new Stopwatch("AE_POSTFILELOAD_PROCEDURE " + baseEntryName);
	}
	
	/**
	 * Output the stopwatches.
	 */
	private void logStopwatches() {
		totalSW.log(logger);
		processSW.log(logger);
		batchInsertSW.log(logger);
		postLoadSW.log(logger);
		fileLoadSW.log(logger);
	}
	
	/**
	 * Execute a batched statement.
	 * @param entry the entry whose batch is executed
	 * @throws JLoaderException if the batch execution fails
	 */
	private void executeBatch(PreparedStatementEntry entry) throws JLoaderException {
		
		try {
			batchInsertSW.start();
			entry.executeBatch();
			pdoStatistics.batchedInsertCount++;
			batchInsertSW.stop();
		} catch (SQLException e) {
			String errorMessage = "complete() - executeBatch() failed for table " + entry.getTableName() +
						" with error: " + e.getErrorCode();
			logger.error(errorMessage);
			throw new JLoaderException(errorMessage, e);
		}
	}

	/** Rolls back the entry's transaction and closes the connection, for an entry that fails */
	protected void rollbackConnection() {
		try {
			connection.rollback();
		} catch (SQLException e) {
			logger.warn("Unable to roll back connection: " + e.getMessage());
		}
		WmSqlUtil.closeConnection(connection);
	}

	/** Accessor for the connection object */
	protected Connection getConnection() {
		return connection;
	}
}
