package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api;

import com.jalnorex.common.util.ITimeZoneOffset;

import java.util.Date;

/**
 * What the parser and the data handlers share: the handler chain, the model factory, the
 * dictionary and rewriter, the processor properties, the error count and the file header values.
 */
public interface IDataHandlerEnv
{
    IDataHandler getDataHandler();

    IModelFactory getModelFactory();

    ICounterGroupDictionary getCounterGroupDictionary();

    IDistinguishedNameRewriter getDNRewriter();

    ITimeZoneOffset getTimeZoneOffset();

    String getProperty(String key);

    IDataHandlerTimers getTimers();

    IElementList getElementList();

    void incrementTotalErrorCount();

    void incrementTotalErrorCount(int count);

    int getTotalErrorCount();

    IDistinguishedName getFileDN();

    void setFileDN(IDistinguishedName fileDN);

    IDistinguishedName getFileHeaderSN();

    void setFileHeaderSN(IDistinguishedName fileHeaderSN);

    String getFileType();

    void setFileType(String fileType);

    Date getFileTstamp();

    void setFileTstamp(Date fileTstamp);
}
