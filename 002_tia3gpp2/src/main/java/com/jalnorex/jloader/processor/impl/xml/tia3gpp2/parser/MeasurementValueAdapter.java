package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.parser;

import com.jalnorex.jloader.common.JLoaderConfigException;
import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.common.util.DelimitedStringUtil;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterDataArray;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandler;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandlerEnv;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedName;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedNameRewriter;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.CounterDataKey;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.CounterInfo;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.sql.CounterGroupMapping;

import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;

/*** Adapter used to parse <code>&lt;MV&gt;</code> tags. */
public class MeasurementValueAdapter extends XMLBaseAdapter {

	private static final Logger _logger = Logger.getLogger(MeasurementValueAdapter.class);
	public static final String ADAPTER_NAME = "mv";

	private static final String ZERO = "0";

	/*** The current attribute counter */
	private int _attributeCount = 0;
	
	/*** The current index for lookup of the counter index table entry for 
	 * the current measurement. */
	private int _currentMeasurementIndex = -1;

	/*** Counter group information for the active counter group */
	private ICounterGroup   _localCounterGroup;

	/*** Counter data currently being built. */
	private ICounterData    _counterData;

	/*** Timestamp for this counter data instance*/
	private Date   _tstamp;

	/*** Timestamp string for this measurement */
	private String _tstampString;

	/*** If true suspect flags will be honored. */
	private boolean _honorSuspectFlag;

	/*** TRUE if the current measurement is marked as suspect by a <code>&lt;sf&gt;</code> tag */
	private boolean                 _suspect = false;

	/*** TRUE if the current counter data was reused from a lookup key */
	private boolean  _reuseCounterData = false;

	/*** The current map used for lookup of counter mapping entrys based on the 
	 * active CounterGroup */
	private CounterGroupCounterMap _localCounterGroupCounterMap;


	/** 
	 * Constructs a MeasurementValueAdapter with the supplied environment.
	 * @param dataHandlerEnv the parser environment
	 * @param localCounterGroup the active counter group
	 * @param localCounterGroupCounterMap the map used for the counter index table entry for the
	 *   current measurement.
	 * @param tstamp the current timestamp
	 * @param tstampString the original timestamp string
	 * @param honorSuspectFlag if true then suspect flags will be honored. 
	 */
	public MeasurementValueAdapter(IDataHandlerEnv dataHandlerEnv
		,  ICounterGroup localCounterGroup
		, CounterGroupCounterMap localCounterGroupCounterMap
		, Date tstamp
		, String tstampString
		, boolean honorSuspectFlag) throws JLoaderException {

		super(dataHandlerEnv);
		_localCounterGroup = localCounterGroup;
		_localCounterGroupCounterMap = localCounterGroupCounterMap;
		_tstamp = tstamp;
		_tstampString = tstampString;
		_honorSuspectFlag = honorSuspectFlag;
	}
	
	/*** Gets the name of this Adapter - 'mv'. */
	public String getName() {
		return ADAPTER_NAME;
	}

	/*** Gets the TSTAMP for this measurement as a String. */
	public String getTstampString() {
		return _tstampString;
	}

	/*** Extracts measurement index attribute */
	public Adapter create(String name, Attributes atts) throws Exception {
		if (name.equals("r")) {
			_currentMeasurementIndex = extractMeasurementIndex(atts);
		}
		return this;
	}

	/*** Processes data for <code>&lt;R&gt;</code>, <code>&lt;MOID&gt;</code> and <code>&lt;sf&gt;</code> tags. */
	public void text(String name, String text) throws Exception {
		if (name.equals("r")) {

			// If anything went wrong with the data retrieval startup
			// (no counter group, no counter data, etc.) then the 
			// counter data will be null.
			if (_counterData != null) {
				int index = _currentMeasurementIndex;
				int[] counterIndexTable = _localCounterGroupCounterMap.getCounterIndexTable();

				// Positions past the end of the index table are dropped without error, e.g. a p
				// value larger than the number of counters in the local group.
				if (index < counterIndexTable.length) {
					int tableIndex = counterIndexTable[index];
					// A negative entry marks a counter that has no name or no index in the counter
					// group, so its value is not stored.
					if (tableIndex >= 0) {
						// A comma marks a multi-value counter. The data handler is told about the
						// array before it is placed in the counter data.
						if (text.indexOf(',') >= 0) {
							ICounterDataArray array = getArrayFromData(text);

							// Notify the data handler of the array
							_dataHandlerEnv.getDataHandler().startCounterDataArray(array);

							// Place the array in the counter data
							_counterData.setAttribute(tableIndex, array);
						} else {
							// A value of "0" is stored as the shared constant rather than the
							// parsed string. The two are equal, so readers see the same value
							// either way.
							if (ZERO.equals(text)) {
								_counterData.setAttribute(tableIndex, ZERO);
							} else {
								_counterData.setAttribute(tableIndex, text);
							}
						}
					}
				}
			}

		} else if (name.equals("moid")) {
			extractMOID(text);
		} else if (_honorSuspectFlag && name.equals("sf")) {
			// Any case of "TRUE" marks the measurement suspect. Later flags never clear it for
			// this adapter.
			if (text.equalsIgnoreCase("TRUE")) {
				_suspect = true;
			}
		}
	}

	/*** Ends the counter data, or discards it when the measurement is suspect.
	 * @throws Exception if there is a problem notifying the data handler of the
	 *   counter data end. */
	public void close() throws Exception {

		// Counter data is ended even when no counter data was started for this measurement.
		if (! _suspect) {
			_dataHandlerEnv.getDataHandler().endCounterData();
		} else {
			// Reused counter data already holds values from an earlier measurement with the same
			// DN and timestamp. Every mapped attribute is cleared here, including those earlier
			// values.
			if (_reuseCounterData && _counterData != null) {

				// Null out collected data before discarding
				int[] counterIndexTable = _localCounterGroupCounterMap.getCounterIndexTable();
				for (int i = 0; i < counterIndexTable.length; i++) {
					int index = counterIndexTable[i];
					if (index >= 0) {
						_counterData.setAttribute(index, (String)null);
					}
				}
			}

			// Discard this object
			_dataHandlerEnv.getDataHandler().discardCurrentCounterData();
		}
	}

	/*** Extracts the Distinguished Name from the <code>&lt;MOID&gt;</code>
	 * element and starts the counter group and counter data.
	 * @throws IOException if the counter group dictionary cannot be accessed */
	private void extractMOID(String name) throws IOException {
		IDataHandler dataHandler = _dataHandlerEnv.getDataHandler();
		IDistinguishedName dn = MeasurementDataAdapter.extractDN(name, dataHandler.getCurrentRootElement().getDistinguishedName().cloneDN());
		CounterDataKey key = null;

		// The counter group and index table are built only when the handler has no current group.
		// Later MOIDs reuse both.
		if (dataHandler.getCurrentCounterGroup() == null) {
			ICounterGroup counterGroup = _dataHandlerEnv.getModelFactory().createCounterGroup();
			counterGroup.setCounterGroupName(dn.getType());
			counterGroup.addAllAttributes(_localCounterGroup);
			counterGroup.addAttribute("TSTAMP", _tstamp);

			if (dn.getParentDN() != null) {
				counterGroup.addAttribute("ParentType", dn.getParentDN().getType());
			}

			try {
				CounterGroupMapping mapping = _dataHandlerEnv.getCounterGroupDictionary().findCounterGroupMapping(counterGroup);

				if (mapping != null) {
					List counters = mapping.getCounters();
					Iterator it = counters.iterator();
					CounterInfo counterInfo;
					while (it.hasNext()) {
						counterInfo = (CounterInfo)it.next();
						if (! counterInfo.isSpecialField()) {
							counterGroup.addCounterInfo(counterInfo.getName(), -1);
						}
					}

					// The group must be started first, because addVendorAttributes reads it back
					// from the data handler. initCounterGroup runs after the vendor attributes are
					// added.
					dataHandler.startCounterGroup(counterGroup);
					
					_dataHandlerEnv.getCounterGroupDictionary().addVendorAttributes(
						_dataHandlerEnv.getDataHandler().getCurrentCounterGroup(), _dataHandlerEnv);
					
					dataHandler.initCounterGroup();
					
					// Maps each local counter position to its index in the counter group. For
					// example, if local counter 2 is named "x" and the group holds "x" at index 5,
					// then table[2] = 5. Names are upper-cased when the dictionary ignores case.
					int[] counterIndexTable = new int[_localCounterGroup.getCounterListSize()];

					for (int i = 0; i < _localCounterGroup.getCounterListSize(); i++) {
						String counterName = _localCounterGroup.getCounterName(i);
						if (counterName != null && _dataHandlerEnv.getCounterGroupDictionary().isIgnoreCase()) {
							counterName = counterName.toUpperCase();
						}
						if (counterName != null) {
							counterIndexTable[i] = counterGroup.getCounterIndex(
								counterName);
						} else {
							counterIndexTable[i] = -1;
						}
					}
					_localCounterGroupCounterMap.setCounterIndexTable(counterIndexTable);
				} else {
					_logger.warn("No counter group mapping found for: "
						+ counterGroup.getCounterGroupName());
				}
			} catch (JLoaderConfigException e) {
				throw new IOException("Error accessing CounterGroupDictionary for '"
					+ dn.toString() + "', reason= " + e.getMessage());
			} catch (JLoaderException e) {
				_logger.warn("Unable to configure counter group for '" + dn.getFDN() + "'"
					+ ", reason="
					+ e.getMessage());
			}
		}

		ICounterGroup counterGroup = dataHandler.getCurrentCounterGroup();
		if (counterGroup != null) {
			try {

				IDistinguishedNameRewriter dnRewriter = _dataHandlerEnv.getDNRewriter();
				if (dnRewriter != null) {
					// The rewriter may return null. No counter data is started in that case.
					dn = dnRewriter.rewrite(counterGroup, dn);
				}

				if (dn != null) {

					// The key pairs the DN with the timestamp. An existing entry for the same key
					// is reused, so several MV blocks merge into one record.
					key = new CounterDataKey(dn, _tstamp);

					_counterData = dataHandler.getCounterDataForKey(key);
					if (_counterData == null) {
						_counterData = _dataHandlerEnv.getModelFactory().createCounterData();
						_counterData.setDistinguishedName(dn);
						_counterData.setKey(key);
					} else {
						_reuseCounterData = true;
					}

					dataHandler.startCounterData(_counterData);
				}
			} catch (JLoaderException e) {
				_logger.warn("Problem starting counter data. " + "Reason=" + e.getMessage());
				// A null counter data makes text() ignore the R values that follow.
				_counterData = null;
			}
		}
	}

	/*** Extracts the measurement index attribute from the <code>&lt;R&gt;</code> tag. */
	public int extractMeasurementIndex(Attributes atts) {
		int index = -1;
		// Stops at the first non-empty p attribute. A non-numeric value throws
		// NumberFormatException.
		for (int in = 0; index == -1 && in < atts.getLength(); in++) {
			String aname = atts.getQName(in);
			String avalue = atts.getValue(in);
			if (aname.equals("p") && avalue != null && avalue.length() > 0) {
				index = Integer.parseInt(avalue);
			}
		}

		// No position attribute, use the running count
		if (index == -1) {
			index = _attributeCount++;
		}

		return index;
	}

	/*** Returns a ICounterDataArray based on the received data.
	 * @param data data from the <code>&lt;MV&gt;</code> tag
	 * @return the ICounterDataArray. */
	public ICounterDataArray getArrayFromData(String data) {
		ICounterDataArray array = _dataHandlerEnv.getModelFactory().createCounterDataArray();

		DelimitedStringUtil parser = new DelimitedStringUtil(',');
		Iterator counters = parser.parse(data);
		while (counters.hasNext()) {
			String counterString = (String)counters.next();
			if (ZERO.equals(counterString)) {
				array.add(ZERO);
			} else {
				array.add(counterString);
			}
		}
		return array;
	}
}
