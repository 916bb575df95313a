/*
 * Declares a pluggable recorder of loaded files: configure takes the processor configuration, and
 * registerFileLoadEvent takes the entry name, file type, distinguished name, timezone
 * abbreviation, timestamp and error count.
 */
package com.jalnorex.jloader.processor.core.api;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.core.model.ProcessorConfiguration;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedName;

import java.sql.Connection;
import java.util.Date;

/**
 * Records that a file was loaded; loaded through file-decode-class.
 */
public interface IFileDecode
{
    void configure(ProcessorConfiguration configuration) throws JLoaderException;

    /**
     * The connection comes from the caller, who owns its transaction.
     */
    void registerFileLoadEvent(Connection connection, String entryName, String fileType,
                               IDistinguishedName dn, String entryTimezoneAbbreviation,
                               Date tstamp, int errorCount) throws JLoaderException;
}
