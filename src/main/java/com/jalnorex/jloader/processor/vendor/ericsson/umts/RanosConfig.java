package com.jalnorex.jloader.processor.vendor.ericsson.umts;

import com.jalnorex.jloader.common.JLoaderConfigException;
import com.jalnorex.jloader.common.JLoaderException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

/**
 * Key/value configuration read from a comma separated file, used in processing Ericsson UMTS RAN elements.
 */

public class RanosConfig extends Properties {

    public    static final long  serialVersionUID = 1L;

    /**
     * Only the first comma splits a line, so a value may itself contain commas.
     */
    private   static final char  SEPARATOR        = ',';

    public void readFile(String fileName) throws JLoaderException {

	File file = new File(fileName);

	// A missing or unreadable file fails here with a config exception, before any read is tried.
	if (   (false == file.exists())
	    || (false == file.canRead())) {

	    // can't open the config file for reading
	    throw new JLoaderConfigException("Unable to open RANOSconfig file for reading: "
			+ fileName);
	}

	BufferedReader in = null;

	// parse the config file
	try {
	    FileReader r = new FileReader(fileName);

	    in = new BufferedReader(r);
	    
	    String line;
	    String val;
	    
	    while (null != (line = in.readLine())) {

		line = line.trim();
		
		// Lines are trimmed first, so blank lines and indented '#' comments are both skipped.
		if (   (line.length() > 0)

		    && (line.charAt(0) != '#')) {

		    // Key and value are not trimmed around the comma: 'a , b' gives key 'a ' and value '
		    // b'. A line such as 'k,' stores an empty value.
		    int i = line.indexOf(SEPARATOR);

		    // ignore any line that doesn't contain a non-empty key
		    if (i > 0) {
			val = "";

			String key = line.substring(0, i);

			if (i < (line.length() - 1))

			    val = line.substring(i + 1);
			
			// A repeated key keeps the last value read.
			setProperty(key, val);
		    }
		}
	    }
	} catch (IOException e) {
	    throw new JLoaderConfigException("IO Error reading RANOSconfig file: "
			+ fileName
			+ ", reason="
			+ e.getMessage());
	} finally {
	    // Close failures are ignored, so they never replace a read error or undo a completed load.
	    try {

		if (null != in) {
		    in.close();
		}
	    } catch (Exception e1) {
		// eat 'em
	    }
	}
    }
}
