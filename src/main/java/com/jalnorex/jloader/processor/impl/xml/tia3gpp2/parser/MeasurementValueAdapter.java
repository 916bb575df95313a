/*
 * Turns one measurement-value element of a SAX stream into a counter data record: child "r" texts
 * become counter values, the "moid" text selects or sets up the counter group and record, and an
 * "sf" of TRUE can mark the record suspect. The controller pushes this same adapter for each child
 * element, so create, text and close all run on one instance and share its fields. The moid text
 * must arrive before the r texts, since values are stored only once _counterData is set. The index
 * table in the CounterGroupCounterMap maps each local counter position to its slot in the group,
 * and it is built only when no group is current yet.
 */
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

public class MeasurementValueAdapter extends XMLBaseAdapter {

   private static final Logger
         _logger = Logger.getLogger(MeasurementValueAdapter.class);
   public static final String ADAPTER_NAME = "mv";
   /**
    * A "0" value is stored as this shared string rather than as a new one.
    */
   private static final String ZERO = "0";

   private ICounterGroup _localCounterGroup;
   private CounterGroupCounterMap _localCounterGroupCounterMap;
   private ICounterData _counterData;
   private Date _tstamp;
   private String _tstampString;
   /**
    * When false, sf elements are ignored and the record is always ended rather than discarded.
    */
   private boolean _honorSuspectFlag;
   private boolean _suspect = false;
   /**
    * Set when the moid matched a record the data handler already holds for the same DN and
    * timestamp; close then clears the mapped values before discarding.
    */
   private boolean _reuseCounterData = false;

   /**
    * Position of the r element being read, set by create before its text arrives.
    */
   private int _currentMeasurementIndex = -1;
   /**
    * Next position handed to r elements without a usable p attribute; it counts per adapter
    * instance.
    */
   private int _attributeCount = 0;

   public MeasurementValueAdapter(IDataHandlerEnv env,
                 ICounterGroup localCounterGroup,
                 CounterGroupCounterMap localCounterGroupCounterMap,
                 Date tstamp, String tstampString, boolean honorSuspectFlag)
         throws JLoaderException {
      super(env);
      _localCounterGroup = localCounterGroup;
      _localCounterGroupCounterMap = localCounterGroupCounterMap;
      _tstamp = tstamp;
      _tstampString = tstampString;
      _honorSuspectFlag = honorSuspectFlag;
   }

   public String getName() {
      return ADAPTER_NAME;
   }

   public String getTstampString() {
      return _tstampString;
   }

   public Adapter create(String localName, Attributes atts) throws Exception {
      Adapter currentAdapter = this;

      if (localName.equals("r")) {
         // Only r elements change the index; other children keep the previous value.
         _currentMeasurementIndex = extractMeasurementIndex(atts);
      }
      return currentAdapter;
   }

   public void text(String currentElementName, String characters)
      throws Exception {

      if (currentElementName.equals("r")) {
         if (_counterData != null) {
            int[] indexTable =
               _localCounterGroupCounterMap.getCounterIndexTable();
            // Positions beyond the table, e.g. p=7 with a 5-entry table, are dropped; entries
            // below 0 mark counters the group does not have.
            if (_currentMeasurementIndex < indexTable.length) {
               int counterIndex = indexTable[_currentMeasurementIndex];
               if (counterIndex >= 0) {
                  // A comma marks a multi-value counter: "1,0,3" becomes a three-element array
                  // that is announced to the data handler before it is stored.
                  if (characters.indexOf(',') >= 0) {
                     ICounterDataArray array = getArrayFromData(characters);
                     _dataHandlerEnv.getDataHandler().startCounterDataArray(
                           array);
                     _counterData.setAttribute(counterIndex, array);
                  }
                  else {
                     _counterData.setAttribute(counterIndex, ZERO.equals(characters) ? ZERO : characters);
                  }
               }
            }
         }
      }
      else if (currentElementName.equals("moid")) {
         extractMOID(characters);
      }
      else if (_honorSuspectFlag && currentElementName.equals("sf") &&
               characters.equalsIgnoreCase("TRUE")) {
         _suspect = true;
      }
   }

   /**
    * Runs once, when the mv element itself ends, because popping a child element leaves this same
    * adapter on top of the controller's stack.
    */
   public void close()
      throws Exception {

      if (!_suspect) {
         _dataHandlerEnv.getDataHandler().endCounterData();
      }
      else {
         // A reused record was filled by an earlier element, so every mapped slot is set to null
         // before the record is discarded.
         if (_reuseCounterData && _counterData != null) {
            int[] indexTable =
               _localCounterGroupCounterMap.getCounterIndexTable();
            for (int i=0;i<indexTable.length;i++) {
               int counterIndex = indexTable[i];
               if (counterIndex >= 0) {
                  _counterData.setAttribute(counterIndex, (String)null);
               }
            }
         }
         _dataHandlerEnv.getDataHandler().discardCurrentCounterData();
      }
   }

   /**
    * Builds the DN from the moid relative to the current root element's DN, sets up the counter
    * group if none is current, then finds or creates the counter data record for this DN and
    * timestamp and starts it.
    */
   private void extractMOID(String moid) throws IOException {

      IDataHandler dataHandler = _dataHandlerEnv.getDataHandler();
      IDistinguishedName dn = MeasurementDataAdapter.extractDN(moid,
            dataHandler.getCurrentRootElement().getDistinguishedName().cloneDN());
      // Later elements under the same group skip this and rely on the index table already set in
      // the map.
      if (dataHandler.getCurrentCounterGroup() == null) {

         //create a temporary local group only to figure out what group we're in
         ICounterGroup tmpCounterGroup = _dataHandlerEnv.getModelFactory().createCounterGroup();
         tmpCounterGroup.setCounterGroupName(dn.getType());
         tmpCounterGroup.addAllAttributes(_localCounterGroup);
         tmpCounterGroup.addAttribute("TSTAMP", _tstamp);
         // The type of the moid's parent pair, e.g. "RncFunction" for ...,RncFunction=1,UtranCell=C1.
         if (dn.getParentDN() != null) {
            tmpCounterGroup.addAttribute("ParentType", dn.getParentDN().getType());
         }

         //figure out what the counter group set is
         try {
            CounterGroupMapping map =
               _dataHandlerEnv.getCounterGroupDictionary().findCounterGroupMapping(tmpCounterGroup);
            if (map != null) {
               // The model factory sets up the group's counters first (CounterFileModelFactory
               // reads them from the group's file); mapped counters it did not add are appended.
               _dataHandlerEnv.getModelFactory().initCounterGroup();

               List mappedCounters = map.getCounters();
               Iterator iter = mappedCounters.iterator();
               while (iter.hasNext()) {
                  CounterInfo ci = (CounterInfo)iter.next();
                  // Special fields and counters the group already has are skipped; the rest are
                  // added with -1 as their index argument.
                  if (!ci.isSpecialField() && tmpCounterGroup.getCounterIndex(ci.getName()) < 0) {
                     tmpCounterGroup.addCounterInfo(ci.getName(), -1);
                  }
               }

               //finish creating the actual persistant object
               dataHandler.startCounterGroup(tmpCounterGroup);
               _dataHandlerEnv.getCounterGroupDictionary().addVendorAttributes(
                     _dataHandlerEnv.getDataHandler().getCurrentCounterGroup(),
                     _dataHandlerEnv);
               dataHandler.initCounterGroup();

               //create the counter mapping for us to reuse for all real counter data
               int[] table = new int[_localCounterGroup.getCounterListSize()];
               // Example: local names [A, null, B] with B unknown to the group give [index of A,
               // -1, a negative index], so only A's values are kept.
               for (int i=0;i<_localCounterGroup.getCounterListSize();i++) {
                  String counterName = _localCounterGroup.getCounterName(i);
                  // Names are upper-cased before lookup when the dictionary is case-insensitive.
                  if (counterName != null &&
                      _dataHandlerEnv.getCounterGroupDictionary().isIgnoreCase()) {
                     counterName = counterName.toUpperCase();
                  }
                  if (counterName != null) {
                     table[i] = tmpCounterGroup.getCounterIndex(counterName);
                  }
                  else {
                     table[i] = -1;
                  }
               }
               _localCounterGroupCounterMap.setCounterIndexTable(table);
            }
            else {
               _logger.warn("No counter group mapping found for: "+
                     tmpCounterGroup.getCounterGroupName());
            }
         }
         catch (JLoaderConfigException ce) {
            // A dictionary configuration error stops the parse as an IOException; other loader
            // errors below are only logged, and parsing goes on.
            throw new IOException("Error accessing CounterGroupDictionary for '"+
                  dn.toString()+"', reason= "+ce.getMessage());
         }
         catch (JLoaderException e) {
            _logger.warn("Unable to configure counter group for '"+
                  dn.getFDN()+"', reason="+e.getMessage());
         }
      }
      ICounterGroup counterGroup = dataHandler.getCurrentCounterGroup();
      if (counterGroup != null) {
         try {

            IDistinguishedNameRewriter rewriter = _dataHandlerEnv.getDNRewriter();
            // A rewriter that returns null leaves no record started, so this element's r values
            // are dropped.
            if (rewriter != null) {
               dn = rewriter.rewrite(counterGroup, dn);
            }
            if (dn != null) {
         	   CounterDataKey key = new CounterDataKey(dn, _tstamp);
               // Records are keyed by DN and timestamp, so a second element with the same moid and
               // time adds to the record the handler already holds.
               _counterData = dataHandler.getCounterDataForKey(key);
               if (_counterData == null) {
                  _counterData = _dataHandlerEnv.getModelFactory().createCounterData();
                  _counterData.setDistinguishedName(dn);
                  _counterData.setKey(key);
               }
               else {
                  _reuseCounterData = true;
               }
               dataHandler.startCounterData(_counterData);
            }
         }
         catch (JLoaderException e) {
            _logger.warn("Problem starting counter data. Reason="+e.getMessage());
            // Clearing the record makes text ignore the r values that follow.
            _counterData = null;
         }
      }
   }

   /**
    * Returns the integer in the first p attribute; with no p or an empty one the running count is
    * used instead, so three r elements without p get 0, 1 and 2.
    */
   public int extractMeasurementIndex(
         Attributes atts) {

      int index = -1;
      for (int i = 0; index == -1 && i < atts.getLength(); i++) {
         String name = atts.getQName(i);
         String value = atts.getValue(i);
         if (name.equals("p")) {
            if (value != null && value.length() > 0) {
               index = Integer.parseInt(value);
            }
         }
      }
      if (index == -1) {
         index = _attributeCount++;
      }
      return index;
   }

   /**
    * Splits the comma-delimited text with DelimitedStringUtil into a new array, keeping each "0"
    * entry as the shared ZERO string.
    */
   public ICounterDataArray getArrayFromData(String data) {

      ICounterDataArray array = _dataHandlerEnv.getModelFactory().createCounterDataArray();
      Iterator iter = new DelimitedStringUtil(',').parse(data);
      while (iter.hasNext()) {
         String value = (String)iter.next();
         array.add(ZERO.equals(value) ? ZERO : value);
      }
      return array;
   }
}
