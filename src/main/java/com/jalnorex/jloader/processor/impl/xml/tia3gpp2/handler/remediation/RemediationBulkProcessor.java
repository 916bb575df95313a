/*
 * Turns cumulative counter readings for one network element into per-interval differences, using
 * remediation files that hold the readings of neighbouring intervals. process first merges the
 * incoming rows by counter group name and takes the interval timestamp, granularity period and
 * element name from them. It then locks and reads the files of the previous, current and next
 * intervals, rewriting the current one with the merged rows. remediate subtracts earlier values
 * from current ones per accumulator counter and, when the next interval's file already exists,
 * also recomputes that interval against this one. configure must run before process, and per-call
 * state lives in fields, so calls must not overlap.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.handler.remediation;

import com.jalnorex.jloader.common.JLoaderConfigException;
import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.common.util.LockedFile;
import com.jalnorex.jloader.processor.core.model.DataHandlerConfiguration;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.handler.remediation.persistence.file.FileCounterGroupIO;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IBulkProcessor;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroupData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroupDictionary;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroupIO;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterInfo;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IElement;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.AttributeValuesMap;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.CounterDataPacket;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.CounterGroup;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.CounterGroupData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.sql.CounterGroupMapping;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class RemediationBulkProcessor implements IBulkProcessor {
	
	static Logger _logger = Logger.getLogger(RemediationBulkProcessor.class);
	
	// Configuration
	private ICounterGroupDictionary _counterGroupDictionary;
	/**
	 * Directory holding the remToDate_*.prd data files and the dot-prefixed .lck lock files;
	 * configure rejects it unless it exists, is a directory and is writable.
	 */
	private String _remediationDataDirName;
	/**
	 * When true, a current row with no matching earlier row is flagged and counted once in
	 * _clobberCount; its accumulator values are nulled either way.
	 */
	private boolean _clobberUnmatchedRows = true;
	/**
	 * Counts rows flagged in computeDiffs; process logs it but never resets it, so the logged
	 * figure adds up over every call on this instance.
	 */
	private int     _clobberCount = 0;
	
	// Gap-fill adjustment will ignore intervals where the reset-test
	// counters have a _count_ of decrements larger than _minResetCounters
	// OR a _percentage_ of decrements larger than _minPercResetCounters
	int _minResetCounters     = 2;
	/**
	 * A value of zero or below turns the percentage test off, since processGap only applies it
	 * when above zero. The percentage is decrements per row, not per counter, so it can exceed
	 * 100.
	 */
	int _minPercResetCounters = -1;

	// Optional limit on wrapped-around diffs, as a fraction of the wrap range
	Double _wraparoundTolerance = null;
	
	// Cache of collated group data
	private Map _collatedGroupDataMap = new HashMap();
	/**
	 * Holds the previous interval's rows keyed by counter group name, as _collatedGroupDataMap
	 * does for current rows; it stays null when that file is missing, which turns off reset
	 * detection and makes computeDiffs null every accumulator.
	 */
	private Map _prevCollatedGroupDataMap;

	// Cache of index info
	private Map _indexTableCache = new HashMap();
	/**
	 * Index tables are cached per counter group object for the instance's lifetime. The two caches
	 * are kept apart because reset tables cover only reset-test accumulators, so they differ in
	 * length and order from those in _indexTableCache.
	 */
	private Map _resetIndexTableCache = new HashMap();
	/**
	 * Groups from the caller's list that have at least one accumulator counter; processGap
	 * iterates this list rather than its own groups argument.
	 */
	private List _counterGroupsNeedingRemediation;

	/**
	 * Interval timestamp parsed from the first row carrying a TSTAMP attribute; all three file
	 * names and the prev/next timestamps derive from it.
	 */
	private Date _tstamp;
	private String _tstampString;
	private String _elementName;
	private Date _prevTstamp;
	private Date _nextTstamp;
	/**
	 * Name of the row attribute whose value names the element; that value becomes part of every
	 * file name.
	 */
	private String _elementNameAttrName;
	
	/**
	 * Current-interval file, set by readCurr and rewritten by writeCurr.
	 */
	File _currFile;

	/**
	 * Raw rows read from the previous interval's file, before collation by group name.
	 */
	Map _prevCounterGroupDataMap;
	/**
	 * The caller's data map; its rows are changed in place by the diff calculation and returned
	 * inside a packet.
	 */
	Map _currCounterGroupDataMap;
	/**
	 * Rows from the next interval's file; non-null only when that file exists, which is what makes
	 * remediate recompute the next interval.
	 */
	Map _nextCounterGroupDataMap;

	String _granularityPeriodAttrName = "granularityPeriod";
	/**
	 * Interval length in seconds, taken from the first row with the period attribute; zero means
	 * not yet found.
	 */
	int _granularityPeriod = 0;

	public String getName() {
		return "Remediation Bulk Processor";
	}

	
	public String getDescription() {
		return new StringBuffer()
			.append("remediation-data-dir=").append(_remediationDataDirName)
			.toString();
	}

	/**
	 * Reads and checks settings: remediation-data-dir and element-name-attr-name are required and
	 * throw a config exception when missing, while the others keep their defaults when empty.
	 * Numeric properties that do not parse throw NumberFormatException.
	 */
	public void configure(DataHandlerConfiguration config) throws JLoaderException {
		_remediationDataDirName = config.getProperty("remediation-data-dir");
		if (_remediationDataDirName == null || _remediationDataDirName.length() == 0) {
			throw new JLoaderConfigException("No remediation-data-dir is specified!");
		}
		File f = new File(_remediationDataDirName);
		if (!f.exists() || !f.isDirectory() || !f.canWrite()) {
			throw new JLoaderConfigException(new StringBuffer()
			.append("Cannot access remediation data directory: ").append(_remediationDataDirName).toString());
		}
		
		String propVal = config.getProperty("granularity-period-attr-name");
		if (propVal != null && propVal.length() > 0) {
			_granularityPeriodAttrName = propVal;
		}
		_logger.info(new StringBuffer()
				.append("Using Granularity Period Attribute: ")
				.append(_granularityPeriodAttrName)
				.toString());
		_elementNameAttrName = config.getProperty("element-name-attr-name");
		if (_elementNameAttrName == null || _elementNameAttrName.length() == 0) {
			throw new JLoaderConfigException("No value for element-name-attr-name is defined!");
		}

		propVal = config.getProperty("min-reset-counters");
		if (propVal != null && propVal.length() > 0) {
			_minResetCounters = Integer.parseInt(propVal);
		}

		propVal = config.getProperty("min-perc-reset-counters");
		if (propVal != null && propVal.length() > 0) {
			_minPercResetCounters = Integer.parseInt(propVal);
		}

		propVal = config.getProperty("wraparound-tolerance");
		if (propVal != null && propVal.length() > 0) {
			_wraparoundTolerance = new Double(propVal);
		}
		
		propVal = config.getProperty("clobber-unmatched-rows");
		if (propVal != null && propVal.length() > 0) {
			// Only the first character is checked: any value starting with n or N turns clobbering
			// off, and anything else, including yes or 0, leaves it on.
			_clobberUnmatchedRows = "n".equalsIgnoreCase(propVal.substring(0,1)) ? false : true;
		}
	}

	/**
	 * Runs one interval: collate, derive neighbours, lock and read the three files, then
	 * remediate. The order matters, since reading the prev and next files uses the collated
	 * current map, and the tstamp and element checks rely on collation having scanned every row.
	 */
	public List process(ICounterGroupDictionary counterGroupDictionary, Map data, List groups) throws JLoaderException {
		long start = System.currentTimeMillis();
		
		_counterGroupDictionary = counterGroupDictionary;
		
		// Each call starts over: the rows, period, tstamp, element and neighbour maps of an
		// earlier call are not used for this one.
		_collatedGroupDataMap.clear();
		_granularityPeriod = 0;
		_tstamp = null;
		_elementName = null;
		_prevCollatedGroupDataMap = null;
		_nextCounterGroupDataMap = null;

		// Collate counter groups by name
		collateGroupDataMap(_collatedGroupDataMap, data);
		
		// Hold on to data
		_currCounterGroupDataMap = data;
		
		// Filter counter groups by those that accumulate >0 metrics
		_counterGroupsNeedingRemediation = getCounterGroupsNeedingRemediation(groups);

		// Collation leaves _tstamp null when no row has a TSTAMP attribute, and the files cannot
		// be named without it.
		if (_tstamp == null) {
			throw new JLoaderException("No tstamp attribute found in data!");
		}
		if (_elementName == null || _elementName.length() ==0) {
			throw new JLoaderException("No element name found in data!");
		}

		// Build and set tstamp for prev, next
		_prevTstamp = new Date(_tstamp.getTime() - (_granularityPeriod * 1000));
		// Neighbour timestamps lie one granularity period either side; with a period of 900
		// seconds, prev is 900000 ms before _tstamp and next 900000 ms after it.
		_nextTstamp = new Date(_tstamp.getTime() + (_granularityPeriod * 1000));
		
		long time = System.currentTimeMillis();
		
		// Lock prev, curr, next
		LockedFile prevLock = null;
		LockedFile currLock = null;
		LockedFile nextLock = null;
		// The prev and next locks are requested with the shareable flag set and the curr lock
		// without it; only the current file is written. All three are held until the reads and the
		// rewrite of curr finish.
		try {
			prevLock = getLock(_prevTstamp, _elementName, true);
			time = logTimeInfo("Locking (prev) took: ", time);

			currLock = getLock(_tstamp, _elementName, false);
			time = logTimeInfo("Locking (curr) took: ", time);

			nextLock = getLock(_nextTstamp, _elementName, true);
			time = logTimeInfo("Locking (next) took: ", time);

			// Read remToDate data files
			readPrev();
			// readCurr also writes the merged current file, so that write happens while the locks
			// are still held.
			readCurr();
			readNext();
			
		} catch (IOException e) {
			// Only the lock calls throw IOException here; the read methods wrap their own I/O
			// failures in JLoaderException, which passes through unchanged after the finally
			// releases the locks.
			throw new JLoaderException(new StringBuffer().append("IO Exception: ").append(e.getMessage()).toString());
		} finally {			
			// Release locks
			if (prevLock != null) {
				prevLock.releaseLock();
			}
			if (currLock != null) {
				currLock.releaseLock();
			}
			if (nextLock != null) {
				nextLock.releaseLock();
			}
		}

		// Remediation runs after the locks are released and works only on the in-memory maps.
		List pdus = remediate(groups);

		_logger.info(new StringBuffer().append("Clobbered unmatched row count: ").append(_clobberCount).toString());
		logTimeInfo("Completed remediation processing in ", start);

		return pdus;
	}

	/**
	 * Merges the rows of every group in data into one CounterGroupData per counter group name, so
	 * rows from several groups with the same name can be looked up by key together. Period,
	 * timestamp and element name are only filled while still unset, so when readPrev calls this on
	 * earlier data the values from the current data are kept.
	 */
	private void collateGroupDataMap(Map collated, Map data) throws JLoaderException {
		Iterator iter = data.values().iterator();
		while (iter.hasNext()) {
			ICounterGroupData cgd = (ICounterGroupData) iter.next();
			ICounterGroupData cgd2 = (ICounterGroupData) collated.get(cgd.getCounterGroup().getCounterGroupName());
			if (cgd2 == null) {
				// The merged holder gets a CounterGroup built with null; later code reads each
				// row's own counter group for index lookup and element fix-up, not this one.
				cgd2 = new CounterGroupData(new CounterGroup(null));
				collated.put(cgd.getCounterGroup().getCounterGroupName(), cgd2);
			}
			
			Iterator iterator = cgd.getCounterDataIterator();
			while (iterator.hasNext()) {
				ICounterData item = (ICounterData) iterator.next();
				cgd2.putCounterData(item.getKey(), item);
				
				if (_granularityPeriod == 0) {
					String periodVal = item.getAttribute(_granularityPeriodAttrName);
					if (periodVal != null && periodVal.length() > 0) {
						// A non-numeric period value throws NumberFormatException here rather than
						// falling through to the zero check below.
						_granularityPeriod = Integer.parseInt(periodVal);
					}
				}
				
				if (_tstamp == null) {
					_tstampString = item.getAttribute("TSTAMP");
					if (_tstampString != null) {
						_tstamp = CounterGroup.toDate(_tstampString);
					}
				}
				
				if (_elementName == null) {
					_elementName = item.getAttribute(_elementNameAttrName);
				}
			}
		}
		
		// Reached after every row has been seen; if none carried a non-empty period, zero remains
		// and this throws. On the readPrev call the period is already set, so this cannot fire
		// there.
		if (_granularityPeriod == 0) {
			throw new JLoaderException(new StringBuffer()
				.append("Granularity period attribute not defined: ")
				.append(_granularityPeriodAttrName).toString());
		}
	}

	/**
	 * Data file path of the form dir/remToDate_<yyyyMMdd_HHmmss>_<element>.prd, with the timestamp
	 * formatted by getDateString.
	 */
	private String getFilename(Date tstamp, String elementName) {
		return new StringBuffer()
			.append(_remediationDataDirName)
			.append(File.separator)
			.append("remToDate_")
			.append(getDateString(tstamp))
			.append("_")
			.append(elementName)
			.append(".prd").
			toString();
	}

	/**
	 * The lock name has no directory and a leading dot; getLock passes the directory separately to
	 * LockedFile.
	 */
	private String getLockFilename(Date tstamp, String elementName) {
		return new StringBuffer()
			.append(".remToDate_")
			.append(getDateString(tstamp))
			.append("_")
			.append(elementName)
			.append(".lck").
			toString();
	}

	private String getDateString(Date aDate) {
		// Formats in the JVM default time zone, so the file names for a given timestamp depend on
		// that setting.
		SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd_HHmmss");
		return fmt.format(aDate);
	}

	/**
	 * Loads the previous interval's file if it exists, then collates it by group name into
	 * _prevCollatedGroupDataMap for matching against current rows by key.
	 */
	private void readPrev() throws JLoaderException {
		String filename = getFilename(_prevTstamp, _elementName);
		_logger.info(new StringBuffer().append("readPrev: Reading remediation data file: ").append(filename).toString());

	    BufferedReader in = null;
		try {
			File f = new File(filename);
			if (!f.exists()) {
				_logger.info(new StringBuffer().append("readPrev: Skipping (file does not yet exist): ").append(filename).toString());
				// A missing file is not an error here; the first interval for an element has no
				// predecessor.
				return;
			}

			long time = System.currentTimeMillis();

			in = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
			// A fresh map is built on each read; when the file is missing, _prevCollatedGroupDataMap
			// stays null as process left it.
			_prevCounterGroupDataMap = new HashMap();
			FileCounterGroupIO io = new FileCounterGroupIO(null, _prevCounterGroupDataMap, _tstamp, _collatedGroupDataMap);
			io.read(in);
			
			_prevCollatedGroupDataMap = new HashMap();
			collateGroupDataMap(_prevCollatedGroupDataMap, _prevCounterGroupDataMap);

			_logger.info(new StringBuffer()
			.append("Reading remToDate(prev) took: ")
			.append(System.currentTimeMillis() - time).append("ms")
			.toString());

		} catch (IOException e) {
			throw new JLoaderException(new StringBuffer()
			.append("IO Error reading: ").append(filename)
			.append(", reason=").append(e.getMessage())
			.toString());
		} finally {
			try {
				if (in != null) in.close();
			} catch (IOException e) {}
		}
	}

	/**
	 * Merges the current file's stored rows with the incoming rows in a copy of the data map and
	 * writes the result back, creating an empty file first when none exists. Using a copy keeps
	 * whatever the reader adds out of the caller's map.
	 */
	private void readCurr() throws JLoaderException {
		String filename = getFilename(_tstamp, _elementName);
		_logger.info(new StringBuffer().append("readCurr: Reading remediation data file: ").append(filename).toString());

	    BufferedReader in = null;
		try {
			_currFile = new File(filename);
			if (!_currFile.exists()) {
				// An empty file lets the read below run the same way on first use.
				_currFile.createNewFile();
			}
			
			long time = System.currentTimeMillis();

			in = new BufferedReader(new InputStreamReader(new FileInputStream(_currFile)));
			Map map = new HashMap();
			map.putAll(_currCounterGroupDataMap);
			FileCounterGroupIO io = new FileCounterGroupIO(null, map, _tstamp, null);
			io.read(in);

			_logger.info(new StringBuffer()
			.append("Reading remToDate(curr) took: ")
			.append(System.currentTimeMillis() - time).append("ms")
			.toString());

			// Write out (processed) data
			writeCurr(map);
			
		} catch (IOException e) {
			throw new JLoaderException(new StringBuffer()
			.append("IO Error reading: ")
			.append(filename)
			.append(", reason=")
			.append(e.getMessage())
			.toString());
		} finally {
			try {
				if (in != null) in.close();
			} catch (IOException e) {}
		}
	}

	/**
	 * Loads the next interval's rows when that file exists; remediate later recomputes them as
	 * differences against this interval's current values.
	 */
	private void readNext() throws JLoaderException {
		String filename = getFilename(_nextTstamp, _elementName);

	    BufferedReader in = null;
		try {
			File f = new File(filename);
			if (!f.exists()) {
				_logger.info(new StringBuffer().append("readNext: Skipping (file does not yet exist): ").append(filename).toString());
				return;
			}
			_logger.info(new StringBuffer().append("readNext: Reading remediation data file: ").append(filename).toString());

			long time = System.currentTimeMillis();

			in = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
			// Stays null when the file is missing, since process clears it, and remediate then
			// skips the forward pass.
			_nextCounterGroupDataMap = new HashMap();
			FileCounterGroupIO io = new FileCounterGroupIO(null, _nextCounterGroupDataMap, _tstamp, _collatedGroupDataMap);
			io.read(in);

			_logger.info(new StringBuffer()
			.append("Reading remToDate(next) took: ")
			.append(System.currentTimeMillis() - time).append("ms")
			.toString());

		} catch (IOException e) {
			throw new JLoaderException(new StringBuffer()
			.append("IO Error reading: ").append(filename)
			.append(", reason=").append(e.getMessage())
			.toString());
		} finally {
			try {
				if (in != null) in.close();
			} catch (IOException e) {}
		}
	}

	/**
	 * Writes every group in map that has accumulator counters to _currFile, replacing its content;
	 * groups without accumulators are left out of the file. A group without a dictionary mapping
	 * makes this throw before the file is opened.
	 */
	private void writeCurr(Map map) throws JLoaderException {
		long time = System.currentTimeMillis();
		// _currFile is only set by readCurr, so writeCurr must run after it.
		if (_currFile == null) {
			throw new IllegalStateException("Programming error: _currFile is null");
		}
		FileOutputStream out = null;

		try {
			ICounterGroupIO io = new FileCounterGroupIO(null, null, _tstamp, null);

			List groups = new ArrayList();
			Iterator iter = map.values().iterator();
			while (iter.hasNext()) {
				ICounterGroup cg = ((ICounterGroupData) iter.next()).getCounterGroup();
				groups.add(cg);
			}
			List filterredGroups = getCounterGroupsNeedingRemediation(groups);
			
			// FileOutputStream truncates the existing file on opening, before io.output writes the
			// filtered groups.
			out = new FileOutputStream(_currFile);
			io.output(out, map, filterredGroups);
			// Closed here, not only below, because a failed write can first show at close (a network share).
			out.close();
			
		} catch (FileNotFoundException e) {
			throw new JLoaderException(new StringBuffer().append("Cannot open remToDate file for writing: ").append(e.getMessage()).toString());
		} catch (IOException e) {
			throw new JLoaderException(new StringBuffer().append("Cannot write remToDate file: ").append(e.getMessage()).toString());
		} finally {
			try {
				if (out != null) out.close();
			} catch (Exception e) {}
		}

		_logger.info(new StringBuffer()
		.append("Writing remToDate(curr) took: ")
		.append(System.currentTimeMillis() - time).append("ms")
		.toString());
	}

	/**
	 * Builds the output packets. When the next interval's file was read, the first packet holds
	 * next's rows diffed against the current collated rows; the second always holds current rows
	 * diffed against prev. The result therefore has one or two packets, with the next interval's
	 * packet first.
	 */
	private List remediate(List groups) throws JLoaderException {
		long start = System.currentTimeMillis();
		
        // Calculate diffs
		ArrayList pdus = new ArrayList();

		if (_nextCounterGroupDataMap != null) {
			// This is a gap
            processGap(pdus,
                       _tstamp, _collatedGroupDataMap,
                       _nextTstamp, _nextCounterGroupDataMap,
                       _counterGroupsNeedingRemediation);
		}

		// The prev collated map may be null here, which turns off reset detection and nulls every
		// accumulator value found in the current rows.
		processGap(pdus,
                   _prevTstamp, _prevCollatedGroupDataMap,
                   _tstamp, _currCounterGroupDataMap,
                   groups);
        
		logTimeInfo("Remediation calculations took ", start);

		return pdus;
	}

    /**
     * Diffs one pair of intervals for every group that has accumulators, skipping groups whose
     * reset test fires, and appends one packet of toDataMap for toTstamp. The packet lists the
     * groups argument, which can be wider than the groups actually diffed; toDataMap is changed in
     * place.
     */
    private void processGap(List pdus,
                            Date fromTstamp, Map fromCollatedDataMap,
                            Date toTstamp, Map toDataMap,
                            List groups)
        throws JLoaderException {

        String desc =
            new StringBuffer()
            .append(AttributeValuesMap.toString(fromTstamp)).append(" and ")
            .append(AttributeValuesMap.toString(toTstamp)).toString();

		// Without earlier rows no reset can be tested, and the element and timestamp fix-up is
		// skipped as well.
		boolean findingResets = fromCollatedDataMap != null;

		// Only process valid counter groups
		Iterator iter = _counterGroupsNeedingRemediation.iterator();
		while (iter.hasNext()) {
			ICounterGroup cg = (ICounterGroup) iter.next();

			// Check for resets between from and to
			int res = 0;

			if (findingResets) {
				long time = System.currentTimeMillis();

				CounterGroupResetInfo resets = getResetCountPerCounterGroup(fromCollatedDataMap, toDataMap, cg);
		     
				logTimeInfo(new StringBuffer().append("Detected ").append(resets.detectedResets)
						.append(" resets for counter group ").append(cg.getCounterGroupName())
						.append(" in : ").toString(), time);

				// With the defaults 2 and -1, a group counts as reset when three or more
				// decrements are seen across its rows. With min-perc-reset-counters set to 20, two
				// decrements over three rows give 66 percent and fire even though 2 is not above
				// 2.
				res = (resets.detectedResets > _minResetCounters
						|| (_minPercResetCounters > 0 && resets.getPercentage() > _minPercResetCounters)) ? 1 : 0;
				if (res > 0 && _logger.isDebugEnabled()) {
			    	_logger.debug(new StringBuffer().append("Element reset detected between: ").append(desc).toString());
				}
			}
			// A reset group is not diffed, so its rows in toDataMap keep the raw cumulative
			// values.
			if (res == 0) {
				// No resets; go ahead with subtraction
				int diffs = computeDiffsPerCounterGroup(fromCollatedDataMap, toDataMap, cg);

			    if (_logger.isDebugEnabled()) {
			    	_logger.debug(new StringBuffer().append("Remediated ").append(diffs).append(" metrics between ").append(desc).toString());
			    }
			}
		}

		if (findingResets) {
			// Fix counter group name/element/tstamp attrs
			fixRemediatedCounterGroups(fromCollatedDataMap, toDataMap, toTstamp, groups);
		}
		
		pdus.add(new CounterDataPacket(toDataMap, groups, null, toTstamp));
	}

	/**
	 * Logs the time since lastTime and returns the current time, so callers can chain it to time
	 * consecutive steps.
	 */
	private long logTimeInfo(String desc, long lastTime) {
		long time = System.currentTimeMillis();
		_logger.info(new StringBuffer()
			.append(desc)
			.append(time - lastTime).append("ms")
			.toString());
		return time;
	}

	/**
	 * Holds the totals of one reset test; the fields are floats so getPercentage divides without
	 * integer truncation.
	 */
	private class CounterGroupResetInfo {
		float detectedResets;
		float counterRows;
		String countGroupName;
		
		CounterGroupResetInfo() {
			detectedResets = 0.0f;
			counterRows = 0.0f;
			countGroupName = null;
		}
		
		/**
		 * Decrements per row, not per counter: 3 decrements over 2 rows give (3/2)*100 = 150, so
		 * results above 100 are possible. Zero rows give 0.
		 */
		int getPercentage() {
			// (detectedResets / counterRows) * 100
			return counterRows == 0.0f ? 0 : (int) ((detectedResets / counterRows) * 100.0f);
		}
	}
	
	/**
	 * Counts the current rows of one group and the reset-test counters whose value fell since the
	 * matching earlier row. Current rows are found by the group's key, earlier rows by counter
	 * group name and then row key; rows without a match add to counterRows only. A group without
	 * reset-test accumulators returns zero rows and zero resets.
	 */
	private CounterGroupResetInfo getResetCountPerCounterGroup(Map prevCollatedGroupDataMap, Map currGroupDataMap,
						ICounterGroup cg) throws JLoaderException {
		CounterGroupResetInfo res = new CounterGroupResetInfo();
		List accumulatorList = getAccumulatorListForCounterGroup(cg, true);
		if (accumulatorList.size() != 0) {
			_logger.debug(new StringBuffer().append("getResetCountPerCounterGroup accumulator size = ")
					.append(accumulatorList.size()).append(" for cg = ").append(cg.getCounterGroupName()).toString());
			// The current table is built from cg, while each earlier row gets a table from its own
			// counter group, so a counter is compared by name even if its position differs between
			// the two.
			int[] currIndexTable = getResetIndexTable(cg, accumulatorList);
			
			// Find counter group/counter data in current, matching prev
			ICounterGroupData currCounterGroupData = (ICounterGroupData) currGroupDataMap.get(cg.getKey()); 
			if (currCounterGroupData != null) {
				Iterator iter = currCounterGroupData.getCounterDataIterator();
				while (iter.hasNext()) {
					res.counterRows++;
					ICounterData currCounterData = (ICounterData) iter.next();
					ICounterGroupData prevCounterGroup = (ICounterGroupData) prevCollatedGroupDataMap.get(currCounterData.getCounterGroup().getCounterGroupName());
					if (prevCounterGroup != null) {
						ICounterData prevCounterData = prevCounterGroup.getCounterData(currCounterData.getKey());
						if (prevCounterData != null) {
							int[] prevIndexTable = getResetIndexTable(prevCounterData.getCounterGroup(), accumulatorList);
							res.detectedResets += getResetCount(prevCounterData, prevIndexTable, currCounterData, currIndexTable);
						}
					}
				}
			}
		}
		
		return res;		
	}
	
	
	private int getResetCount(Map prevCounterGroupDataMap, Map currGroupDataMap, List groups) throws JLoaderException {
		int res = 0;

		// Only process valid counter groups
		Iterator iter = groups.iterator();
		while (iter.hasNext()) {
			ICounterGroup cg = (ICounterGroup) iter.next();
			getResetCountPerCounterGroup(prevCounterGroupDataMap, currGroupDataMap, cg);
		}
		
		return res;
	}

	/**
	 * Counts the positions where both rows have the counter and a non-null value, and the current
	 * value is below the earlier one. Equal values are not resets, and a counter missing from
	 * either table (index below zero) is skipped. Both tables come from the same accumulator list,
	 * so they have the same length.
	 */
	private int getResetCount(ICounterData prevCounterData, int[] prevIndexTable,
			ICounterData currCounterData, int[] currItemIndexTable) {

		int res = 0;

		// Walk counter group indexes, compare values
		for (int i = 0; i < prevIndexTable.length; i++) {
			int prevIndex = prevIndexTable[i];
			int currIndex = currItemIndexTable[i];
			if (prevIndex < 0 || currIndex < 0) {
				continue;
			}
			
			Object prevVal = prevCounterData.getValue(prevIndex);
			if (prevVal == null) {
				continue;
			}
			Object currVal = currCounterData.getValue(currIndex);
			if (currVal == null) {
				continue;
			}
			
			// A decrease counts as a reset
			double prev = getDouble(prevVal);
			double curr = getDouble(currVal);

			if (curr < prev) {
				res++;
			}				
		}
		
		return res;
	}

	/**
	 * Strings are parsed and throw NumberFormatException when not numeric; Double and Integer are
	 * unwrapped; any other type, Long included, counts as 0.0.
	 */
	public double getDouble(Object val) {
		if (val instanceof String) {
			return Double.parseDouble((String) val);
		} else if (val instanceof Double) {
			return ((Double) val).doubleValue();
		} else if (val instanceof Integer) {
			return ((Integer) val).doubleValue();
		} else {
			return 0.0;
		}
	}

	// Build list of ICounterInfo for accumulators for a counter group
	private List getAccumulatorListForCounterGroup(ICounterGroup counterGroup, boolean forResetTest) throws JLoaderException {
		// With forResetTest, only accumulators also flagged as reset tests are kept. The order
		// follows the mapping's counter list, and index tables use the same order.
		List res = new ArrayList();

		CounterGroupMapping cgm = _counterGroupDictionary.findCounterGroupMapping(counterGroup);

		if (cgm != null) {
			Iterator ciIter = cgm.getCounters().iterator();

			while (ciIter.hasNext()) {
				ICounterInfo info = (ICounterInfo) ciIter.next();
				if (!info.getAccumulator()) {
					continue;
				}
				if (!forResetTest || info.getResetTest()) {
					res.add(info);
				}
			}

		} else {
			// A group with no dictionary mapping is an error, so every group passed to process
			// needs one.
			throw new JLoaderException(new StringBuffer()
			.append("Unable to find counter group mapping for: ")
			.append(counterGroup.toString()).toString());
		}

		return res;
	}
	
	/**
	 * Lock files sit in the data directory beside the .prd files, one per timestamp and element.
	 */
	private LockedFile getLock(Date dateVal, String element, boolean shareable) throws IOException {
		String lockFilename = getLockFilename(dateVal, element);
		return new LockedFile(_remediationDataDirName, lockFilename, shareable);
	}

	/**
	 * Tables are cached by counter group object, so a later request for the same group returns the
	 * first table built, even if a different accumulator list is passed.
	 */
	private int[] getIndexTable(ICounterGroup counterGroup, List accumulators) {
		int[] res = (int[]) _indexTableCache.get(counterGroup);
		if (res == null) {
			res = buildIndexTable(counterGroup, accumulators);
			_indexTableCache.put(counterGroup, res);
		}
		return res;
	}
	
	private int[] getResetIndexTable(ICounterGroup counterGroup, List accumulators) {
		int[] res = (int[]) _resetIndexTableCache.get(counterGroup);
		if (res == null) {
			res = buildIndexTable(counterGroup, accumulators);
			_resetIndexTableCache.put(counterGroup, res);
		}
		return res;
	}
	
	/**
	 * Entry i is the position of accumulator i in the given group, or a negative value when the
	 * group has no counter of that name; callers skip negative entries.
	 */
	private int[] buildIndexTable(ICounterGroup counterGroup, List accumulators) {
		int[] res = new int[accumulators.size()];
		for (int i = 0; i < res.length; i++) {
			ICounterInfo info = (ICounterInfo) accumulators.get(i);
			// Look up info in counter group
			int index = counterGroup.getCounterIndex(info.getName());
			res[i] = index;
			if (_logger.isDebugEnabled() && index < 0) {
				_logger.debug(new StringBuffer().append("Lookup failed for counter: ").append(info.getName()).toString());
			}
		}
		return res;
	}

	/**
	 * Diffs every current row of cg against the row with the same key in the earlier collated map,
	 * using all accumulators. With a null earlier map or no matching row, computeDiffs nulls the
	 * row's accumulators. Returns the total count of accumulator positions found in current rows.
	 */
	private int computeDiffsPerCounterGroup(Map prevCollatedGroupDataMap, Map currGroupDataMap,
			ICounterGroup cg) throws JLoaderException {
		int diffs = 0;
		List accumulatorList = getAccumulatorListForCounterGroup(cg, false);
		if (accumulatorList.size() != 0) {
			int[] currIndexTable = getIndexTable(cg, accumulatorList);

			// Find counter group/counter data in current, matching prev
			ICounterGroupData currCounterGroupData = (ICounterGroupData) currGroupDataMap.get(cg.getKey()); 
			if (currCounterGroupData != null) {
				Iterator iter = currCounterGroupData.getCounterDataIterator();
				while (iter.hasNext()) {
					ICounterData currCounterData = (ICounterData) iter.next();
					ICounterData prevCounterData = null;
					int[] prevIndexTable = null;
					if (prevCollatedGroupDataMap != null) {
						ICounterGroupData prevCounterGroup = (ICounterGroupData) prevCollatedGroupDataMap.get(currCounterData.getCounterGroup().getCounterGroupName());
						if (prevCounterGroup != null) {
							prevCounterData = prevCounterGroup.getCounterData(currCounterData.getKey());
							if (prevCounterData != null) {
								prevIndexTable = getIndexTable(prevCounterData.getCounterGroup(), accumulatorList);
							}
						}
					}
					diffs += computeDiffs(prevCounterData, prevIndexTable, currCounterData, currIndexTable, accumulatorList);
				}
			}
		}
		return diffs;
	}

	private int computeDiffs(Map prevCounterGroupDataMap, Map currGroupDataMap, List groups) throws JLoaderException {
		int diffs = 0;

		// Only process valid counter groups
		Iterator iter = groups.iterator();
		while (iter.hasNext()) {
			ICounterGroup cg = (ICounterGroup) iter.next();
			computeDiffsPerCounterGroup(prevCounterGroupDataMap, currGroupDataMap, cg);
		}
		
		return diffs;
	}

	/**
	 * For each accumulator found in the current row: with no earlier row or no earlier value it is
	 * set to null, and with a null current value it stays null. Otherwise it is replaced by
	 * current minus earlier. The result counts every found position, whether diffed or nulled.
	 */
	private int computeDiffs(ICounterData prevCounterData, int[] prevIndexTable,
			ICounterData currCounterData, int[] currItemIndexTable, List accumulatorList) {

		int diffs = 0;

		// Walk counter group indexes, subtracting values
		for (int i = 0; i < currItemIndexTable.length; i++) {
			// prevIndexTable is null when there is no earlier row; -1 then stands for a missing
			// counter.
			int prevIndex = -1;
			if (prevIndexTable != null) {
				prevIndex = prevIndexTable[i];
			}
			int currIndex = currItemIndexTable[i];
			if (currIndex < 0) {
				continue;
			}
			
			// Current row was inserted; clobber
			diffs++;
			if (prevCounterData == null) {
				currCounterData.setAttribute(currIndex, (String) null);

				if (_clobberUnmatchedRows && !currCounterData.getClobberFlag()) {
					_clobberCount++;
					currCounterData.setClobberFlag();
				}
				continue;
			}
			
			if (prevIndex < 0) {
				currCounterData.setAttribute(currIndex, (String) null);
				continue;
			}
			Object prevVal = prevCounterData.getValue(prevIndex);
			if (prevVal == null) {
				currCounterData.setAttribute(currIndex, (String) null);
				continue;
			}
			
			Object currVal = currCounterData.getValue(currIndex);
			if (currVal == null) {
				continue;
			}
			
			// Subtract
			double prev = getDouble(prevVal);
			double curr = getDouble(currVal);
			double diff = curr - prev;

			if (diff < 0) {
				// Counter wrapped around; add the wrap range back
				double wrap = Math.pow(2.0, ((ICounterInfo) accumulatorList.get(i)).getBitSize() - 1);
				double adjustedDiff = diff + wrap;
				
				// With a tolerance of 0.1 the limit is 214748364.8, so 748 is written. A larger
				// adjusted value is not written, and the current cumulative value stays in place.
				if (_wraparoundTolerance == null 
					|| adjustedDiff <= (wrap * _wraparoundTolerance.doubleValue())) {
					currCounterData.setAttribute(currIndex, adjustedDiff);
				}
			} else {
				currCounterData.setAttribute(currIndex, diff);
			}
		}
		
		return diffs;
	}

	
	private void intersect(Map currCollatedDataMap, Map prevCollatedDataMap, List groups) {
		Iterator iter = groups.iterator();
		while (iter.hasNext()) {
			ICounterGroup cg = (ICounterGroup) iter.next();

			// Find counter group/counter items in current
			ICounterGroupData currCounterGroup = (ICounterGroupData) currCollatedDataMap.get(cg.getKey()); 
			if (currCounterGroup != null) {
				// Remove item if prev/next counter group does not exist
				ICounterGroupData prevCounterGroup = (ICounterGroupData) prevCollatedDataMap.get(cg.getCounterGroupName());
				if (prevCounterGroup != null) {
					// Iterate items, remove if key not present in prev/next
					Iterator iter2 = currCounterGroup.getCounterDataIterator();
					while (iter2.hasNext()) {
						ICounterData currItem = (ICounterData) iter2.next();
						if (!prevCounterGroup.containsCounterData(currItem.getKey())) {
							iter2.remove();
						}
					}
				} else {
					iter.remove();
				}
			}
		}
	}

	/**
	 * Keeps the groups that have at least one accumulator counter, in input order; throws if any
	 * group lacks a dictionary mapping.
	 */
	private List getCounterGroupsNeedingRemediation(List groups) throws JLoaderException {
		List res = new ArrayList();
		
		Iterator iter = groups.iterator();
		while (iter.hasNext()) {
			ICounterGroup cg = (ICounterGroup) iter.next();
			List accumulatorList = getAccumulatorListForCounterGroup(cg, false);
			if (accumulatorList.size() > 0) {
				res.add(cg);
			}
		}
		
		return res;
	}

	/**
	 * For current rows whose counter group has no element, adds the interval timestamp as TSTAMP.
	 * When an earlier row with the same key exists, it also gives the row that earlier row's
	 * element. Rows that already have an element are left alone.
	 */
	private void fixRemediatedCounterGroups(Map prevCollatedGroupDataMap, Map currGroupDataMap,
						Date tstamp, List groups) {
		Map surrogateElementMap = new HashMap();
		
		Iterator iter = groups.iterator();
		while (iter.hasNext()) {
			ICounterGroup cg = (ICounterGroup) iter.next();

			// Find counter group/counter group data in current
			ICounterGroupData currCounterGroupData = (ICounterGroupData) currGroupDataMap.get(cg.getKey());
			if (currCounterGroupData != null) {
				// Current rows are looked up by group key, but earlier rows by group name,
				// matching how collateGroupDataMap keyed them.
				ICounterGroupData prevCounterGroup = (ICounterGroupData) prevCollatedGroupDataMap.get(cg.getCounterGroupName());
				if (prevCounterGroup != null) {
					Iterator iter2 = currCounterGroupData.getCounterDataIterator();
					while (iter2.hasNext()) {
						ICounterData currCounterData = (ICounterData) iter2.next();
						ICounterGroup ccg2 = currCounterData.getCounterGroup();
						if (ccg2.getElement() == null) {
							ccg2.addAttribute("TSTAMP", tstamp);

							ICounterData prevCounterData = prevCounterGroup.getCounterData(currCounterData.getKey());
							if (prevCounterData != null) {
								// Surrogate element
								IElement el = prevCounterData.getCounterGroup().getElement();
								IElement surrogate = (IElement) surrogateElementMap.get(el);
								if (surrogate == null) {
									surrogate = el;
								}
								
								ccg2.setElement(surrogate);
							}
						}
					}
				}
			}
		}
	}

}
