/*
 * Unpacks a tar stream. processFileEntry runs processTarFile, which walks the entries in order,
 * skips directories, and passes each remaining entry to the inherited
 * FileArchiveReader.processFileEntry, with the archive name as fullPath and the entry name as
 * fileName. The returned ints are summed as an error count. A JLoaderException from one entry is
 * logged and counted, so the walk goes on; an IOException ends it as an ArchiveReaderException. An
 * inherited getArchiveCount() of zero after the walk fails the archive.
 */
package com.jalnorex.jloader.reader.impl;

import com.ice.tar.TarEntry;
import com.jalnorex.common.io.suntar.TarInputStream;
import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.reader.api.ArchiveReader;
import com.jalnorex.jloader.reader.api.ArchiveReaderException;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.lang.Validate;
import org.apache.log4j.Logger;

/**
 * 
 * 
 * Used to process a series of files that are contained in Tar format.
 * 
 */
public class TarArchiveReader extends FileArchiveReader implements ArchiveReader {

	private static final Logger _logger = Logger
			.getLogger(TarArchiveReader.class);

	public int processFileEntry(InputStream inputStream, String fullPath,
			String fileName) throws ArchiveReaderException, JLoaderException {
		Validate.notNull(inputStream, "InputStream is null");
		Validate.notEmpty(fileName, "fileName not specified");

		_logger.info("processFileEntry: " + fileName);

		int result = processTarFile(inputStream, fileName);

		if (getArchiveCount() == 0) {
			throw new ArchiveReaderException("Tar file " + fileName
					+ " contained no entries");
		}

		_logger.info("processFileEntry: complete result: " + result
				+ "  archive count: " + getArchiveCount());

		return result;
	}

	private int processTarFile(InputStream inputStream, String fileName)
			throws ArchiveReaderException, JLoaderException {
		// get an input stream on the tar file
		TarEntry entry = null;
		TarInputStream tarInputStream = null;

		int errorCount = 0;

		try {
			tarInputStream = new TarInputStream(inputStream);

			// getNextEntry returns null at the end of the archive, which ends the loop.
			while ((entry = tarInputStream.getNextEntry()) != null) {
				if (entry.isDirectory()) {
					continue;
				}
				_logger.info("processTarFile: processing: " + entry.getName());

				try {
					errorCount += super.processFileEntry(tarInputStream,
							fileName, entry.getName());
				} catch (JLoaderException ije) {
					// log error and skip entry
					_logger.error("processTarFile: skipped : "
							+ entry.getName() + ": " + ije.getMessage(), ije);
					// Each skipped entry adds one: if two entries return 0 and 2 and a third
					// throws, the result is 0 + 2 + 1 = 3.
					errorCount++;
				}
			}

		} catch (IOException ioe) {
			_logger.error("processTarFile: " + ioe.getMessage());
			throw new ArchiveReaderException(ioe.getMessage(), ioe);
		} finally {
			if (_logger.isDebugEnabled()) {
				_logger.debug("processTarFile: complete");
			}
		}

		return errorCount;
	}
}
