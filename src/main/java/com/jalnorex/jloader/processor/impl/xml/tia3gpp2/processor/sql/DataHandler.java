/*
 * Loads parsed counter data into database tables over one exclusive connection, driven by parser
 * callbacks. configure stores the configuration, opens the connection, reads the post-file
 * procedure name and the null-row discard rules, and picks the post-load procedure DAO;
 * startArchive then records the entry attribute mappings and may load an NE list. For each counter
 * group, initCounterGroup builds one prepared INSERT per mapped table, endCounterData feeds every
 * record to each of them, and endCounterGroup closes them and records the insert time. endArchive
 * commits, and complete runs a post-load procedure for each table that received rows, then the
 * post-file procedure, then commits and releases the connection. The connection, the current
 * statements and the list of seen mappings are shared by these callbacks, so configure must run
 * before the others and complete comes last.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.sql;

import com.jalnorex.common.util.CachedDateFormat;
import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.core.model.DataHandlerConfiguration;
import com.jalnorex.jloader.processor.impl.pdo.NEListLoader;
import com.jalnorex.jloader.processor.impl.util.sql.DBConnectionFactory;
import com.jalnorex.jloader.processor.impl.util.sql.EntryAttributeDAO;
import com.jalnorex.jloader.processor.impl.util.sql.SqlProcedureResult;
import com.jalnorex.jloader.processor.impl.util.sql.SqlProcedureUtil;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IArchive;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandler;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedNamePrinter;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.BaseDataHandler;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.parser.CounterDataIO;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Given a CounterData, populates table(s) with the data.
 */

public class DataHandler extends BaseDataHandler
{

    private static final Logger _logger = Logger.getLogger(DataHandler.class);

    /**
     * Property key for the path of an NE list file read by loadNEList; when the property is absent
     * no list is loaded.
     */
    public static final String NE_LIST_PATH_PROPERTY = "ne-list-file";

    // procedure name to call after the tables are loaded
    public static final String POST_FILE_PROCEDURE_NAME_KEY = "post-load-procedure";

    /**
     * Property key naming a PostLoadProcedureDAO class that is created by reflection; when it is
     * missing or empty, WmlPostLoadProcedureDAO is used.
     */
    public static final String POST_LOAD_PROC_CLASS = "post-load-proc-class";

    /**
     * Static, so every instance shares it; used for tables that configure no date format of their
     * own.
     */
    private static DateFormat _defaultTimestampFormat = new CachedDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));

    /**
     * Obtained by connect() and released and set to null by closeConnection(); every prepared
     * statement and procedure call runs on it.
     */
    private Connection _connection;
    /**
     * Optional debug sink; when set, each group header and each record is also written here, and
     * write failures are ignored.
     */
    private Writer _debugOut;

    /**
     * Each mapping met during the run is held once, so complete() runs post-load procedures only
     * for tables of groups actually seen.
     */
    private List _processedMappings = new ArrayList();
    private HashSet<String> _unsupportedGroupIds = new HashSet<>();
    /**
     * Insert statements for the current counter group only; rebuilt by initCounterGroup and closed
     * and emptied by clearTableStatements.
     */
    private List<CounterGroupTableStatement> _tableStatements = new ArrayList<>();

    public static final String POST_FILE_LOAD_PROPERTY = "post-load-procedure";
    /**
     * When true, complete() counts one extra error after the post-load procedures.
     */
    private boolean duplicateRecords = false;

    /**
     * Read from the configuration's attribute map under POST_FILE_PROCEDURE_NAME_KEY.
     */
    private String _postFileProcedureName; // present if this config offered one
    /**
     * Chosen once in configure() and then called once for each table that received rows.
     */
    private PostLoadProcedureDAO _postLoadProcedureDAO;
    private DataHandlerConfiguration _configuration;

    /**
     * Set at the start of each counter group; each table's insert time is measured from here to
     * the close of its statement.
     */
    private long _counterGroupInitTime;

    /**
     * Set to false when the exception spec is "all"; otherwise tables not listed in
     * _discardNullRowExceptions discard rows whose values are all null.
     */
    private boolean _discardAllNullRows = true;
    /**
     * Holds upper-cased, trimmed table names taken from the comma separated exception spec.
     */
    private Set<String> _discardNullRowExceptions = new HashSet<String>();

    /**
     * Needs configure() to have run first, since it reads _configuration for the attribute map and
     * the NE list path.
     */
    public void startArchive(IArchive archive) throws JLoaderException
    {

        // Does nothing when configure() already opened the connection, but gets a new one if
        // complete() released it earlier.
        connect();

        super.startArchive(archive);

        Map attributeMap = _configuration.getAttributeMap();
        _logger.info("Adding mappings from entry name to temporary table size " + attributeMap.size());
        // Stores the entry attribute mappings under this archive's name, over the same connection
        // the inserts later use.
        EntryAttributeDAO.addMappings(_connection, archive.getArchiveName(), attributeMap);

        loadNEList();

    }

    /**
     * Inserts one record into every table of the current group; the time spent is added to the
     * "INS" timer even when an insert fails, since it is recorded in the finally block.
     */
    public void endCounterData() throws JLoaderException
    {

        long startTime = System.currentTimeMillis();

        if (_debugOut != null)
        {
            try
            {
                // An IOException here is swallowed, so debug output cannot stop the load.
                CounterDataIO.write(_debugOut, _currentCounterData);
            }
            catch (IOException e)
            {
            }

        }

        // Kept outside the loop so the error log names the statement whose addData failed, or the
        // last one when the base class call fails.
        String sql = null;
        try
        {
            for (CounterGroupTableStatement stat : _tableStatements)
            {
                sql = stat.getSQL();
                // Every mapped table of the group gets the same record; each statement picks its
                // own columns through its accessors.
                stat.addData(_currentCounterData);
            }
            super.endCounterData();
        }
        catch (JLoaderException e)
        {
            _logger.error("Error executing SQL: " + sql + ", " + e.getMessage());
            throw e;
        }
        finally
        {
            if (getDataHandlerEnv() != null)
            {
                getDataHandlerEnv().getTimers().addTime("INS", (System.currentTimeMillis() - startTime));

            }
        }
    }

    public void endCounterGroup() throws JLoaderException
    {
        if (_logger.isDebugEnabled())
        {
            String name = _currentCounterGroup.getCounterGroupName();
            if (name == null || name.length() == 0)
            {
                name = _currentCounterGroup.getCounterNames();
            }
            _logger.debug("endCounterGroup: " + name);
        }
        // Closing the statements at group end records each table's insert time and releases them
        // before the next group builds its own.
        clearTableStatements();
        super.endCounterGroup();
    }

    public void endRootElement() throws JLoaderException
    {
        if (_logger.isDebugEnabled())
            _logger.debug("endRootElement: " + _currentElement.getElementName());
        super.endRootElement();
    }

    public void endEntry() throws JLoaderException
    {
        if (_logger.isDebugEnabled())
            _logger.debug("endEntry: " + _currentEntry.getEntryName());
        super.endEntry();
    }

    public void endArchive() throws JLoaderException
    {
        if (_logger.isDebugEnabled())
            _logger.debug("endArchive: " + _currentArchive.getArchiveName());
        try
        {
            // A failed commit here is counted as an error and not rethrown, so complete() still
            // runs and releases the connection.
            _connection.commit();
        }
        catch (SQLException e)
        {
            _logger.error("SQL error during endArchive commit: " + e.getMessage());
            incrementTotalErrorCount();
        }
        super.endArchive();
    }

    public void setDebugWriter(Writer out)
    {
        _debugOut = out;
    }

    /**
     * Clear table statements.
     */
    public void clearTableStatements()
    {
        // An exception from one close ends the loop, so the later statements in the list are
        // neither closed nor timed, but the list is still emptied below.
        try
        {
            long elapsedTime;

            for (CounterGroupTableStatement stat : _tableStatements)
            {
                stat.close();
                // Measured from group start, so it covers every insert of the group; for example a
                // group started at 1000 ms and closed at 1250 ms gives 250 ms.
                elapsedTime = System.currentTimeMillis() - _counterGroupInitTime;
                stat.getCounterGroupTable().setInsertTime(elapsedTime);
            }

        }
        catch (JLoaderException e)
        {
            // Rows of the failed batch are not loaded; the run goes on with an error counted.
            _logger.error(e.getMessage());
            incrementTotalErrorCount();
        }
        // Emptied even after an error, so a statement from this group is never reused by the next
        // one.
        _tableStatements.clear();
    }

    public void initCounterGroup() throws JLoaderException
    {

        // Taken before the base class runs, so the insert time of each table covers the whole
        // group.
        _counterGroupInitTime = System.currentTimeMillis();
        super.initCounterGroup();
        if (_logger.isDebugEnabled())
        {
            _logger.debug("initCounterGroup: " + (_currentCounterGroup.getCounterGroupName()));
        }

        if (_debugOut != null)
        {
            try
            {
                CounterDataIO.writeHeader(_debugOut, _currentCounterGroup);
            }
            catch (IOException e)
            {
            }
        }

        // Closes any statements still left from a previous group before new ones are built for
        // this group.
        clearTableStatements();
        try
        {
            // With no mapping the list stays empty and the group's records are not inserted
            // anywhere.
            CounterGroupMapping mapping = _counterGroupDictionary.findCounterGroupMapping(_currentCounterGroup);
            if (mapping != null)
            {
                // The contains check keeps each mapping once, so a table is not handed to the
                // post-load procedure twice when its group recurs.
                if (_processedMappings.contains(mapping) == false)
                {
                    _processedMappings.add(mapping);
                }
                Iterator iter = mapping.getTableIterator();

                CounterGroupTableStatement stat;
                while (iter.hasNext())
                {
                    stat = buildCounterGroupTableStatement((CounterGroupTable) iter.next());
                    // Null comes back for tables without any usable column, and those are left
                    // out.
                    if (stat != null)
                    {
                        _tableStatements.add(stat);
                    }
                }
            }
        }
        catch (JLoaderException e)
        {
            _logger.error("initCounterGroup: " + e.getMessage());
            throw e;
        }
    }

    /**
     * Creates a new printer through the class's no-argument constructor on each call, so each
     * ":fdn" column gets its own printer; a missing class name is a configuration error.
     */
    private IDistinguishedNamePrinter getDNPrinterClass(String className) throws JLoaderException
    {

        IDistinguishedNamePrinter returnValue = null;
        if ((className == null) || (className.length() == 0))
        {
            throw new JLoaderException("Bad configuration: no class name defined for DN MOID rewriter");
        }
        else
        {
            try
            {
                if (_logger.isDebugEnabled())
                    _logger.debug("Loading DN Printer Class: " + className);
                returnValue = (IDistinguishedNamePrinter) (Class.forName(className).newInstance());
            }
            catch (ClassNotFoundException ex)
            {
                throw new JLoaderException("Cannot find DN Printer Class: " + className);
            }
            catch (IllegalAccessException ex)
            {
                throw new JLoaderException("Error loading DN Printer Class: " + className, ex);
            }
            catch (InstantiationException ex)
            {
                ex.printStackTrace();
                throw new JLoaderException("Error instantiating DN Printer Class: " + className, ex);
            }
        }

        return returnValue;
    }

    /**
     * Builds the column list and matching VALUES list in column order, creating one accessor per
     * "?" placeholder whose 1-based parameter index is its position among the placeholders.
     * Returns null when no column could be mapped.
     */
    public CounterGroupTableStatement buildCounterGroupTableStatement(CounterGroupTable table) throws JLoaderException
    {

        if (_logger.isDebugEnabled())
        {
            _logger.debug("Preparing insert statement for counter group: " + table.getTableName());
        }
        CounterGroupTableStatement stat = null;
        try
        {
            StringBuffer cols = new StringBuffer();
            StringBuffer values = new StringBuffer();

            // A table's own date format replaces the default for its ":tstamp" column and for its
            // timestamp-typed columns.
            DateFormat dateFormat = _defaultTimestampFormat;
            if (table.getDateFormat() != null && table.getDateFormat().length() > 0)
            {
                dateFormat = new CachedDateFormat(new SimpleDateFormat(table.getDateFormat()));
            }

            int index = 0;
            Iterator iter = table.getColumns().iterator();
            // Sized for all columns, but only the first index slots are filled, because skipped
            // columns do not advance index. Example: columns A (counter found), B ("$expr"), C
            // (counter not in group), D (found) give A parameter 1 in slot 0, D parameter 2 in
            // slot 1, B a literal in VALUES, C nothing, and slots 2 and 3 left null.
            ICounterDataAccess[] accessors = new ICounterDataAccess[table.getColumns().size()];
            while (iter.hasNext())
            {
                CounterGroupColumn col = (CounterGroupColumn) iter.next();
                String counterName = col.getCounterName();

                // Stays -1 for columns that add no placeholder; every branch that builds an
                // accessor sets it to 0 or higher.
                int counterIndex = -1;
                if (counterName.equalsIgnoreCase(":fdn"))
                {
                    // The printer class comes from the table's MOID rewrite setting and decides
                    // how the record's distinguished name is written.
                    IDistinguishedNamePrinter dnPrinter = getDNPrinterClass(table.getMoidRewriteClass());

                    accessors[index] = new FullkeyDataAccess(index + 1, col.getSqlDataType(), dnPrinter);
                    counterIndex = 0; // indicates value was set
                }
                else if (counterName.equalsIgnoreCase(":tstamp"))
                {
                    // Binds the header value named "TSTAMP" through the table's date format.
                    accessors[index] = new TstampDataAccess(index + 1, col.getSqlDataType(), "TSTAMP", dateFormat,
                        true);
                    counterIndex = 0; // indicates value was set
                }
                else if (counterName.length() > 0 && counterName.charAt(0) == ':')
                {
                    // From a header value
                    String hdrName = counterName.substring(1);
                    ICounterDataAccess accessor;
                    if (col.getSqlDataType() == Types.TIMESTAMP)
                    {
                        // Timestamp-typed header columns go through TstampDataAccess with the
                        // table's date format; any other type binds the raw header value.
                        accessor = new TstampDataAccess(index + 1, col.getSqlDataType(), hdrName, dateFormat, false);
                    }
                    else
                    {
                        accessor = new AttributeDataAccess(index + 1, col.getSqlDataType(), hdrName);
                    }
                    accessors[index] = accessor;
                    counterIndex = 0; // indicates value was set
                }
                else if (counterName.length() > 0 && counterName.charAt(0) == '$')
                {
                    // Requests pass-through of value as an expression
                    String expr = counterName.substring(1);
                    if (cols.length() > 0)
                    {
                        cols.append(", ");
                        values.append(", ");
                    }
                    cols.append(col.getColumnName());
                    values.append(expr);
                }
                else
                {
                    // The counter is looked up by name in the current group; when it is not there
                    // the result is negative and the column is left out of the insert.
                    counterIndex = _currentCounterGroup.getCounterIndex(col.getCounterName());
                    if (counterIndex >= 0)
                    {
                        SqlCounterDataAccess accessor;
                        // A negative array index means a plain counter; otherwise one element of
                        // an array counter is bound.
                        if (col.getArrayIndex() < 0)
                        {
                            if (col.getSqlDataType() == Types.TIMESTAMP)
                            {
                                accessor = new TstampDataAccess(index + 1, col.getSqlDataType(), col.getCounterName(),
                                    dateFormat, false);
                            }
                            else
                            {
                                accessor = new MeasurementDataAccess(index + 1, col.getSqlDataType(), counterIndex);
                            }
                        }
                        else
                        {
                            accessor = new MeasurementArrayDataAccess(index + 1, col.getSqlDataType(), counterIndex,
                                col.getArrayIndex());
                        }
                        accessors[index] = accessor;
                    }
                }

                // True for the ":fdn", ":tstamp" and header branches, which set 0, and for
                // counters found in the group.
                if (counterIndex >= 0)
                {
                    accessors[index].setCounterName(counterName);

                    if (cols.length() > 0)
                    {
                        cols.append(", ");
                        values.append(", ");
                    }
                    cols.append(col.getColumnName());
                    values.append("?");

                    index++;
                }

            }

            // With no columns no statement is prepared and null is returned, so the caller skips
            // this table.
            if (cols.length() > 0)
            {
                String sql = "INSERT INTO " + table.getTableName() + " (" + cols.toString() + ") VALUES ("
                    + values.toString() + ")";
                // Prepared on the shared connection; it is closed later through stat.close() in
                // clearTableStatements.
                PreparedStatement statement = _connection.prepareStatement(sql);

                // The exception list is stored upper-cased and trimmed, so the table name is
                // upper-cased to match it.
                boolean discardRowIfAllNull = _discardAllNullRows
                    && (!_discardNullRowExceptions.contains(table.getTableName().toUpperCase()));

                // Example: an exception spec of "perf_a, Perf_B" stores PERF_A and PERF_B, so
                // table perf_b keeps rows that are all null while other tables discard them.
                stat = new CounterGroupTableStatement(table, statement, accessors, sql, discardRowIfAllNull);
                if (_logger.isDebugEnabled())
                {
                    _logger.debug("Prepared counter group insert statement: " + sql);
                }
            }
            else
            {
                _logger.warn("Table " + table.getTableName() + " has no configured columns. Ignoring");
            }

        }
        catch (SQLException ex)
        {
            String msg = "Unable to create statement for table: " + table.getTableName() + ", " + ex.getMessage();
            _logger.error(msg);
            throw new JLoaderException(msg);
        }
        return stat;
    }

    public void complete() throws JLoaderException
    {
        // Closing the connection sits in the finally block, so the commit and release happen even
        // if a post-file procedure throws.
        _logger.info("Tables populated - executing post load procedure for each table");
        if (_unsupportedGroupIds.size() > 0)
        {
            _logger.info("Input contained unsupported groups");
        }
        try
        {
            processCounterGroupMappings();
            _logger.info("Processing of post load procedures complete");
            // Adds one error once all procedures have run, so the run reports a failure without
            // stopping.
            if (this.duplicateRecords)
                incrementTotalErrorCount();
        }
        finally
        {
            closeConnection();
        }
    }

    /**
     * Walks every table of every seen mapping, runs the post-load procedure for those with rows
     * and logs row count, insert time and procedure time. The whole pass, post-file procedure
     * included, is added to the "PROC" timer.
     */
    private void processCounterGroupMappings() throws JLoaderException
    {

        long startTime = System.currentTimeMillis();

        CounterGroupMapping mapping;
        CounterGroupTable table;
        Iterator tableIter;
        long elapsedTime;

        for (Iterator iter = _processedMappings.iterator(); iter.hasNext();)
        {
            mapping = (CounterGroupMapping) iter.next();
            tableIter = mapping.getTableIterator();

            while (tableIter.hasNext())
            {
                table = (CounterGroupTable) tableIter.next();

                // Tables that received no rows get no procedure call and no log line.
                if (table.getTotalRowCount() > 0)
                {

                    long startProcTime = System.currentTimeMillis();
                    // Failures are caught and counted inside, so one failing table does not stop
                    // the rest.
                    runPostLoadProcedure(table);
                    elapsedTime = System.currentTimeMillis() - startProcTime;

                    _logger.info("DO_LOAD: " + table.getTableName() + " ROWS=" + table.getTotalRowCount()
                        + ", INS_ELAPSED= " + table.getInsertTime() + ", PROC_TIME= " + elapsedTime);

                }
            }

        }

        // Runs once, after the tables of all mappings, even when none of them received rows or
        // no mapping was processed.
        if (_postFileProcedureName != null)
        {

            runPostFileLoadProcedure(_postFileProcedureName);
        }

        if (getDataHandlerEnv() != null)
        {
            getDataHandlerEnv().getTimers().addTime("PROC", (System.currentTimeMillis() - startTime));

        }

    }

    /**
     * Passes the archive name and the table to the DAO; a JLoaderException is logged with the
     * current entry name and counted as an error instead of being rethrown.
     */
    private void runPostLoadProcedure(CounterGroupTable table)
    {
        try
        {
            _postLoadProcedureDAO.call(_connection, _currentArchive.getArchiveName(), table);
        }
        catch (JLoaderException e)
        {
            _logger.error("Error while runnning procedure for entry " + _currentEntry.getEntryName());
            this.incrementTotalErrorCount();
        }

    }

    private void initiatePostLoadProc() throws JLoaderException
    {

        // The class must implement PostLoadProcedureDAO and have a public no-argument constructor,
        // since it is cast after Class.newInstance().
        String className = _configuration.getProperty(POST_LOAD_PROC_CLASS);

        if ((className == null) || (className.length() == 0))
        {
            _logger.info("No " + POST_LOAD_PROC_CLASS + " property for processor " + this.getClass().getName());
            _logger.info("Loading " + POST_LOAD_PROC_CLASS + " " + "WmloadProcedureDAO");
            _postLoadProcedureDAO = new WmlPostLoadProcedureDAO();
        }
        else
        {
            try
            {
                _logger.info("Loading " + POST_LOAD_PROC_CLASS + ": " + className);
                _postLoadProcedureDAO = (PostLoadProcedureDAO) (Class.forName(className).newInstance());
            }
            catch (ClassNotFoundException ex)
            {
                throw new JLoaderException("Cannot find version name detector class: " + className, ex);
            }
            catch (IllegalAccessException ex)
            {
                throw new JLoaderException("Error loading version name detector class: " + className, ex);
            }
            catch (InstantiationException ex)
            {
                ex.printStackTrace();
                throw new JLoaderException("Error instantiating version name detector class: " + className, ex);
            }
        }

    }

    /**
     * Commits, then releases the connection in the finally block even when the commit fails;
     * setting it to null lets a later connect() obtain a fresh one.
     */
    private void closeConnection() throws JLoaderException
    {
        _logger.info("complete - all procedures executed - committing transactions");
        try
        {

            _connection.commit();
        }
        catch (SQLException e)
        {
            String errorMessage = "Exception while committing connection transaction " + e.getErrorCode();
            _logger.error(errorMessage, e);
            throw new JLoaderException(errorMessage, e);
        }
        finally
        {

            // Even if exception is thrown, we need to return connection
            DBConnectionFactory.getInstance().releaseExclusive(_connection);
            _connection = null;
        }
    }

    private void connect() throws JLoaderException
    {
        // A connection that is already held is reused, so the calls from configure() and
        // startArchive() share one exclusive connection.
        if (_connection != null)
        {

        }
        else
        {
            try
            {
                _connection = DBConnectionFactory.getInstance().getExclusiveConnection();
            }
            catch (JLoaderException e)
            {
                _logger.error("SQL DataHandler: error connecting to database ");

                throw e;
            }
        }
    }

    public void configure(DataHandlerConfiguration config) throws JLoaderException
    {
        _configuration = config;

        // Opened here so the connection exists before any archive starts.
        connect();

        _postFileProcedureName = (String) (_configuration.getAttributeMap().get(POST_FILE_PROCEDURE_NAME_KEY));

        String exceptionSpec = _configuration.getProperty("discard-null-row-exceptions");
        if (exceptionSpec != null && exceptionSpec.length() > 0)
        {

            // "all" in any case turns off discarding of all-null rows for every table.
            if ("all".equalsIgnoreCase(exceptionSpec))
            {
                _discardAllNullRows = false;
            }
            else
            {
                // A comma separated list of exceptions
                String[] tables = exceptionSpec.split(",");
                for (int i = 0; i < tables.length; i++)
                {
                    // Trimming after the split lets the list have spaces after commas;
                    // upper-casing matches the upper-cased table name used when statements are
                    // built.
                    _discardNullRowExceptions.add(tables[i].toUpperCase().trim());
                }
            }
        }

        // Runs last, so a bad post-load class name fails configure() after the connection is
        // already open.
        initiatePostLoadProc();
    }

    private void loadNEList() throws JLoaderException
    {
        // Only a present property triggers a load; a path that is not a readable file makes
        // archive start fail.
        String path = _configuration.getProperty(NE_LIST_PATH_PROPERTY);
        if (path != null)
        {
            File neListFile = new File(path);

            if (false == neListFile.isFile() || false == neListFile.canRead())
            {
                String errorMessage = "loadNEList - cannot find/read NE file " + path + " check configuration ";
                _logger.error(errorMessage);
                throw new JLoaderException(errorMessage);
            }

            _logger.info("Loading ne list from file " + path);
            NEListLoader neListLoader = new NEListLoader();
            // The reader is closed by try-with-resources whether or not the load succeeds.
            try (Reader neListReader = new FileReader(neListFile))
            {
                neListLoader.load(_connection, neListReader);
            }
            catch (IOException e)
            {
                String errorMessage = "IOException which trying to load file error " + e.getMessage() + " path " + path;
                _logger.error(errorMessage, e);
                throw new JLoaderException(errorMessage, e);
            }
        }
    }

    /**
     * This implementation does not output.
     */
    public void setOutputHandler(IDataHandler handler) throws JLoaderException
    {
        // Always throws, because this handler ends the chain and writes to the database instead of
        // a child handler.
        throw new JLoaderException("Configuration Error: " + this.getClass().getName()
            + " cannot be chained to output to a child data handler!");
    }

    /**
     * An SQLException stops the run with a JLoaderException; a nonzero procedure result only logs
     * and counts an error. Example: result 0 logs success, result 3 counts one error and loading
     * goes on.
     */
    private void runPostFileLoadProcedure(String procName) throws JLoaderException
    {
        if (_logger.isInfoEnabled())
            _logger.info("runPostLoadProcedure() named " + procName);

        SqlProcedureResult procedureResult = null;
        try
        {
            procedureResult = SqlProcedureUtil.executeProcedureWithResult(_connection, procName, _currentArchive
                .getArchiveName());
        }
        catch (SQLException e)
        {
            String errorMessage = "Exception while executing post file load procedure " + procName + " file "
                + _currentEntry.getEntryName();
            _logger.error(errorMessage, e);
            throw new JLoaderException(errorMessage, e);
        }
        // procedureResult is set here, since the catch above always throws.
        if (procedureResult.getResult() != 0)
        {
            String errorMessage = "Execution of post file load procedure failed " + procName;
            String result = "Result from procedure " + procedureResult;
            _logger.error("runPostLoadProcedure() " + errorMessage);
            _logger.error("runPostLoadProcedure() " + result);
            this.incrementTotalErrorCount();
        }
        else
        {
            if (_logger.isInfoEnabled())
                _logger.info("runPostLoadProcedure() successfully executed procedure " + procName);
        }
    }

    /**
     * This implementation has no outputs.
     */
    public List getOutputDataHandlers()
    {
        // A new empty list on each call, as this handler has no children.
        return new ArrayList();
    }

}
