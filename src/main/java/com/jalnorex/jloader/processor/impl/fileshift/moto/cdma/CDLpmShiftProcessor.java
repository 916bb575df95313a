/*
 * Rewrites pipe-separated records, shifting dates and prefixing identifier fields, into a new
 * output file. prepare() must run first: via readProperties() it sets the inherited date-shift
 * state and loads the properties file, reads the field numbers (1-based positions within a record)
 * and the filename attributes and prefixes, then opens the output file. process() parses each line
 * with a CSVParser on '|' and rejoins the fields with '|'. If the first line starts with
 * FILETMSTAMP it is treated as a header with a fixed layout; in every other field the configured
 * date, OMC and CBSC positions are translated or prefixed. The stream is closed in a finally
 * block.
 */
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

public class CDLpmShiftProcessor extends BaseShiftProcessor {
	private static final Logger _logger = Logger.getLogger(CDLpmShiftProcessor.class);
	
	/**
	 * Field numbers count from 1; the default 0 never equals a field position, so an unset field
	 * is copied unchanged.
	 */
	private int _minutes = 0;
	private int _omcrField = 0;
	private int _cbscField = 0;
	
	/**
	 * Taken from the ne_name, omc_id, bsc_id and timestamp attributes and used only to build the
	 * output filename.
	 */
	private String _filenameNE;
	private String _filenameCBSC;
	private String _filenameOMC;
	private String _filenameTSTAMP;
	
	private String _cbscPrefix;
	private String _omcPrefix;
	private String _mscPrefix;

	private ProcessorOutputStream _outputStream;

	
	/** 
	 * prepare each field map, to extract field numbers from properties
	 */
	public void prepare(String archiveName, String entryName) throws JLoaderException {
		prepareLogging(archiveName, entryName);

		if (_logger.isDebugEnabled())
			_logger.debug("prepare() for " + archiveName + ":" + entryName);
		
		// Sets the epoch, shift, base and fixed dates before openOutputStream() shifts the
		// filename timestamp.
		Properties properties = readProperties();
		
		super.getFieldAttributes(properties);
		
		String attributeBaseName = getAttributeBaseName();
		
		String value = (String)properties.get(attributeBaseName + "minutes");
		if (value != null && value.length() > 0)
			_minutes = Integer.parseInt(value);
		
		if (_logger.isDebugEnabled())
			_logger.debug("Processing period: " + _minutes);
		
		value = (String)properties.get(attributeBaseName + "omcr_field");
		if (value != null && value.length() > 0)
			_omcrField = Integer.parseInt(value);
		
		value = (String)properties.get(attributeBaseName + "cbsc_field");
		if (value != null && value.length() > 0)
			_cbscField = Integer.parseInt(value);

		Map attributeMap = processorConfiguration.getAttributeMap();
		_filenameNE = (String)attributeMap.get("ne_name");
		_filenameOMC = (String)attributeMap.get("omc_id");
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

		openOutputStream(archiveName, entryName);
	}

	/**
	 * Looks up each field mapping, extracts the field specified in the field number
	 * property, and replaces it with the translated value
	 */
	public void process(Reader in) throws JLoaderException 
	{
		_logger.info("process() processing entry " + entryName);

		BufferedReader reader= new BufferedReader(in);
		PrintStream out;
		
		String recordString;
		String fieldValue;
		String value;
		
		int fieldCount;
		// Starts at 1 so that only the first line can be treated as the FILETMSTAMP header.
		int recordCount = 1;
		
		out = new PrintStream(_outputStream.getCurrentStream());
		
		try {
			// One parser is reused for every line; parse() returns an iterator over that line's
			// fields.
			CSVParser parser = new CSVParser(PIPE_SEPARATOR);
			while ((recordString = reader.readLine()) != null)
			{
				// process each record
				Iterator stringIterator = parser.parse(recordString);
				fieldCount = 1;

				while (stringIterator.hasNext()) 
				{
					// The separator is written before every field except the first, so the fields
					// are rejoined with single pipes.
					if (fieldCount > 1)
						out.print(PIPE_SEPARATOR);
					fieldValue = (String)stringIterator.next();
					
					// this is the pseudo-header record
					if (recordCount == 1 && fieldValue.equals("FILETMSTAMP"))
					{
						// translate timestamp value
						value = (String)stringIterator.next();
						out.print(fieldValue);
						// The second header field is a yyyyMMddHHmm timestamp shifted like the
						// filename timestamp.
						out.print(PIPE_SEPARATOR + translateDateString(value, BaseShiftProcessor.FILE_DATE_FORMAT));
						out.print(PIPE_SEPARATOR + (String)stringIterator.next());
						// The fourth header field gets the CBSC prefix and the eighth the MSC
						// prefix; the rest are copied as they are.
						out.print(PIPE_SEPARATOR + _cbscPrefix + (String)stringIterator.next());
						out.print(PIPE_SEPARATOR + (String)stringIterator.next());
						out.print(PIPE_SEPARATOR + (String)stringIterator.next());
						out.print(PIPE_SEPARATOR + (String)stringIterator.next());
						out.print(PIPE_SEPARATOR + _mscPrefix + (String)stringIterator.next());
						
						// After the increment below the count is 9, so any further header fields
						// are numbered from 9 and compared with the configured field numbers.
						fieldCount = 8;
					}
					else {
						// The tests run in this order, so if two field numbers are configured the
						// same, the date translation wins over the OMC prefix, which wins over the
						// CBSC prefix.
						if (fieldCount == _dateField)
						{
							// The date is parsed as MM/dd/yyyy. With the epoch at 2010-03-01
							// 00:00, the base at 2012-01-10 00:00 and no shift, "03/05/2010"
							// becomes "01/14/2012". A value that does not parse is written as
							// ##BAD_DATE_FORMAT##.
							fieldValue = translateDateString(fieldValue, BaseShiftProcessor.RECORD_DATE_FORMAT);
							out.print(fieldValue);
						} else if (fieldCount == _omcrField) {
							out.print(_omcPrefix + fieldValue);
						} else if (fieldCount == _cbscField) {
							out.print(_cbscPrefix + fieldValue);
						} else {
							out.print(fieldValue);
						}
					}
					
					fieldCount++;
				}
				
				// if header, then trail with newline, other wise trail with the pipe character
				if (recordCount == 1)
					out.println();
				else  
					out.println(PIPE_SEPARATOR);

				recordCount++;
				
			} // while records remain
			
		} catch (IOException ioe) {
			throw new JLoaderException("IOException while reading stream");
		} finally {
			// Closes the output on success or failure; close errors are only logged.
			closeOutputStream();
		}
		
		_logger.info("process() - file processed line count: ");

	}

	public String toString()
	{
		return "PMShiftProcessor - does nothing except read the file";
	}

	public String getAttributeBaseName()
	{
		return "moto.cdma.CDLpm.";
	}
	
	public void openOutputStream(String archiveName, String entryName) throws JLoaderException
	{
		String outputFilename;
		
		String outputDir = getCLIProperty("output.dir");

		if (_logger.isDebugEnabled())
		{
			_logger.debug("    filename-ne: " + _filenameNE);
			_logger.debug("   filename-omc: " + _filenameOMC);
			_logger.debug("  filename-cbsc: " + _filenameCBSC);
			_logger.debug("filename-tstamp: " + _filenameTSTAMP);
		}
		
		if (outputDir == null || outputDir.length() == 0)
			outputDir = ".";
		
		File outputDirectory = new File(outputDir);
		// A missing or non-directory path opens no output stream and fails the entry.
		if (! (outputDirectory.exists() && outputDirectory.isDirectory()) )
			throw new JLoaderException("bad output directory: " + outputDirectory.getPath());

		// For example, output.dir "out", empty prefixes, ne "N", omc "O", bsc "B" give
		// "out/N.O.B.<shifted yyyyMMddHHmm>.CDLpm.gz"; the NE name takes the MSC prefix.
		outputFilename = outputDirectory.getPath() + File.separator
				+ _mscPrefix + _filenameNE + "."
				+ _omcPrefix + _filenameOMC + "." 
				+ _cbscPrefix + _filenameCBSC + "." 
				+ translateDateString(_filenameTSTAMP, FILE_DATE_FORMAT) + "." 
				+ "CDLpm.gz";

		_logger.info("output-filename: " + outputFilename);
		// An existing file is never overwritten, so reprocessing an entry into the same directory
		// fails.
		if ((new File(outputFilename)).exists())
			throw new JLoaderException("output-file exists: " + outputFilename);

		_outputStream = new FileProcessorOutputStream(outputFilename);
	}
	
	public void closeOutputStream()
	{
		// The null check covers a prepare() that threw before the stream was assigned.
		if (_outputStream != null)
			try {
				_outputStream.close();
			} catch (JLoaderException jle) {
				_logger.warn(jle.getMessage());
			}
	}
}
