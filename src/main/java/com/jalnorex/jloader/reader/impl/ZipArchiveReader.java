/*
 * Unpacks a zip stream. processFileEntry runs processZipFile, which wraps the input in a
 * ZipInputStream, walks the entries in order, and logs each one. It skips directories and passes
 * the rest to the inherited FileArchiveReader.processFileEntry, with the archive name as fullPath
 * and the entry name as fileName, summing the ints returned. A JLoaderException from any entry
 * stops the walk and propagates; read failures become ArchiveReaderException. An inherited
 * getArchiveCount() of zero after the walk fails the archive.
 */
package com.jalnorex.jloader.reader.impl;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.reader.api.ArchiveReader;
import com.jalnorex.jloader.reader.api.ArchiveReaderException;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import org.apache.commons.lang.Validate;
import org.apache.log4j.Logger;

/**
 * Used to process a series of files that are contained in zip format.
 * 
 * 
 */
public class ZipArchiveReader extends FileArchiveReader implements ArchiveReader {

	private static final Logger _logger = Logger
			.getLogger(ZipArchiveReader.class);

	public int processFileEntry(InputStream inputStream, String fullPath,
			String fileName) throws ArchiveReaderException, JLoaderException {
		Validate.notNull(inputStream, "InputStream is null");
		Validate.notEmpty(fileName, "fileName not specified");

		_logger.info("processFileEntry: " + fileName);

		int result = processZipFile(inputStream, fileName);

		if (getArchiveCount() == 0) {
			throw new ArchiveReaderException("Zip file " + fileName
					+ " contained no entries");
		}

		_logger.info("processFileEntry: complete result: " + result
				+ "  archive count: " + getArchiveCount());

		return result;
	}

	private int processZipFile(InputStream inputStream, String fileName)
			throws ArchiveReaderException, JLoaderException {
		// get an input stream on the zip file
		ZipEntry zipEntry = null;
		ZipInputStream zipInputStream = null;

		int errorCount = 0;

		try {
			zipInputStream = new ZipInputStream(inputStream);

			// test the stream
			if (zipInputStream.available() == 0) {
				throw new ArchiveReaderException(
						"Reached end of zip stream before any processing");
			}

			while ((zipEntry = zipInputStream.getNextEntry()) != null) {
				_logger.info("processZipFile: processing zip entry: "
						+ zipEntry.getName());

				// Tested after the log line, so directory entries still appear in the log, unlike
				// in the tar and cpio readers.
				if (zipEntry.isDirectory()) {
					continue;
				}
				// Passing zipInputStream lets the parent read the current entry's data, which ends
				// where that entry ends.
				errorCount += super.processFileEntry(zipInputStream, fileName,
						zipEntry.getName());
			}

		} catch (ZipException ze) {
			// append the fileName to the message so that it can be used
			String errMsg = "Exception while attempting to process zip archive: "
					+ ze.getMessage() + " file: " + fileName;
			// ZipException extends IOException, so this handler has to come before the IOException
			// one; only this path adds the archive name to the message.
			_logger.error("processZipFile: " + errMsg);
			throw new ArchiveReaderException(errMsg, ze);
		} catch (IOException ioe) {
			_logger.error("processZipFile: " + ioe.getMessage());
			throw new ArchiveReaderException(ioe.getMessage(), ioe);
		} finally {
			if (_logger.isDebugEnabled()) {
				_logger.debug("processZipFile: complete");
			}
		}

		return errorCount;
	}

}
