package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api;

/**
 * One input archive, the outermost level of the data handler events.
 */
public interface IArchive
{
    String getArchiveName();
}
