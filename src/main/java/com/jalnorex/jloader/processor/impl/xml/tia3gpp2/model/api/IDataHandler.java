package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.core.model.DataHandlerConfiguration;

import java.io.Writer;
import java.util.List;
import java.util.Map;

/**
 * One link of a processor's data handler chain. It receives the parsed data as nested start and
 * end events (archive, entry, root element, counter group, counter data), or in bulk, and may hand
 * them on to its output handlers.
 */
public interface IDataHandler
{
    void configure(DataHandlerConfiguration configuration) throws JLoaderException;

    void setOutputHandler(IDataHandler outputHandler) throws JLoaderException;

    List getOutputDataHandlers();

    void setCounterGroupDictionary(ICounterGroupDictionary counterGroupDictionary);

    void setDataHandlerEnv(IDataHandlerEnv env);

    void setDebugWriter(Writer debugWriter);

    void startArchive(IArchive archive) throws JLoaderException;

    void startEntry(IArchiveEntry entry) throws JLoaderException;

    void startRootElement(IElement element) throws JLoaderException;

    void startCounterGroup(ICounterGroup counterGroup) throws JLoaderException;

    void initCounterGroup() throws JLoaderException;

    void startCounterData(ICounterData counterData) throws JLoaderException;

    void startCounterDataArray(ICounterDataArray counterDataArray) throws JLoaderException;

    void endCounterData() throws JLoaderException;

    void discardCurrentCounterData();

    void endCounterGroup() throws JLoaderException;

    void endRootElement() throws JLoaderException;

    void endEntry() throws JLoaderException;

    void endArchive() throws JLoaderException;

    void complete() throws JLoaderException;

    boolean requiresBulkData();

    /**
     * counterGroupDataMap maps group keys to ICounterGroupData; counterGroupList holds the groups
     * in order.
     */
    void bulkCounterGroupData(Map counterGroupDataMap, List counterGroupList) throws JLoaderException;

    /**
     * Returns null when the handler holds no data for the key.
     */
    ICounterData getCounterDataForKey(ICounterDataKey key);

    IElement getCurrentRootElement();

    ICounterGroup getCurrentCounterGroup();
}
