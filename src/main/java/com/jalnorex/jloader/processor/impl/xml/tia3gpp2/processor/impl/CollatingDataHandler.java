package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.impl;

import com.jalnorex.jloader.common.JLoaderConfigException;
import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.core.model.DataHandlerConfiguration;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IArchive;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IArchiveEntry;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterDataArray;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterDataKey;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroupData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandler;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandlerEnv;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IElement;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.BaseDataHandler;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.CounterGroupData;

import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implementation of a DataHandler that will collate counter data before
 * providing it to an output handler.
 *
 * <p>The one necessary configuration entity is setting an output handler that this
 * <code>DataHandler</code> will forward results to.</p>
 *
 * <p>When the archive ends and the output handler can take bulk data
 * it will forward results in bulk.</p>
 *
 * <p>When the output handler cannot take bulk data the collated data is
 * replayed to the output handler as a single entry.</p>
 */

public class CollatingDataHandler extends BaseDataHandler {

    // collation state
    protected Map _counterGroupDataMap = new HashMap();
    /**
     * Holds each group key once, in first-seen order, and is filled together with
     * _counterGroupDataMap. Every listed group therefore has map data.
     */
    protected List _counterGroupList = new ArrayList();

    // single output handler
    private IDataHandler _outputDataHandler = null;

    /**
     * Only the first entry and first root element of the archive are forwarded on replay. Later
     * ones just update the current cursors.
     */
    private IArchiveEntry _firstEntry = null;
    private IElement _rootElement = null;

    // initialized upon init counter group call
    protected ICounterGroupData _currentCounterGroupData = null;

    public CollatingDataHandler() {
        super();
    }

    /**
     * Triggers the completion of processing on the output handler.
     * @throws JLoaderException
     */
    public void complete() throws JLoaderException {
        _outputDataHandler.complete();
    }

    /**
     * Configure this data handler using entries in the given configuration.
     * @param configuration
     * @throws JLoaderException
     */
    public void configure(DataHandlerConfiguration configuration) throws JLoaderException {
        super.configure(configuration);
    }

    /**
     * Does nothing in this handler
     * @param writer
     */
    public void setDebugWriter(Writer writer) {
    }

    /**
     * Sets the output handler.
     *
     * @param outputHandler an instance of <code>IDataHandler</code>
     */
    public void setOutputHandler(IDataHandler outputHandler) throws JLoaderException {
        // A second call always throws, so the output handler can be set only once.
        if (_outputDataHandler != null) {
            throw new JLoaderConfigException("Config Error! CollatingDataHandler supports only a single output data handler. Check config.xml");
        }

        // keep track of a single handler
        _outputDataHandler = outputHandler;

        // share this handler's environment with the output handler
        _outputDataHandler.setDataHandlerEnv(getDataHandlerEnv());
    }

    public void setDataHandlerEnv(IDataHandlerEnv dataHandlerEnv) {
        super.setDataHandlerEnv(dataHandlerEnv);

        if (_outputDataHandler != null) {
            _outputDataHandler.setDataHandlerEnv(dataHandlerEnv);
        }
    }

    /**
     * Starts the archive on the output data handler.
     * @param archive
     * @throws JLoaderException
     */
    public void startArchive(IArchive archive) throws JLoaderException {
        if (_outputDataHandler == null) {
            throw new IllegalStateException("No output DataHandler defined for this CollatingDataHandler. Check config.xml <data-handler> configuration");
        }

        _outputDataHandler.startArchive(archive);
    }

    // ------ archive processing ---------------------------------------------

    /**
     * Collates multiple incoming entries; only the first one is forwarded
     * to the output data handler.
     * @param entry
     * @throws JLoaderException
     */
    public void startEntry(IArchiveEntry entry) throws JLoaderException {
        // Kept across entries until endArchive clears it.
        if (_firstEntry == null) {
            _firstEntry = entry;
        }

        _currentEntry = entry;
    }

    /**
     * This call is collated since there is a single root element represented for
     * an entire response.
     * @param element
     * @throws JLoaderException
     */
    public void startRootElement(IElement element) throws JLoaderException {
        if (_rootElement == null) {
            _rootElement = element;
        }

        // always set the current element since this is used for lookups
        _currentElement = element;
    }

    /**
     * Clearing the current data makes an endCounterData without a matching startCounterData do
     * nothing.
     */
    public void startCounterGroup(ICounterGroup group) throws JLoaderException {
        _currentCounterGroup = group;
        _currentCounterData = null;
    }

    /**
     * Groups with the same key, across any number of entries, merge into one CounterGroupData.
     */
    public void initCounterGroup() throws JLoaderException {
        _currentCounterGroupData = (ICounterGroupData) _counterGroupDataMap.get(_currentCounterGroup.getKey());
        if (_currentCounterGroupData == null) {
            _currentCounterGroupData = new CounterGroupData(_currentCounterGroup);

            _counterGroupDataMap.put(_currentCounterGroup.getKey(), _currentCounterGroupData);
            _counterGroupList.add(_currentCounterGroup);
        }
    }

    public void startCounterData(ICounterData counterData) throws JLoaderException {
        _currentCounterData = counterData;
    }

    public void startCounterDataArray(ICounterDataArray counterDataArray) throws JLoaderException {

    }

    public void endCounterData() throws JLoaderException {

        if (_currentCounterData != null) {
            ICounterDataKey key = _currentCounterData.getKey();
            // The first datum stored for a key wins. Later duplicates and data with a null key are
            // dropped.
            if (key != null && !_currentCounterGroupData.containsCounterData(key)) {
                _currentCounterGroupData.putCounterData(key, _currentCounterData);
            }
            _currentCounterData = null;
        }
    }

    /**
     * Only the cursors are cleared. The collated group data stays in the map until endArchive.
     */
    public void endCounterGroup() throws JLoaderException {
        _currentCounterGroupData = null;
        _currentCounterGroup = null;
        _currentCounterData = null;

    }

    /**
     * This call is collated since there is a single root element represented for
     * an entire response.
     * @throws JLoaderException
     */
    public void endRootElement() throws JLoaderException {
        _currentElement = null;
    }

    /**
     * Not forwarded. The output handler sees a single entry, sent from endArchive.
     */
    public void endEntry() throws JLoaderException {
        _currentEntry = null;
    }

    /**
     * When ending the archive, this handler determines where the output
     * is supposed to go and what type it is:
     *
     * <ul>
     *   <li>Single output handler that cannot process bulk data simply
     *       causes all entry response objects to be simulated to the
     *       output handler.</li>
     * </ul>
     * @throws JLoaderException
     */
    public void endArchive() throws JLoaderException {

        // run the bulk processors on the collated data
        runBulkProcessors(_counterGroupDataMap, _counterGroupList);

        // Bulk processors have already run on the collated data, on both paths.
        if (_outputDataHandler.requiresBulkData()) {

            // the configured output data handler is capable of handling
            // bulk data.  send all results.
            try {
                _outputDataHandler.bulkCounterGroupData(_counterGroupDataMap, _counterGroupList);
            }
            finally {
                // cleared as on the replay path, so the next archive sends only its own data
                clearCollatedData();
            }
        }
        else {
            // Replays everything as one entry with one root element. Groups come in first-seen
            // order, each datum as a start/end pair.
            try {
                // output data handler cannot take bulk data
                // send data otherwise
                Iterator groups = _counterGroupList.iterator();

                // start the root analogs
                _outputDataHandler.startEntry(_firstEntry);
                _outputDataHandler.startRootElement(_rootElement);

                while (groups.hasNext()) {
                    ICounterGroup group = (ICounterGroup) groups.next();

                    _outputDataHandler.startCounterGroup(group);
                    _outputDataHandler.initCounterGroup();

                    // cycle through counter data
                    ICounterGroupData cgData = (ICounterGroupData) _counterGroupDataMap.get(group.getKey());
                    // Never null, because initCounterGroup adds a group to the list and the map
                    // together.
                    Iterator counterData = cgData.getCounterDataIterator();
                    while (counterData.hasNext()) {

                        ICounterData data = (ICounterData) counterData.next();

                        _outputDataHandler.startCounterData(data);
                        _outputDataHandler.endCounterData();
                    }
                    _outputDataHandler.endCounterGroup();
                }

                // end of entry done
                _outputDataHandler.endEntry();
            }
            finally {
                // Cleared in finally, so a failed replay does not carry state into the next
                // archive. The output archive is ended only if the replay completed.
                clearCollatedData();
            }

            _outputDataHandler.endArchive();
        }
    }

    private void clearCollatedData() {
        _counterGroupDataMap.clear();
        _counterGroupList.clear();
        _currentCounterGroupData = null;
        _firstEntry = null;
        _rootElement = null;
    }

    // ------ base data handler operations -----------------------------------

    /**
     * Looks up counter data by key in the current counter group.
     * @param key
     * @return the counter data, or null if there is none
     */
    public ICounterData getCounterDataForKey(ICounterDataKey key) {
        // Null when no group is initialised or the key is absent.
        ICounterData answer = null;

        if (_currentCounterGroupData != null) {
            answer = _currentCounterGroupData.getCounterData(key);
        }

        return answer;
    }

    /**
     * Return the output data handler used by this collator.
     * @return a list
     */
    public List getOutputDataHandlers() {
        // Always exactly one element, which is null before setOutputHandler is called.
        List handlers = new ArrayList();
        handlers.add(_outputDataHandler);
        return handlers;
    }

    /**
     * Accepts already collated data and forwards it to the output handler,
     * which must be capable of bulk processing.
     * @param counterGroupDataMap
     * @param counterGroupList
     * @throws JLoaderException
     */
    public void bulkCounterGroupData(Map counterGroupDataMap, List counterGroupList) throws JLoaderException {

        if (_outputDataHandler == null) {
            throw new IllegalStateException("No output DataHandler defined for this CollatingDataHandler. Check config.xml <data-handler> configuration");
        }

        // The base handling runs before the bulk capability check, so it has already happened when
        // that check throws.
        super.bulkCounterGroupData(counterGroupDataMap, counterGroupList);
        if (!_outputDataHandler.requiresBulkData()) {
            throw new JLoaderConfigException("CollatingDataHandler must have an output data handler capable of bulk processing when accepting bulk data");
        }
        else {
            _outputDataHandler.bulkCounterGroupData(counterGroupDataMap, counterGroupList);
        }
    }
}
