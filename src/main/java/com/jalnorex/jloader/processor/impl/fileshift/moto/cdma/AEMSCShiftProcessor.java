package com.jalnorex.jloader.processor.impl.fileshift.moto.cdma;

import com.jalnorex.common.util.CSVParser;
import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.core.api.ProcessorOutputStream;
import com.jalnorex.jloader.processor.impl.output.TarProcessorOutputStream;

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
 * Rewrites '|'-separated records, adding prefixes to the OMC and CBSC fields and reformatting the
 * date field, into an entry of a tar output stream.
 */
public class AEMSCShiftProcessor extends BaseShiftProcessor {

	private static final Logger _logger = Logger.getLogger(AEMSCShiftProcessor.class);

    /**
     * Field numbers count from 1, so a value of 0 never matches a field.
     */
    private int _minutes = 0;
    private int _omcrField = 0;
    private int _cbscField = 0;

    private String _cbscPrefix;
    private String _omcPrefix;
    private String _mscPrefix;
    
	public void prepare(String filename, String entry) throws JLoaderException {
		if (_logger.isDebugEnabled()) _logger.debug("prepare() for " + filename + ":" + entry);	
	
		// read the configuration properties and setup member variables
		Properties fileProps = readProperties();

		// super handles loading and allocating date fields
		super.getFieldAttributes(fileProps);

		// The attribute map comes from the last successful match in processorConfiguration, so
		// this entry must have been matched first.
		String recordType = (String) processorConfiguration.getAttributeMap().get("record_name");
		if (recordType == null || recordType.length() <= 0) {
			throw new JLoaderException("Attribute 'record_name' not found for entry: " + entry);
		}
		else {
			if (_logger.isDebugEnabled()) _logger.debug("Processing record_name: " + recordType);
		}

        // For record_name "REC" the keys read are "moto.cdma.AEMS.REC.minutes",
        // "...REC.omcr_field" and "...REC.cbsc_field".
        String fullName = getAttributeBaseName() + recordType + ".";
		String period = (String) fileProps.get(fullName + "minutes");
		if (period != null && period.length() > 0) {
            // A non-numeric value throws NumberFormatException out of prepare.
            _minutes = Integer.parseInt(period);
		}
		if (_logger.isDebugEnabled()) _logger.debug("Processing period: " + _minutes);

        // load the fields offsets for BSC and OMC names
		String propVal = (String) fileProps.get(fullName + "omcr_field");
		if (propVal != null && propVal.length() > 0) {
            _omcrField = Integer.parseInt(propVal);
		}
		propVal = (String) fileProps.get(fullName + "cbsc_field");
		if (propVal != null && propVal.length() > 0) {
            _cbscField = Integer.parseInt(propVal);
		}

        // load the prefix values for BSC, OMC, and MSC{switch}
        _cbscPrefix = getCLIProperty("cbsc.prefix");
        // A missing prefix becomes empty, so the concatenations below never insert the text
        // "null".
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

		// setup the output stream
        setupOutputStream(filename, entry);
	}

	public void process(Reader inputReader) throws JLoaderException {
		_logger.info("process() processing entry " + super.entryName);	

		BufferedReader reader = new BufferedReader(inputReader);
		// Writes into the current entry, which prepare opened.
		PrintStream outStream = new PrintStream(getProcessorOutputStream().getCurrentStream());

        try {
            CSVParser parser = new CSVParser('|');
            String line = null;
            String fieldValueStr = null;
            while ((line = reader.readLine()) != null) {
                int fieldNum = 1;
                // When one field number is configured for several roles, the checks run date, then
                // OMC, then CBSC, and only the first applies.
                for (Iterator fieldI = parser.parse(line); fieldI.hasNext(); fieldNum += 1) {
                    // print a field separator before every field but the first
                    if (fieldNum > 1) {
                        outStream.print('|');
                    }

                    fieldValueStr = (String) fieldI.next();
                    if (fieldNum == _dateField) {
                        outStream.print(translateDateString(fieldValueStr, RECORD_DATE_FORMAT));
                        continue;
                    }
                    if (fieldNum == _omcrField) {
                        outStream.print(_omcPrefix + fieldValueStr);
                        continue;
                    }
                    if (fieldNum == _cbscField) {
                        outStream.print(_cbscPrefix + fieldValueStr);
                        continue;
                    }
                    outStream.print(fieldValueStr);
                }
                // Every output record ends with '|': input "a|b" is written as "a|b|".
                outStream.println('|');
            }
        }
        catch (IOException e) {
            throw new JLoaderException("IOException while reading stream");
        }

		_logger.info("process() - file processed line count: ");
		return;
	}

	public String toString( ) {
		return "AEMSShiftProcessor - does nothing except read the file";
	}

	public String getAttributeBaseName() {
		return "moto.cdma.AEMS.";
	}

    private void setupOutputStream(String filename, String entry) throws JLoaderException {
		ProcessorOutputStream pos = getProcessorOutputStream();
		// The archive is created once and reused for later entries, so only the first file name
		// determines its name.
		if (pos == null) {
			// setup a new file using regex rules
			String outputFilename = getArchiveFilename(filename);
			pos = new TarProcessorOutputStream(outputFilename);
			setProcessorOutputStream(pos);
		}

		// use the entry attributes to update the new entry in the processor stream
		Map attributes = processorConfiguration.getAttributeMap();
		String recordType = (String) attributes.get("record_name");
		String omcr = (String) attributes.get("omc_id");
		String cbsc = (String) attributes.get("bsc_id");
		String recordDate = (String) attributes.get("timestamp");

        // A bsc_id of "00000" is kept without the prefix; any other value gets it, e.g. prefix "B"
        // and "00123" give "B00123".
        if (cbsc.equals("00000")) {
            cbsc = cbsc;
        }
        else {
            cbsc = _cbscPrefix + cbsc;
        }
		// The omc_id, bsc_id and timestamp attributes must be present; a missing bsc_id throws
		// here.
		pos.startNewEntry("aems" + recordType + "." + _omcPrefix + omcr + "." + cbsc + "." + translateDateString(recordDate, FILE_DATE_FORMAT));
    }

	/**
	 * Builds the output archive name in the output directory from the
	 * input file name (<NE>.<OMC>.<TIMESTAMP>.<TYPE>.tar):
	 *       <MSC prefix><NE>.<OMC prefix><OMC>.<DATE>.<TYPE>.tar.gz
	 * Fails if the output directory is unusable or the archive already exists.
	 */
	private String getArchiveFilename(String inputFilename) throws JLoaderException {
		String outputFile = "";

		// get the output directory (location - BASE_DIR)
		String baseDir = getCLIProperty("output.dir");

		// parse filename
		String filenamePattern = "(\\w+)\\.(\\d+)\\.(\\d{12})\\.(\\w+)\\.tar";
		String[] filenameBindNames = { "ne_name", "omc_id", "tstamp", "file_type" };

		// The bind names follow the group order of filenamePattern, matched against the name
		// without its directory.
		Map bindMap = getAttributeMapFromPattern(filenamePattern, new File(inputFilename).getName(), filenameBindNames);

        String fnNe   = (String) bindMap.get("ne_name");
        String fnOmcr = (String) bindMap.get("omc_id");
        String fnTime = (String) bindMap.get("tstamp");
        String fnType = (String) bindMap.get("file_type");

        if (_logger.isDebugEnabled()) {
            _logger.debug("    filename-ne: " + fnNe);
		    _logger.debug("  filename-cbsc: " + fnOmcr);
	        _logger.debug("filename-tstamp: " + fnTime);
	        _logger.debug("  filename-type: " + fnType);
        }

        // generate an output file
		if (baseDir == null || baseDir.length() == 0) {
			baseDir = ".";
		}
		File baseDirFile = new File(baseDir);
		if (!baseDirFile.exists() || !baseDirFile.isDirectory()) {
			throw new JLoaderException("bad output directory: " + baseDirFile.getPath());
		}

		outputFile =  baseDirFile.getPath() + File.separator
				+ _mscPrefix + fnNe + "." + _omcPrefix + fnOmcr + "." + translateDateString(fnTime, FILE_DATE_FORMAT)
				+ "." + fnType + ".tar.gz";
		_logger.info("output-filename: " + outputFile);

		// check to see if it already exists. give an error but don't
		// equate the existence with a transferred file
		File outputFileFile = new File(outputFile);
		// Refuses to overwrite an existing archive.
		if ((outputFileFile.exists())) {
			throw new JLoaderException("output-file exists: " + outputFile);
		}

		return outputFile;
	}
}
