/*
 * Implements IFileDecode so that file load events are never registered, and configure only records
 * a stored-procedure name taken from the configuration.
 */
package com.jalnorex.jloader.processor.vendor.lucent.umts;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.core.api.IFileDecode;
import com.jalnorex.jloader.processor.core.model.ProcessorConfiguration;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedName;

import java.sql.Connection;
import java.util.Date;

public class RncCnFileDecode implements IFileDecode 
{
	/**
	 * Default name, kept unless configure finds the register-file-load-event-procedure-name
	 * property.
	 */
	private String _procedureName = "jloader_util.register_file_load_event";

	public RncCnFileDecode() {
	}

	// File load events are not registered
	public void registerFileLoadEvent(Connection dbConnection, String fileName,
			String elementId, IDistinguishedName dn, String counterGroup,
			Date startTs, int recordCount) throws JLoaderException
	{
	}

	public void configure(ProcessorConfiguration config) throws JLoaderException
	{
		String procedureName = config.getProperty("register-file-load-event-procedure-name");
		// Only a missing property keeps the default; an empty string set in the configuration
		// still replaces it.
		if (procedureName != null) {
			_procedureName = procedureName;
		}
	}
}
