/*
 * Reads an NECF shift-file entry line by line and tests each line for an external ID substring.
 * prepare must run before process: it sets up logging, loads field attributes from the processor
 * properties, requires a record_name attribute and may replace the default "ExternalID" pattern
 * with a per-record property. configure and complete only log, and complete returns 0. process
 * reads the stream to its end, but it writes no output and keeps no count.
 */
package com.jalnorex.jloader.processor.impl.fileshift.moto.cdma;

import com.jalnorex.jloader.common.JLoaderException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * CDMA NECF Shift-file processor.
 * 
 * Functions:
 * <ul>
 * <li> reads the shift file, checking each line for the external ID pattern
 * </ul>
 */
public class NECFShiftProcessor extends BaseShiftProcessor {
    
    private static Logger _logger = 
              Logger.getLogger(NECFShiftProcessor.class);
    
    /**
     * Field separator of the records
     */
    public static final char PIPE_SEPARATOR = '|';
    
    /**
     * External ID pattern (substring)
     */
    
    private String _externalIdPattern = "ExternalID";
    
    /**
     * default constructor
     */
    public NECFShiftProcessor() {
    }

    /**
     * @see com.jalnorex.jloader.processor.core.api.StreamProcessor#prepare(java.lang.String, java.lang.String)
     */
    public void prepare(String archiveName, String entryName) throws JLoaderException {

        prepareLogging(archiveName, entryName);
        
        _logger.debug("prepare() for "+entryName);

        // Loads the processor properties once, so the base class's field attributes and the
        // external ID lookup below read from the same set.
        Properties props = readProperties();
        super.getFieldAttributes(props);
        
        // record_name comes from the processor configuration's attribute map. Null or empty throws
        // and names the entry, so prepare fails before the pattern lookup.
        String recordType = (String)processorConfiguration.getAttributeMap().get("record_name");
        if (recordType == null || recordType.length() <= 0) {
            throw new JLoaderException("Attribute 'record_name' not found for entry: "+entryName);
        }
        
        if (_logger.isDebugEnabled()) {
            _logger.debug("Processing record_name: "+recordType);
        }
        
        // For example, record_name "CALL" gives the prefix "moto.cdma.NECF.CALL." and so the key
        // "moto.cdma.NECF.CALL.externalID".
        String recordPrefix = getAttributeBaseName()+recordType+".";
        
        String s = null;
        
        s = (String)props.get(recordPrefix+"externalID");
        // An absent or empty property keeps the current pattern, which starts as "ExternalID".
        if (s != null && s.length() > 0) {
            _externalIdPattern = s;
        }
    }

    /**
     * @see com.jalnorex.jloader.processor.core.api.StreamProcessor#configure(java.lang.String)
     */
    public void configure(String xmlString) {
        _logger.debug("configure() "+xmlString);
        // xml blob to configure
    }

    /**
     * @see com.jalnorex.jloader.processor.core.api.StreamProcessor#configure()
     */
    public void configure() {
        _logger.debug("configure()");
        // no-op
    }

    /**
     * @see com.jalnorex.jloader.processor.core.api.StreamProcessor#complete()
     */
    public int complete() throws JLoaderException {

        _logger.debug("complete processing of entry "+entryName);
        
        // no-op
        return 0;
    }

    /**
     * @see com.jalnorex.jloader.processor.core.api.StreamProcessor#process(java.io.Reader)
     */
    public void process(Reader reader) throws JLoaderException {

        _logger.info("process() processing entry "+entryName);

        // Wraps the reader so the stream can be read a whole line at a time; readLine returns null
        // at the end of the stream.
        BufferedReader br = new BufferedReader (reader);
        String s = null;

        try {
            while ((s = br.readLine()) != null) {
                
                // indexOf returns -1 when the pattern does not occur anywhere in the line, so such
                // a line goes straight to the next read.
                if (s.indexOf(_externalIdPattern) < 0) {
                    continue;
                }
                
            }
        } catch (IOException ex) {
            // Any read failure ends processing of the entry with a JLoaderException that carries
            // only this message.
            throw new JLoaderException ("IOException while reading stream");
        }
        
        _logger.info("process() - file processed line count: ");
        
    }
    
    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return "NECFShiftProcessor - does nothing except read the file";
    }

    /**
     * Attribute base name for this processor
     * 
     * @return attribute root name
     */
    public String getAttributeBaseName() {
        // The prefix for this processor's property keys; prepare adds the record type and
        // "externalID" to it.
        return "moto.cdma.NECF.";
    }
}
