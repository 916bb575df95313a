package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.core.model.ProcessorConfiguration;

/**
 * Creates the model objects for the parser. Each object is linked to the last one created at the
 * level above it: an entry to the archive, a root element to the entry, a counter group to the
 * root element and counter data to the counter group.
 */
public interface IModelFactory
{
    void configure(ProcessorConfiguration configuration) throws JLoaderException;

    IArchive createArchive(String archiveName);

    IArchiveEntry createEntry(String entryName);

    IElement createRootElement();

    ICounterGroup createCounterGroup();

    void initCounterGroup() throws JLoaderException;

    ICounterData createCounterData();

    ICounterDataArray createCounterDataArray();
}
