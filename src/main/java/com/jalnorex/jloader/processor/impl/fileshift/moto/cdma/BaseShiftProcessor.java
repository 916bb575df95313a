package com.jalnorex.jloader.processor.impl.fileshift.moto.cdma;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.core.api.BaseStreamProcessor;

import java.io.FileInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Base for processors that copy a file while shifting its dates and prefixing identifiers. Field
 * numbers come from a properties file, and date settings come from CLI properties.
 */
public abstract class BaseShiftProcessor extends BaseStreamProcessor {
	private static final Logger _logger = Logger.getLogger(BaseShiftProcessor.class);
	
	public final static char PIPE_SEPARATOR = '|';
	public static final SimpleDateFormat FILE_DATE_FORMAT      = new SimpleDateFormat("yyyyMMddHHmm");
	public static final SimpleDateFormat ISO_DATE_FORMAT       = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	public static final SimpleDateFormat RECORD_DATE_FORMAT    = new SimpleDateFormat("MM/dd/yyyy");
	
	/**
	 * Field numbers count from 1, matching the subclasses' fieldCount. The default 0 matches no
	 * field, so that column is copied unchanged.
	 */
	protected int _recordField = 0;
	protected int _dateField = 0;
	protected int _startTimeField = 0;
	protected int _endTimeField = 0;
	protected Date _epoch;
	protected int _outputDateShift;
	protected Date _outputFixedDate;
	protected Date _outputDateBase;
	

	/**
	 * Reads the field numbers for this processor from the properties.
	 * @param properties
	 * @throws JLoaderException
	 */
	protected void getFieldAttributes(Properties properties) throws JLoaderException
	{
		String attributeBaseName = getAttributeBaseName();
		String value = null;
		// Keys are the subclass base name plus a suffix, e.g. "moto.cdma.CDLpm.date_field". A
		// missing or empty value keeps 0; a non-numeric value throws NumberFormatException.
		value = (String)properties.get(attributeBaseName + "record_field");
		if (value != null && value.length() > 0)
			_recordField = Integer.parseInt(value);

		value = (String)properties.get(attributeBaseName + "date_field");
		if (value != null && value.length() > 0)
			_dateField = Integer.parseInt(value);
		
		value = (String)properties.get(attributeBaseName + "start_time_field");
		if (value != null && value.length() > 0)
			_startTimeField = Integer.parseInt(value);

		value = (String)properties.get(attributeBaseName + "end_time_field");
		if (value != null && value.length() > 0)
			_endTimeField = Integer.parseInt(value);
		
		return;
	}

	/**
	 * Reads the CLI settings, then loads the file named by the properties_file attribute.
	 * @return the loaded properties, empty if no properties_file is set
	 * @throws JLoaderException if the file cannot be read or a CLI date does not parse
	 */
	protected Properties readProperties() throws JLoaderException
	{
		// Runs first so the CLI dates and shift are set even when no properties file is read.
		processCLI();
		
		Properties properties = new Properties();
		String propertiesFilename = processorConfiguration.getProperty("properties_file");
		
		if (propertiesFilename != null && propertiesFilename.length() > 0)
	    {
	    	// A failed read fails the entry, rather than leaving every field number 0.
	    	try (FileInputStream in = new FileInputStream(propertiesFilename)) {
				properties.load(in);
			} catch (IOException e) {
				String message = "Problem reading properties file '" + propertiesFilename + "' " + e.getMessage();
				_logger.warn(message);
				throw new JLoaderException(message, e);
			}
	    } else {
	    	_logger.warn("No properties_file attribute defined. Skipping read.");
	    }
		
		return properties;
	}

	protected void processCLI() throws JLoaderException
	{
		_epoch = getDateProperty("epoch");
		_outputDateShift = getIntProperty("output.date.shift");
		_outputDateBase = getDateProperty("output.date.base");
		_outputFixedDate = getDateProperty("output.fixed.date");
	}

	private int getIntProperty(String key)
	{
		String value = getCLIProperty(key);
		int ret = 0;
		if (value != null && value.length() > 0)
			ret = Integer.parseInt(value);
		return ret;
	}
	
	private Date getDateProperty(String key) throws JLoaderException
	{
		String value = getCLIProperty(key);
		Date theDate = null;
		if (value != null)
		{
			try {
				// A dash selects "yyyy-MM-dd HH:mm", otherwise "yyyyMMddHHmm", e.g. "2010-03-01
				// 12:00" versus "201003011200". An unparseable value is logged and fails the entry.
				if (value.indexOf('-') >= 0)
					theDate = ISO_DATE_FORMAT.parse(value);
				else 
					theDate = FILE_DATE_FORMAT.parse(value);
			} catch (ParseException pe) {
				_logger.error("Unrecognized date format: " + value 
						+ " for attribute " + key + ". "
						+ "Should use " + FILE_DATE_FORMAT.toPattern());
				throw new JLoaderException("Unrecognized date format: " + value + " for attribute " + key, pe);
			}
		}
		return theDate;
	}
	
	public abstract String getAttributeBaseName();

	public int complete() throws JLoaderException {
		if (_logger.isDebugEnabled())
			_logger.debug("complete processing of entry " + entryName);
		return 0;
	}
	
	Map _dateShiftCache = new HashMap();
	/**
	 * Shifts a date string relative to the epoch onto the output base date,
	 * caching each result per original value.
	 * @param originalTime
	 * @param formatter
	 * @return
	 */
	public String translateDateString(String originalTime, SimpleDateFormat formatter)
	{
		// The cache is keyed on the original string only, so a string seen once keeps its first
		// result even if a different formatter is passed later.
		String ret = (String)_dateShiftCache.get(originalTime);
		
		if (ret != null)
			return ret;
		
		// A fixed date overrides shifting for every input, including ones that would not parse.
		if (_outputFixedDate != null)
		{
			ret = formatter.format(_outputFixedDate);
			_dateShiftCache.put(originalTime, ret);
			return ret;
		}
		try {
			Date theDate = formatter.parse(originalTime);
			// Needs _epoch and _outputDateBase set. Dates before the epoch clamp to 0 and land on
			// the base date. For example, 2 days 3 hours after the epoch gives days=2 and diff=3
			// hours, so the result is base + 2 days + shift seconds + 3 hours.
			long diff = theDate.getTime() - _epoch.getTime();
			if (diff < 0)
				diff = 0;
			// 86,400,000 ms per day; the int product fits before widening.
			long days = diff / (1000 * 60 * 60 * 24);
			diff %= (1000 * 60 * 60 * 24);
			ret = formatter.format(new Date(_outputDateBase.getTime() 
					+ (days * 1000 * 60 * 60 * 24) 
					+ ((long) _outputDateShift * 1000)
					+ diff));
			_dateShiftCache.put(originalTime, ret);
		} catch (ParseException pe) {
			_logger.warn("Date format '" + formatter.toPattern() + "' does not match date: '" + originalTime + "'");
			// Bad dates are not cached, so each later occurrence is parsed and logged again.
			ret = "##BAD_DATE_FORMAT##";
		}
		return ret;
	}
	
	
	/**
	 * Will parse and return a Map for each matching group in the matchPattern. Group g
	 * is stored under names[g-1]; groups without a name (empty string or beyond the
	 * end of names) are skipped.
	 * @param matchPattern
	 * @param input
	 * @param names
	 * @return
	 */
	public static Map getAttributeMapFromPattern(String matchPattern, String input, String[] names)
	{
		Map ret = new HashMap();
		Pattern pattern = null;
		Matcher matcher = null;
		
		pattern = Pattern.compile(matchPattern);
		matcher = pattern.matcher(input);
		
		String name = null;
		String value = null;

		// The whole input must match; otherwise an empty map is returned. A null entry in names
		// throws NullPointerException.
		if (matcher.matches())
		{
			int groupCount = matcher.groupCount();
			for (int g = 1; g <= groupCount; g++)
			{
				if (names.length < g)
					break;
				name = names[g-1];
				value = matcher.group(g);
				// An empty name skips its group. An optional group that did not take part is
				// stored with a null value.
				if (name.length() > 0)
					ret.put(name, value);
			}
		}
		return ret;
	}

} // BaseShiftProcessor
