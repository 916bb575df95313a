package com.jalnorex.jloader.reader.impl;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.reader.api.ArchiveReader;
import com.jalnorex.jloader.reader.api.ArchiveReaderException;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.commons.lang.Validate;
import org.apache.log4j.Logger;

/**
 * Used to process a series of files that are contained in gzip format.
 * 
 * 
 */
public class GZipArchiveReader extends FileArchiveReader implements
		ArchiveReader {

	private static final Logger _logger = Logger
			.getLogger(GZipArchiveReader.class);

	public int processFileEntry(InputStream inputStream, String fullPath,
			String fileName) throws ArchiveReaderException, JLoaderException {
		Validate.notNull(inputStream, "InputStream is null");
		Validate.notEmpty(fileName, "fileName not specified");

		_logger.info("processFileEntry: " + fileName);

		GZIPInputStream gzipInputStream = null;

		// test the stream
		try {
			// The constructor reads the gzip header, so an empty or non-gzip stream fails here
			// with an IOException.
			gzipInputStream = new GZIPInputStream(inputStream);

			if (gzipInputStream.available() == 0) {
				throw new ArchiveReaderException(
						"Reached end of gzip stream before any processing");
			}
		} catch (IOException ioe) {
			throw new ArchiveReaderException(ioe.getMessage(), ioe);
		}

		// create the name of the file - strip off the gz suffix
		String suffix = getReaderConfig().getSuffix();
		// Cuts the configured suffix's length off the end without checking that the name ends with
		// it, e.g. "data.csv.gz" with ".gz" gives "data.csv". A name shorter than the suffix makes
		// substring throw.
		String newFileName = fileName.substring(0, fileName.length()
				- suffix.length());

		// append a suffix to the filename if configured to do so
		if (getReaderConfig().hasAppendSuffix()) {
			newFileName += getReaderConfig().getAppendSuffix();
		}

		if (_logger.isDebugEnabled()) {
			_logger.debug("passing on ungzipped entry for processing "
					+ newFileName);
		}

		// The original name goes in as the path and the stripped name as the entry name.
		return super.processFileEntry(gzipInputStream, fileName,
				newFileName);
	}

}
