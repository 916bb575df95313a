/*
 * Records the outcome of one file load by calling a stored procedure through FileDecodeDAO.
 * configure can replace the default procedure name, so it should run before registerFileLoadEvent.
 * The element name passed to the procedure is the distinguished name rendered by RanosDNPrinter
 * and then upper-cased.
 */
package com.jalnorex.jloader.processor.vendor.ericsson.umts;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.core.api.IFileDecode;
import com.jalnorex.jloader.processor.core.model.ProcessorConfiguration;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedName;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.sql.FileDecodeDAO;

import java.sql.Connection;
import java.util.Date;

public class RanosFileDecode implements IFileDecode {

    private String _procedureName =  "jloader_util.register_file_load_event";

    public RanosFileDecode() {
	super();
    }

    public void configure(ProcessorConfiguration config) throws JLoaderException {

	// A missing property keeps the default procedure name, but an empty value is still taken as
	// the new name.
	String value = config.getProperty("register-file-load-event-procedure-name");

	if (null != value) {

	    _procedureName = value;
	}
    }

    public void registerFileLoadEvent(Connection connection,
		    String parserName,
		    String fileType,
		    IDistinguishedName dn,
		    String fileName,
		    Date   dataTimeGMT,
		    int    fileLoadFailCount) throws JLoaderException {

	FileDecodeDAO dao = new FileDecodeDAO(connection,
		    _procedureName);

	String errorMessage = "";

	if (0 != fileLoadFailCount) {
	    // create an error message
	    errorMessage = "Error count = " + fileLoadFailCount;
	}

	RanosDNPrinter printer = new RanosDNPrinter();

	dn.print(printer);

	// Success is derived from a zero fail count, so any nonzero count, even a negative one, marks
	// the load as failed and carries the "Error count = n" message built above.
	dao.call((fileLoadFailCount == 0),
			    errorMessage,
			    parserName,
			    fileType,
			    "RNC",
			    printer.toString().toUpperCase(),
			    fileName,
			    dataTimeGMT,
			    1);
    }
}
