/*
 * Drives the loading of one XML archive entry at a time. prepare builds the data handler chain on
 * the first entry of an archive and announces the archive and entry to it. process feeds the
 * entry's character stream to an XMLController that is given this processor, endCurrentEntry
 * closes the entry, and complete ends the archive and records the load. The data handler field is
 * the shared state that marks an open archive; complete clears it so the next prepare sets up a
 * fresh chain. Each public step starts and pauses the total stopwatch, so only time spent inside
 * these calls is counted.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor;

import com.jalnorex.common.util.NoCloseBufferedReader;
import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.common.timer.Stopwatch;
import com.jalnorex.jloader.processor.core.datahandler.DataHandlerStreamProcessor;
import com.jalnorex.jloader.processor.impl.pdo.model.PDOConfiguration;
import com.jalnorex.jloader.processor.impl.pdo.xml.PDOProcessorConfigDOM;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IArchive;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IArchiveEntry;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.parser.XMLController;

import java.io.IOException;
import java.io.Reader;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

public class XML3GPPStreamProcessor extends DataHandlerStreamProcessor {

    /**
     * Null until a configure method runs; prepare replaces it with an empty PDOConfiguration
     * whenever configType is still DB_CONFIG.
     */
    protected PDOConfiguration config = null;

    private static int XML_CONFIG = 1;
    private static int DB_CONFIG = 2;
    /**
     * Both configure overloads switch this to XML_CONFIG, which stops prepare from overwriting
     * config.
     */
    private int configType = DB_CONFIG;
    private String _archiveName;
    private static Logger logger = Logger.getLogger(XML3GPPStreamProcessor.class);

    protected Stopwatch totalSW;
    protected Stopwatch processSW;
    protected Stopwatch batchInsertSW;
    protected Stopwatch postLoadSW;
    protected Stopwatch fileLoadSW;

    /**
     * Configures this processor from a DOM associated with the config.xml file.
     * @param configXml
     */
    protected void configure(String configXml) throws JLoaderException {
        this.config = new PDOProcessorConfigDOM(configXml).getPDOConfiguration();
        configType = XML_CONFIG;
    }

    /**
     * Configures this processor from a configuration supplied as a JAVA object.
     * It bypasses parsing and validating an external XML file.
     * @param config
     */
    protected void configure(PDOConfiguration config) {
        this.config = config;
        configType = XML_CONFIG;
    }

    public void prepare(String archiveName, String entryName) throws JLoaderException {
        this._archiveName = archiveName;
        this.entryName = entryName;
        // New stopwatches are built on every prepare, so complete logs only those created for the
        // most recent entry.
        createStopwatches();
        totalSW.start();
        if (configType == DB_CONFIG) { // configuration is collected from the db
            this.config = new PDOConfiguration();

        }

        // the data handler is set up once per archive
        if (_dataHandler == null) {
            // The archive creation below uses _modelFactory and _dataHandler, so these configure
            // calls must leave both set before it runs.
            configureCounterGroupDictionary(archiveName);
            configureDataModelFactory();
            configureDataHandler();
            configureElementManager();
            configureDNMapper();
            configureTimeZoneOffset();
            configureElementList();
            configureFileDecode();
            IArchive archive = _modelFactory.createArchive(archiveName);
            _dataHandler.startArchive(archive);

        }
        IArchiveEntry entry = _modelFactory.createEntry(entryName);
        // Attributes are added before startEntry so the handler already sees them when the entry
        // begins.
        setEntryAttributes(entry);

        _dataHandler.startEntry(entry);
        totalSW.pause();
    }

    private void setEntryAttributes(IArchiveEntry entry) {
        // Keys and values are cast to String, so any other type in the map raises
        // ClassCastException; from_tz and to_tz also go to the time zone offset, after
        // replaceDirectorySeparator, but only when an offset is configured.
        Iterator attributes = processorConfiguration.getAttributeMap().entrySet().iterator();
        while (attributes.hasNext()) {
            Map.Entry attribute = (Map.Entry)attributes.next();
            String key = (String)attribute.getKey();
            String val = (String)attribute.getValue();
            entry.addAttribute(key,val);
            if (this._timeZoneOffset != null) {
                if (key.equals("from_tz")) {
                    this._timeZoneOffset.setFromTZ(replaceDirectorySeparator(val));
                }
                else if (key.equals("to_tz")) {
                    this._timeZoneOffset.setToTZ(replaceDirectorySeparator(val));
                }
            }
        }
    }

    public void process(Reader reader) throws JLoaderException {
        totalSW.start();
        logger.info(new StringBuffer("process()")
            .append(" entry ").append(this.entryName).toString());
        try {
            NoCloseBufferedReader nbReader = new NoCloseBufferedReader(reader);
            // The controller is handed this processor and parses the wrapped reader; its failures
            // arrive as IOException or SAXException.
            XMLController controller = new XMLController(this);
            controller.parse(nbReader);
        }
        catch (java.io.IOException ioe) {
            // Both failure kinds are rethrown as JLoaderException carrying the original cause, so
            // callers deal with one exception type.
            logger.error("PDOProcessor.process() ioException while reading input stream ",ioe);
            throw new JLoaderException("PDOProcessor.process() ioException while reading file input stream ", ioe);
        }
        catch (SAXException e) {
            logger.error("XML (SAX) error: " + e.getMessage());
            e.printStackTrace();
            // The SAX exception's own cause, when present, is printed too, in addition to the SAX
            // trace.
            Throwable x = e.getCause();
            if (x != null)
                x.printStackTrace();
            throw new JLoaderException("XML parser error " + e.getMessage(), e);
        }
        totalSW.pause();
    }

    public int complete() throws JLoaderException {
        try {
            // The DN rewriter is closed first so its error count is final before being added to
            // the total returned below.
            if (_dnRewriter != null) {
                _dnRewriter.close();
                incrementTotalErrorCount(_dnRewriter.getErrorCount());
            }
            _dataHandler.endArchive();
            logger.info("finalizing - calling post procs for tables with data");
            _dataHandler.complete();
            // Clearing the handler makes the next prepare build a new chain and start a new
            // archive.
            _dataHandler = null;
        }
        finally {
            // Runs even when ending the archive throws, so a load event with the current error
            // count is still registered; the log name is the archive name plus .log.
            registerFileLoadEvent(_archiveName, _archiveName + ".log", getFileDN(), getFileType(), getFileTstamp(), getTotalErrorCount());
        }
        logStopwatches();
        if (_timers != null)
            logger.info(_timers.toString());
        return getTotalErrorCount();
    }

    public String toString() {
        return "PDOProcessor: " + processorConfiguration.getName();
    }

    private void createStopwatches() {
        totalSW = new Stopwatch("TOTAL " + baseEntryName);
        processSW = new Stopwatch("PROCESS_LINE " + baseEntryName);
        batchInsertSW = new Stopwatch("BATCHED_INSERT " + baseEntryName);
        postLoadSW = new Stopwatch("AE_POSTLOAD_PROCEDURE " + baseEntryName);
        fileLoadSW = new Stopwatch("AE_POSTFILELOAD_PROCEDURE " + baseEntryName);
    }

    private void logStopwatches() {
        // Nothing is logged when the total stopwatch has no samples.
        if (totalSW.getSamples() > 0 ) {
            totalSW.log(logger);
            processSW.log(logger);
            batchInsertSW.log(logger);
            postLoadSW.log(logger);
            fileLoadSW.log(logger);
        }
    }

    public boolean reusable() {
        return true;
    }

    public int endCurrentEntry() throws JLoaderException {
        totalSW.start();
        logger.info("Completing processing of entry " + this.entryName);
        // Returns 0 whatever happened in the entry; the error total is returned only by complete.
        _dataHandler.endEntry();
        totalSW.pause();
        return 0;
    }




}
