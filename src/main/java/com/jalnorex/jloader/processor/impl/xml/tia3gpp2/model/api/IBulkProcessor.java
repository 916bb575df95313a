package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.core.model.DataHandlerConfiguration;

import java.util.List;
import java.util.Map;

/**
 * Works on collated counter group data as a whole.
 */
public interface IBulkProcessor
{
    void configure(DataHandlerConfiguration configuration) throws JLoaderException;

    /**
     * Returns a list of ICounterDataPacket.
     */
    List process(ICounterGroupDictionary counterGroupDictionary, Map counterGroupDataMap, List counterGroupList)
        throws JLoaderException;
}
