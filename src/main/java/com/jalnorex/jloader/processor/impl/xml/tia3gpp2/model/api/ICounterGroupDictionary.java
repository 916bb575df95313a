package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.core.model.ProcessorConfiguration;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.sql.CounterGroupMapping;

/**
 * Finds the table mapping of a counter group.
 */
public interface ICounterGroupDictionary
{
    void configure(ProcessorConfiguration configuration, String key) throws JLoaderException;

    /**
     * Returns null when the group has no mapping.
     */
    CounterGroupMapping findCounterGroupMapping(ICounterGroup counterGroup) throws JLoaderException;

    boolean isIgnoreCase();

    void addVendorAttributes(ICounterGroup counterGroup, IDataHandlerEnv env) throws JLoaderException;
}
