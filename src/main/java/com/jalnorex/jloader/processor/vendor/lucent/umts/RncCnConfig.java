package com.jalnorex.jloader.processor.vendor.lucent.umts;

import com.jalnorex.jloader.common.JLoaderConfigException;
import com.jalnorex.jloader.common.JLoaderException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

/**
 * Use a Properties object to read property files, but have simple lines, not the Properties standard name=value lines.
 */

public class RncCnConfig extends Properties {

	public static final long serialVersionUID = 1L;

	private static final char SEPARATOR = ',';
	
	public RncCnConfig() {
	}
	
	/**
	 * Instead of name=value lines expect lines to have a comma separeted name value pair. The
	 * name and value will be separated at the first occurence of this character.
	 * 
	 */
	
	public void readFile(String fileName) throws JLoaderException
	{
		File f = new File(fileName);
		// A missing or unreadable file is a configuration error, not an empty configuration.
		if (f.exists() && f.canRead()) {
			FileReader fr = null;
			BufferedReader br = null;
			try {
				fr = new FileReader(fileName);
				br = new BufferedReader(fr);
				String line;
				while ((line = br.readLine()) != null) {
					//whitespace around the comma is part of the key/value pair and shall not be removed.
					line = line.trim();
					// Blank lines and lines whose first non-blank character is '#' are skipped.
					if ( (line.length() <= 0) || (line.charAt(0) == '#') ) {
						continue;
					}
					int sepIndex = line.indexOf(SEPARATOR);
					// Lines without a comma, or starting with one, are silently ignored. The split
					// is at the first comma, so "a,b,c" gives key "a" and value "b,c".
					if (sepIndex > 0) {
						String key = line.substring(0,sepIndex);
						String value;
						// A trailing comma, as in "a,", maps the key to an empty value.
						if (sepIndex < line.length() - 1) {
							value = line.substring(sepIndex+1);
						} else {
							value = "";
						}
						// A key repeated later in the file replaces the earlier value.
						setProperty(key,value);
					}
				}
			} catch (IOException e) {
				throw new JLoaderConfigException("IO Error reading RANOSconfig file: "+fileName+
										", reason="+e.getMessage());
			} finally {
				try {
					// Closing the BufferedReader also closes the FileReader it wraps. Close errors
					// are ignored.
					if (br != null) {
						br.close();
					}
				} catch (Exception e) {
				}
			}
				
		} else {
			throw new JLoaderConfigException("Unable to open RANOSconfig file for reading: "+
												fileName);
		}
		
	}

}
