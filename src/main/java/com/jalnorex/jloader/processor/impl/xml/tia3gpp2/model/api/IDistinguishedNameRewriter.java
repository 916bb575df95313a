package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.core.keymap.IElementManager;
import com.jalnorex.jloader.processor.core.model.ProcessorConfiguration;

/**
 * Rewrites the distinguished names of counter data before they are stored.
 */
public interface IDistinguishedNameRewriter
{
    void configure(ProcessorConfiguration configuration) throws JLoaderException;

    void setElementManager(IElementManager elementManager);

    void setCounterGroupDictionary(ICounterGroupDictionary counterGroupDictionary);

    /**
     * Returns null when the row is to be skipped.
     */
    IDistinguishedName rewrite(ICounterGroup counterGroup, IDistinguishedName distinguishedName);

    void close() throws JLoaderException;

    int getErrorCount();
}
