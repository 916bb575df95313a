/*
 * Removes duplicate counter-data rows from the handler event stream before passing events on to a
 * single downstream handler. Archive, entry, root element and group events go straight through,
 * while startCounterData and startCounterDataArray only hold their argument until endCounterData
 * decides what to do with it. A row counts as a duplicate when its pair of distinguished name and
 * timestamp was already seen in the current counter group. The set of seen pairs is emptied at
 * each group end, so rows are only compared within one group.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.impl;

import com.jalnorex.jloader.common.JLoaderConfigException;
import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.core.model.DataHandlerConfiguration;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IArchive;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IArchiveEntry;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterDataArray;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandler;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandlerEnv;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedName;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IElement;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.AttributeValuesMap;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.BaseDataHandler;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.CounterDataKey;

import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UniqueDataHandler extends BaseDataHandler
{
    /**
     * Pairs of distinguished name and timestamp already forwarded in the current group; whether a
     * pair matches depends on CounterDataKey's equals and hashCode.
     */
    Set _counterDataKeys = new HashSet();
    /**
     * Position of the TSTAMP counter in the current group, set by initCounterGroup; while it is
     * negative, the timestamp is read from the TSTAMP attribute instead.
     */
    int _tstampIndex = -1;

    IDataHandler _outputDataHandler = null;
    /**
     * Array held back from startCounterDataArray until endCounterData forwards it or drops it
     * together with its row.
     */
    ICounterDataArray _currentCounterDataArray;

    public void setOutputHandler(IDataHandler outputHandler) throws JLoaderException
    {
        // A second call is rejected rather than replacing the first handler, because only one
        // downstream handler receives events.
        if (_outputDataHandler != null)
        {
            throw new JLoaderConfigException("Config Error! " +
                                             "UniqueDataHandler supports only a single output data handler. Check config.xml");
        }
        _outputDataHandler = outputHandler;
        _outputDataHandler.setDataHandlerEnv(getDataHandlerEnv());
    }

    /**
     * The output handler shares this handler's environment.
     */
    public void setDataHandlerEnv(IDataHandlerEnv env)
    {
        super.setDataHandlerEnv(env);
        if (_outputDataHandler != null)
            _outputDataHandler.setDataHandlerEnv(env);
    }

    public void setDebugWriter(Writer w) { }

    /**
     * No configuration properties are read, so deduplication has no settings.
     */
    public void configure(DataHandlerConfiguration configuration) throws JLoaderException
    {}

    public void complete() throws JLoaderException
    {
        _outputDataHandler.complete();
    }

    public List getOutputDataHandlers()
    {
        ArrayList oList = new ArrayList();
        oList.add(_outputDataHandler);
        return oList;
    }

    public void endArchive() throws JLoaderException
    {
        _outputDataHandler.endArchive();
    }

    public void endCounterData() throws JLoaderException
    {
        // No row was started (a group without a mapping): nothing to do.
        if (_currentCounterData == null)
            return;
        boolean forwardIt = true;

        //to track uniqueness, retrieve timestamp: if TSTAMP is a counter use it as the timestamp.

        Date timeStamp = null;

        // Example: if initCounterGroup found TSTAMP at index 3, the timestamp is value 3 of the
        // row cast to Date; with index -1, the TSTAMP attribute text is parsed through
        // AttributeValuesMap.toDate.
        if (_tstampIndex >= 0)
        {
            //if TSTAMP is a counter, retrieve it as is
            timeStamp = (Date)_currentCounterData.getValue(_tstampIndex);
        }
        else
        {
            //otherwise it should be an attribute, and if so, retrieve with the attribute dict.
            String timeStampText = _currentCounterData.getAttribute("TSTAMP");
            if (timeStampText != null)
                timeStamp = AttributeValuesMap.toDate(timeStampText);
        }

        IDistinguishedName dnObj = _currentCounterData.getDistinguishedName();
        if (dnObj == null || timeStamp == null)
        {
            //if dn or ts are missing - can't dedupe, so send on forward -
            forwardIt = true;
        }
        else
        {
            // The key is recorded only when the row is forwarded, so the first occurrence goes
            // downstream and later rows in this group with the same name and timestamp are
            // dropped.
            CounterDataKey cdkey = new CounterDataKey(dnObj, timeStamp);

            forwardIt = _counterDataKeys.contains(cdkey) == false;

            if (forwardIt)
                _counterDataKeys.add(cdkey);
        }

        if (forwardIt)
        {
            _outputDataHandler.startCounterData(_currentCounterData);

            // The held array is replayed between start and end, so the output handler sees the
            // events in the same order this handler received them.
            if (_currentCounterDataArray != null)
                _outputDataHandler.startCounterDataArray(_currentCounterDataArray);

            _outputDataHandler.endCounterData();
        }

        // Both held references are cleared whether or not the row was forwarded, so an
        // endCounterData with no new row after it returns early at the top.
        _currentCounterDataArray = null;
        _currentCounterData = null;
    }

    public void endCounterGroup() throws JLoaderException
    {
        //clear the set when each counter group ends - as each distinct set of counters should be checked.
        _counterDataKeys.clear();
        super.endCounterGroup();

        _outputDataHandler.endCounterGroup();
    }

    public void endEntry() throws JLoaderException
    {
        _outputDataHandler.endEntry();
    }

    public void endRootElement() throws JLoaderException
    {
        _outputDataHandler.endRootElement();
    }

    public void initCounterGroup() throws JLoaderException
    {
        _outputDataHandler.initCounterGroup();
        // Relies on startCounterGroup having already stored the group, so startCounterGroup must
        // be called before initCounterGroup.
        _tstampIndex = _currentCounterGroup.getCounterIndex("TSTAMP");
    }

    public void startArchive(IArchive archive) throws JLoaderException
    {
        if (_outputDataHandler == null)
            throw new IllegalStateException("No output DataHandler defined for this UniqueDataHandler");

        _outputDataHandler.startArchive(archive);
    }

    public void startCounterData(ICounterData counterData) throws JLoaderException
    {
        // The row is only stored here; endCounterData decides whether to forward it once any array
        // for it has arrived.
        _currentCounterData = counterData;
    }

    public void startCounterDataArray(ICounterDataArray counterDataArray) throws JLoaderException
    {
        _currentCounterDataArray = counterDataArray;
    }

    public void startCounterGroup(ICounterGroup counterGroup) throws JLoaderException
    {
        _outputDataHandler.startCounterGroup(counterGroup);
        _currentCounterGroup = counterGroup;
    }

    public void startEntry(IArchiveEntry entry) throws JLoaderException
    {
        _outputDataHandler.startEntry(entry);
    }

    public void startRootElement(IElement element) throws JLoaderException
    {
        _currentElement = element;
        _outputDataHandler.startRootElement(element);
    }

}
