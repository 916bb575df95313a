package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api;

import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.AttributeValues;

/**
 * One entry of an archive. Its attributes are the ones the processor's pattern matched in the
 * entry name.
 */
public interface IArchiveEntry extends AttributeValues
{
    String getEntryName();

    IArchive getArchive();
}
