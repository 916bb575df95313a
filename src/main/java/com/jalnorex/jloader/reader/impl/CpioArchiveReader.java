/*
 * Unpacks a cpio stream. processFileEntry runs processCpioFile, which walks the entries in order,
 * skips directories, and hands each remaining entry to the inherited
 * FileArchiveReader.processFileEntry, adding up the ints it returns. After the walk, an inherited
 * getArchiveCount() of zero fails the whole archive. An IOException while reading becomes an
 * ArchiveReaderException. A JLoaderException from any entry stops the walk and propagates.
 */
package com.jalnorex.jloader.reader.impl;

import com.jalnorex.common.io.cpio.CpioEntry;
import com.jalnorex.common.io.cpio.CpioInputStream;
import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.reader.api.ArchiveReader;
import com.jalnorex.jloader.reader.api.ArchiveReaderException;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.lang.Validate;
import org.apache.log4j.Logger;

public class CpioArchiveReader extends FileArchiveReader implements ArchiveReader {

	// logs under the tar reader's category
	private static final Logger _logger = Logger
			.getLogger(TarArchiveReader.class);

	String _compression = "";

	public CpioArchiveReader() {
		super();
	}

	public int processFileEntry(InputStream inputStream, String fullPath,
			String fileName) throws ArchiveReaderException, JLoaderException {
		Validate.notNull(inputStream, "InputStream is null");
		Validate.notEmpty(fileName, "fileName not specified");

		_logger.info("processFileEntry: " + fileName);

		int result = processCpioFile(inputStream, fileName);

		// Checked only after the whole walk, so it fails the archive even when processCpioFile
		// returned 0.
		if (getArchiveCount() == 0) {
			throw new ArchiveReaderException("cpio file " + fileName
					+ " contained no entries");
		}

		_logger.info("processFileEntry: complete result: " + result
				+ "  archive count: " + getArchiveCount());

		return result;
	}

	private int processCpioFile(InputStream inputStream, String fileName)
			throws ArchiveReaderException, JLoaderException {
		CpioEntry entry = null;
		CpioInputStream cpioInputStream = null;

		int errorCount = 0;

		try {
			cpioInputStream = new CpioInputStream(inputStream);

			while ((entry = cpioInputStream.getNextEntry()) != null) {

				if (entry.isDirectory()) {
					continue;
				}
				_logger.info("processCpioFile: processing: " + entry.getName());

				// The parent reads from the cpio stream positioned at the current entry, with the
				// archive name as fullPath and the entry name as fileName.
				errorCount += super.processFileEntry(cpioInputStream, fileName,
						entry.getName());
			}

		} catch (IOException ioe) {
			_logger.error("processCpioFile: " + ioe.getMessage());
			throw new ArchiveReaderException(ioe.getMessage(), ioe);
		} finally {
			if (_logger.isDebugEnabled()) {
				_logger.debug("processCpioFile: complete");
			}
		}

		return errorCount;
	}
}
