package com.jalnorex.jloader.processor.impl.fileshift.moto.cdma;

import com.jalnorex.common.util.CSVParser;
import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.core.api.ProcessorOutputStream;
import com.jalnorex.jloader.processor.impl.output.FileProcessorOutputStream;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * CDMA PM Shift-file processor.
 * 
 * Functions:
 * <ul>
 * <li> Read the file and transform to required filename, performing internal date conversions
 * <li> Write output filename in <code>output.dir</code> directory
 * </ul>
 * 
 * @see BaseShiftProcessor
 */
public class PMShiftProcessor extends BaseShiftProcessor {
    
    /**
     * Field offsets below are 1-based positions within a line. A value of 0 never matches a field,
     * because counting starts at 1.
     */
    private static final Logger _logger =
        Logger.getLogger(PMShiftProcessor.class);
    
    /**
     * Minutes per processing window
     */
    private int _minutes = 0;
            
    /**
     * Field offsets of the OMC-R and CBSC ids, which get prefixed
     */
    private int _omcrField = 0;
    private int _cbscField = 0;

    // the following fields from the entry name used to
    // provide current filename
    
    /**
     * Name of the network element
     */
    String _filenameNE;

    /**
     * BSC id
     */
    String _filenameCBSC;

    /**
     * Entry file timestamp
     */
    String _filenameTSTAMP;

    /**
     * Various prefixes (from the CLI properties)
     */
    String _cbscPrefix;
    String _omcPrefix;
    String _mscPrefix;

    /**
     * Output stream reference
     */
    ProcessorOutputStream _outputStream;
        
    /**
     * @see com.jalnorex.jloader.processor.core.api.StreamProcessor#prepare(java.lang.String, java.lang.String)
     */
    public void prepare(String archiveName, String entryName) throws JLoaderException {

        prepareLogging(archiveName, entryName);
        
        if (_logger.isDebugEnabled()) {
            _logger.debug("prepare() for "+archiveName+":"+entryName);
        }

        // processor properties
        Properties props = readProperties();
        // The field attributes are read from the same properties as the keys below.
        super.getFieldAttributes(props);
        
        String prefix = getAttributeBaseName();
        String s = null;
        
        s = (String)props.get(prefix+"minutes");
        if (s != null && s.length() > 0) {
            // A non-numeric value throws NumberFormatException out of prepare.
            _minutes = Integer.parseInt(s);
        }

        if (_logger.isDebugEnabled()) {
            _logger.debug("Processing period: "+_minutes);
        }
        
        s = (String)props.get(prefix+"omcr_field");
        if (s != null && s.length() > 0) {
            _omcrField = Integer.parseInt(s);
        }
        
        s = (String)props.get(prefix+"cbsc_field");
        if (s != null && s.length() > 0) {
            _cbscField = Integer.parseInt(s);
        }

        // filename-based attributes
        Map fileAttributeMap = processorConfiguration.getAttributeMap();
        
        _filenameNE = (String)fileAttributeMap.get("ne_name");
        _filenameCBSC = (String)fileAttributeMap.get("bsc_id");
        _filenameTSTAMP = (String)fileAttributeMap.get("timestamp");
        
        // prefixes from the CLI properties, empty when not set
        
        _cbscPrefix = getCLIProperty("cbsc.prefix");
        // Unset prefixes become "" so that concatenation never writes the text "null" into records
        // or filenames.
        if (_cbscPrefix == null) {
            _cbscPrefix = "";
        }
        
        _omcPrefix = getCLIProperty("omc.prefix");
        if (_omcPrefix == null) {
            _omcPrefix = "";
        }
        
        _mscPrefix = getCLIProperty("msc.prefix");
        if (_mscPrefix == null) {
            _mscPrefix = "";
        }

        // This must come after the filename attributes and prefixes are set, since the output
        // filename is built from them.
        openOutputStream(archiveName, entryName);
        
    }

    /**
     * Process this entry; this is independent reading of the input stream.
     * 
     * @see com.jalnorex.jloader.processor.core.api.StreamProcessor#process(java.io.Reader)
     */
    public void process(Reader reader) throws JLoaderException {

        _logger.info("process() processing entry "+entryName);

        int lineCount = 0;

        BufferedReader br = new BufferedReader (reader);
        String s = null;
        
        // Each prepare opens one output file, and process closes it in its finally block, so a
        // processor instance writes one file per prepare.
        PrintStream ps = new PrintStream (_outputStream.getCurrentStream());

        try {
            // fields here are pipe separated
            CSVParser parser = new CSVParser('|');
            Iterator it;

            String addPrefix = null;
            
            while ((s = br.readLine()) != null) {

                lineCount++;
                
                // The same parser is reused for every line, and each call returns a fresh
                // iterator.
                it = parser.parse(s);
                
                int fieldCount = 0;

                while (it.hasNext()) {
                    
                    // A separator goes before every field except the first, so fields are rejoined
                    // with '|'.
                    if (++fieldCount > 1) {
                        ps.print('|');
                    }
                    
                    addPrefix = null;
                    
                    s = (String)it.next();
                    
                    // The header line must hold seven more fields after FILETMSTAMP; otherwise
                    // next() throws NoSuchElementException.
                    if (lineCount == 1 && s.equals("FILETMSTAMP")) {
                        // cdma-pm style - need to convert date
                        ps.print(s);
                        ps.print('|' + translateDateString(
                            (String)it.next(), FILE_DATE_FORMAT)
                        );
                        
                        ps.print('|' + (String)it.next());

                        ps.print('|' + _cbscPrefix +(String)it.next());
                        
                        // the next three fields are copied unchanged
                        ps.print('|' + (String)it.next());
                        ps.print('|' + (String)it.next());
                        ps.print('|' + (String)it.next());
                        
                        ps.print('|' + _mscPrefix +(String)it.next());
                        
                        // The count is set to the eight fields consumed here. Later header fields
                        // therefore get separators and only match configured offsets above 8.
                        fieldCount = 8;
                        continue;
                    } else if (fieldCount == _dateField) {
                        // the record date needs to be translated
                        ps.print(translateDateString(s, RECORD_DATE_FORMAT));
                        
                        continue;
                    } else if (fieldCount == _omcrField) {
                        addPrefix = _omcPrefix;
                    } else if (fieldCount == _cbscField) {
                        addPrefix = _cbscPrefix;
                    }
                    
                    if (addPrefix != null) {
                        ps.print(addPrefix + s);
                    } else {
                        ps.print(s);
                    }
                }
                
                // The header line ends without a separator, while data lines end with a trailing
                // '|'.
                if (lineCount == 1) {
                    ps.println();
                } else {
                    // records after the first end with a separator
                    ps.println('|');
                }
            }
        } catch (IOException ex) {
            throw new JLoaderException ("IOException while reading stream");
        } finally {
            // The output is closed even when reading fails, so a partial file may remain on disk.
            closeOutputStream();
        }
        
        _logger.info("process() - file processed line count: ");
        
    }
    
    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return "PMShiftProcessor - does nothing except read the file";
    }

    /**
     * Attribute base name for this processor
     * 
     * @return attribute root name
     */
    public String getAttributeBaseName() {
        return "moto.cdma.PM.";
    }
    
    /**
     * Open the output stream for this processor. The method uses the <code>output.dir</code> cli 
     * property along with the past-in filename-attributes to determine the output-filename.
     * 
     * @param archiveName
     * @param entryName
     * @throws JLoaderException
     */
    public void openOutputStream(String archiveName, String entryName) throws JLoaderException {
        
        // filename not used
        String outputDir = getCLIProperty("output.dir");
        
        /*
         * Construct filename as
         * 
         *   <mscPrefix><filename-ne>.<cbscPrefix><bsc-id>.<converted-timestamp>.PM.gz
         */
        String filenameNE = _filenameNE; // value passed
        String filenameCBSC = _filenameCBSC; // value passed
        String filenameTimestamp = _filenameTSTAMP; // value passed
        
        _logger.debug("    filename-ne: "+filenameNE);
        _logger.debug("  filename-cbsc: "+filenameCBSC);
        _logger.debug("filename-tstamp: "+filenameTimestamp);

        // When output.dir is unset or empty, the current working directory is used.
        if (outputDir == null || outputDir.length() == 0) {
            outputDir = ".";
        }
        
        File dir = new File (outputDir);
        // In this case no output stream is opened and the entry fails.
        if (!dir.exists() || !dir.isDirectory()) {
            throw new JLoaderException ("bad output directory: "+dir.getPath());
        }
        
        // With msc prefix "M", NE "ne1", cbsc prefix "C" and bsc_id "5", the name becomes
        // <dir>/Mne1.C5.<converted-timestamp>.PM.gz.
        String convertedTimestamp = translateDateString(filenameTimestamp, BaseShiftProcessor.FILE_DATE_FORMAT);

        // filename
        String s = dir.getPath()+File.separator+_mscPrefix+filenameNE+"."+
            _cbscPrefix+filenameCBSC+"."+convertedTimestamp+".PM.gz";

        _logger.info("output-filename: "+s);

        File f = new File (s);
        // An existing file is never overwritten, so processing the same NE, BSC and timestamp a
        // second time fails.
        if (f.exists()) {
            throw new JLoaderException ("output-file exists: "+s);
        }

        _outputStream = new FileProcessorOutputStream(s);
        
    }

    /**
     * Close all output streams
     */
    public void closeOutputStream() {
        
        if (_outputStream != null) {
            try {
                // Close failures are only logged, so they do not replace an exception already
                // leaving process.
                _outputStream.close();
            } catch (JLoaderException ex) {
                _logger.warn(ex.getMessage());
            }
        }
    }
}
