package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.core.model.ProcessorConfiguration;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IArchive;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IArchiveEntry;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterDataArray;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IElement;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IModelFactory;

/**
 * Creates the plain model objects. Each object is linked to the last one created at the level
 * above it, so counter data belongs to the last created counter group.
 */
public class BaseModelFactory implements IModelFactory
{
    protected IArchive _currentArchive;
    protected IArchiveEntry _currentEntry;
    protected IElement _currentElement;
    protected ICounterGroup _currentCounterGroup;
    protected ICounterData _currentCounterData;

    public void configure(ProcessorConfiguration processorConfiguration)
        throws JLoaderException
    {
    }

    public IArchive createArchive(String archiveName)
    {
        _currentArchive = new Archive(archiveName);
        return _currentArchive;
    }

    public IArchiveEntry createEntry(String entryName)
    {
        _currentEntry = new ArchiveEntry(_currentArchive, entryName);
        return _currentEntry;
    }

    public IElement createRootElement()
    {
        _currentElement = new RootElement(_currentEntry);
        return _currentElement;
    }

    public ICounterGroup createCounterGroup()
    {
        _currentCounterGroup = new CounterGroup(_currentElement);
        _currentCounterData = null;
        return _currentCounterGroup;
    }

    /**
     * The counters come from the parsed file, so there is nothing to set up here.
     */
    public void initCounterGroup()
        throws JLoaderException
    {
    }

    public ICounterData createCounterData()
    {
        _currentCounterData = new CounterData(_currentCounterGroup);
        return _currentCounterData;
    }

    public ICounterDataArray createCounterDataArray()
    {
        return new CounterDataArray();
    }
}
