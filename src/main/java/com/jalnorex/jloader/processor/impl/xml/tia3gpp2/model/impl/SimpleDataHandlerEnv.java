/*
 * Returns the collaborators given to the constructor unchanged from its getters and keeps per-file
 * state that callers update while a file is read. That state is an error tally plus the file's DN,
 * header DN, type and timestamp. The getters and setters can be called in any order. Nothing here
 * resets the state, so an instance used for a second file keeps the first file's values until they
 * are set again.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl;

import com.jalnorex.common.util.ITimeZoneOffset;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroupDictionary;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandler;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandlerEnv;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandlerTimers;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedName;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedNameRewriter;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IElementList;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IModelFactory;

import java.util.Date;
import java.util.Properties;

/**
 * A data handler environment built from the given parts, for running the parser outside a stream
 * processor. It has no element list.
 */
public class SimpleDataHandlerEnv implements IDataHandlerEnv
{
    private IDataHandler _dataHandler;
    private IDistinguishedNameRewriter _dnRewriter;
    private ICounterGroupDictionary _counterGroupDictionary;
    private IModelFactory _modelFactory;
    private Properties _properties;
    private IDataHandlerTimers _timers;
    private ITimeZoneOffset _timeZoneOffset;
    /**
     * The running error total starts at 0. The int overload adds its argument as given, so passing
     * 3 after two single increments leaves 5.
     */
    private int _totalErrorCount = 0;
    /**
     * The four file-level values start null and keep only the last value set; a getter called
     * before its setter returns null.
     */
    private IDistinguishedName _fileDN;
    private IDistinguishedName _fileHeaderSN;
    private String _fileType;
    private Date _fileTstamp;

    public SimpleDataHandlerEnv(IDataHandler dataHandler, IDistinguishedNameRewriter dnRewriter,
            ICounterGroupDictionary counterGroupDictionary, IModelFactory modelFactory,
            Properties properties, IDataHandlerTimers timers, ITimeZoneOffset timeZoneOffset)
    {
        _dataHandler = dataHandler;
        _dnRewriter = dnRewriter;
        _counterGroupDictionary = counterGroupDictionary;
        _modelFactory = modelFactory;
        _properties = properties;
        _timers = timers;
        _timeZoneOffset = timeZoneOffset;
    }

    public IDataHandler getDataHandler()
    {
        return _dataHandler;
    }

    public IModelFactory getModelFactory()
    {
        return _modelFactory;
    }

    public ICounterGroupDictionary getCounterGroupDictionary()
    {
        return _counterGroupDictionary;
    }

    public IDistinguishedNameRewriter getDNRewriter()
    {
        return _dnRewriter;
    }

    public ITimeZoneOffset getTimeZoneOffset()
    {
        return _timeZoneOffset;
    }

    /**
     * Looks the key up in the Properties given to the constructor, including that object's
     * defaults, and returns null when the key is absent.
     */
    public String getProperty(String key)
    {
        return _properties.getProperty(key);
    }

    public IDataHandlerTimers getTimers()
    {
        return _timers;
    }

    /**
     * Gives null rather than an empty list, so anything that reads the element list through this
     * environment receives null.
     */
    public IElementList getElementList()
    {
        return null;
    }

    public void incrementTotalErrorCount()
    {
        _totalErrorCount++;
    }

    /**
     * Adds the count exactly as given, with no check on its sign or size.
     */
    public void incrementTotalErrorCount(int count)
    {
        _totalErrorCount += count;
    }

    public int getTotalErrorCount()
    {
        return _totalErrorCount;
    }

    public IDistinguishedName getFileDN()
    {
        return _fileDN;
    }

    public void setFileDN(IDistinguishedName fileDN)
    {
        _fileDN = fileDN;
    }

    public IDistinguishedName getFileHeaderSN()
    {
        return _fileHeaderSN;
    }

    public void setFileHeaderSN(IDistinguishedName fileHeaderSN)
    {
        _fileHeaderSN = fileHeaderSN;
    }

    public String getFileType()
    {
        return _fileType;
    }

    public void setFileType(String fileType)
    {
        _fileType = fileType;
    }

    public Date getFileTstamp()
    {
        return _fileTstamp;
    }

    public void setFileTstamp(Date fileTstamp)
    {
        _fileTstamp = fileTstamp;
    }
}
