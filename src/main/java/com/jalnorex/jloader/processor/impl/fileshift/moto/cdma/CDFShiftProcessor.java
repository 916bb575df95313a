/*
 * Copies a text entry line by line to a new output file, rewriting its ExternalID and OmcNumber
 * lines. prepare() must run first: through readProperties() it loads the CLI date-shift settings
 * and the properties file, then reads the two match patterns, the filename attributes and the
 * prefixes, and opens the output file, whose name is built from those values. process() then reads
 * the entry, writes each line through the stream opened in prepare() and closes that stream in a
 * finally block. Date shifting of the timestamp comes from the inherited translateDateString().
 */
package com.jalnorex.jloader.processor.impl.fileshift.moto.cdma;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.core.api.ProcessorOutputStream;
import com.jalnorex.jloader.processor.impl.output.FileProcessorOutputStream;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

public class CDFShiftProcessor extends BaseShiftProcessor {
	private static Logger _logger = Logger.getLogger(CDFShiftProcessor.class);
	
	public static final char PIPE_SEPARATOR = '|';
	
	/**
	 * Plain substrings searched for in each line; a non-empty "moto.cdma.CDF.externalID" or
	 * "moto.cdma.CDF.omcNumber" property replaces them. The OmcNumber pattern is also pasted into
	 * a regular expression in process(), so any regex characters in the configured value take
	 * effect there.
	 */
	private String _externalIdPattern = "ExternalID";
	private String _omcNumberPattern = "OmcNumber";
	
	/**
	 * Filled from the configuration attribute map in prepare(); a missing key leaves null, which
	 * string concatenation writes as "null" in the output filename and the ExternalID line.
	 */
	String _filenameMSC;
	String _filenameOMC;
	String _filenameCBSC;
	String _filenameTSTAMP;
	/**
	 * Each prefix defaults to "" when its CLI property is absent, so it can be concatenated
	 * without a null check.
	 */
	String _cbscPrefix;
	String _omcPrefix;
	String _mscPrefix;
	
	ProcessorOutputStream _outputStream;

	/** 
	 * Reads the patterns and filename attributes, then opens the output stream.
	 */
	public void prepare(String archiveName, String entryName) throws JLoaderException {
		prepareLogging(archiveName, entryName);

		_logger.debug("prepare() for " + entryName);
		
		// Calls processCLI() before the file is read, which sets the epoch, shift, base and fixed
		// dates that translateDateString() needs in openOutputStream().
		Properties properties = readProperties();
		
		super.getFieldAttributes(properties);
		
		String attributeBaseName = getAttributeBaseName();
		String externalIDPattern = (String)properties.get(attributeBaseName + "externalID");
		if (externalIDPattern != null && externalIDPattern.length() > 0)
			_externalIdPattern = externalIDPattern;
		String omcNumberPattern = (String)properties.get(attributeBaseName + "omcNumber");
		if (omcNumberPattern != null && omcNumberPattern.length() > 0)
			_omcNumberPattern = omcNumberPattern;
		
		Map attributeMap = processorConfiguration.getAttributeMap();
		
		_filenameMSC = (String)attributeMap.get("msc_name");
		_filenameOMC = (String)attributeMap.get("omc_label");
		_filenameCBSC = (String)attributeMap.get("bsc_id");
		_filenameTSTAMP = (String)attributeMap.get("timestamp");

		_cbscPrefix = getCLIProperty("cbsc.prefix");
		if (_cbscPrefix == null)
			_cbscPrefix = "";
		_omcPrefix = getCLIProperty("omc.prefix");
		if (_omcPrefix == null)
			_omcPrefix = "";
		_mscPrefix = getCLIProperty("msc.prefix");
		if (_mscPrefix == null)
			_mscPrefix = "";

		// Must come last: the output filename is built from the attributes and prefixes set above.
		openOutputStream(archiveName, entryName);
	}

	public void configure(String configuration) 
	{
		_logger.debug("configure() " + configuration);
		return;
	}
	
	public void configure() 
	{
		_logger.debug("configure()");
		return;
	}
	
	public int complete() throws JLoaderException {
		_logger.debug("complete processing of entry " + entryName);
		return 0;
	}
	
	/**
	 * Copies each line, rewriting the ExternalID and OmcNumber lines with the prefixed values
	 */
	public void process(Reader in) throws JLoaderException 
	{
		_logger.info("process() processing entry " + entryName);

		BufferedReader reader= new BufferedReader(in);
		PrintStream out;
		
		String line;
		String value;
		
		// Needs the stream opened in prepare(); prepare() fails when the output directory does not
		// exist.
		out = new PrintStream(_outputStream.getCurrentStream());
		
		try {
			// The ExternalID test runs first, so a line containing both substrings is written as
			// an ExternalID line.
			while ((line = reader.readLine()) != null)
			{
				// process each record
				if (line.indexOf(_externalIdPattern) >= 0)
				{
					// The whole input line is replaced and its own value dropped; with cbsc.prefix
					// "X" and bsc_id "12" the line becomes "ExternalID = X12,".
					out.println("ExternalID = " + _cbscPrefix + _filenameCBSC + ",");
				} else if (line.indexOf(_omcNumberPattern) >= 0) {
					// matches() must cover the whole line: the pattern, " = ", digits, then at
					// least one more character. "OmcNumber = 7," with omc.prefix "P" gives
					// "OmcNumber = P7,", while "OmcNumber = 7" or a line with leading spaces does
					// not match and gets the ##NOT_FOUND## marker.
					value = (String)getAttributeMapFromPattern(_omcNumberPattern + " = (\\d+).+", line, new String[] { "omcNumber" }).get("omcNumber");
					if (value != null)
						out.println("OmcNumber = " + _omcPrefix + value + ",");
					else 
						out.println("OmcNumber = ##NOT_FOUND##");
				} else {
					out.println(line);
				}
			} // while records remain
			
		} catch (IOException ioe) {
			throw new JLoaderException("IOException while reading stream");
		} finally {
			// Runs on success or failure, so the output is closed once per entry; close errors are
			// only logged by closeOutputStream().
			closeOutputStream();
		}
		
		_logger.info("process() - file processed line count: ");
	}

	public String toString()
	{
		return "NECFShiftProcessor - does nothing except read the file";
	}

	public String getAttributeBaseName()
	{
		return "moto.cdma.CDF.";
	}

	public void openOutputStream(String archiveName, String entryName) throws JLoaderException
	{
		String outputFilename;
		
		String outputDir = getCLIProperty("output.dir");
		_logger.debug("    filename-msc: " + _filenameMSC);
		_logger.debug("    filename-omc: " + _filenameOMC);
		_logger.debug("   filename-cbsc: " + _filenameCBSC);
		_logger.debug(" filename-tstamp: " + _filenameTSTAMP);
		
		if (outputDir == null || outputDir.length() == 0)
			outputDir = ".";
		
		File outputDirectory = new File(outputDir);
		// A missing or non-directory path opens no output stream and fails the entry.
		if (! (outputDirectory.exists() && outputDirectory.isDirectory()) )
			throw new JLoaderException("bad output directory: " + outputDirectory.getPath());

		// For example, output.dir "out", empty prefixes, msc "M", omc "O", bsc "B" give
		// "out/M.O.B.<shifted yyyyMMddHHmm>.CDF.gz"; a set output.fixed.date replaces the shifted
		// timestamp.
		outputFilename = outputDirectory.getPath() + File.separator
				+ _mscPrefix + _filenameMSC + "."
				+ _omcPrefix + _filenameOMC + "." 
				+ _cbscPrefix + _filenameCBSC + "." 
				+ translateDateString(_filenameTSTAMP, FILE_DATE_FORMAT) + "." 
				+ "CDF.gz";

		_logger.info("output-filename: " + outputFilename);
		// An existing file is never overwritten, so processing the same entry twice into one
		// directory fails the second time.
		if ((new File(outputFilename)).exists())
			throw new JLoaderException("output-file exists: " + outputFilename);

		_outputStream = new FileProcessorOutputStream(outputFilename);
	}
	
	public void closeOutputStream()
	{
		// The null check covers a prepare() that failed before the stream was assigned.
		if (_outputStream != null)
			try {
				_outputStream.close();
			} catch (JLoaderException jle) {
				_logger.warn(jle.getMessage());
			}
	}

}
