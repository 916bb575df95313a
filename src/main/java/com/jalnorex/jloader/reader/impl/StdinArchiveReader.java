/*
 * Reads the data to load from standard input. processFile passes the given name as both fullPath
 * and fileName. openInputStream uses the name only for its check, then wraps System.in in a buffer
 * kept in _inputStream so that closeInputStream can close it.
 */
package com.jalnorex.jloader.reader.impl;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.reader.api.ArchiveReader;
import com.jalnorex.jloader.reader.api.ArchiveReaderException;
import com.jalnorex.jloader.reader.api.BaseArchiveReader;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.lang.Validate;

/**
 * Archive reader implementation that reades from stdin
 * 
 * 
 */
public class StdinArchiveReader extends BaseArchiveReader implements
		ArchiveReader {

	// the inputstream to process
	private InputStream _inputStream = null;

	@Override
	public int processFile(String fileName) throws ArchiveReaderException,
			JLoaderException {
		return processFileEntry(openInputStream(fileName), fileName,
				fileName);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.jalnorex.jloader.reader.api.BaseArchiveReader#openInputStream(java
	 * .lang.String)
	 */
	@Override
	protected InputStream openInputStream(String fileName) {
		// Rejects an empty name as well as null, even though the name is not used to open
		// anything.
		Validate.notEmpty(fileName, "fileName is null");

		_inputStream = new BufferedInputStream(System.in);
		return _inputStream;
	}

	@Override
	protected void closeInputStream() throws ArchiveReaderException {
		try {
			// The field is still null when close is called before any open.
			if (_inputStream != null) {
				// Closing the buffer also closes System.in, so later reads of standard input in
				// this process fail.
				_inputStream.close();
			}
		} catch (IOException ioe) {
			throw new ArchiveReaderException("Unable to close input stream",
					ioe);
		}
	}

}
