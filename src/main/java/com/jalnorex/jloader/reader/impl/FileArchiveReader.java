/*
 * Loads a named file as one entry: processFile opens it with the inherited openInputStream and
 * passes the name as both fullPath and fileName to processFileEntry, which the archive subclasses
 * override.
 */
package com.jalnorex.jloader.reader.impl;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.reader.api.ArchiveReader;
import com.jalnorex.jloader.reader.api.ArchiveReaderException;
import com.jalnorex.jloader.reader.api.BaseArchiveReader;

/**
 * Archive reader adapter for generic object as plain text file
 * 
 * 
 */
public class FileArchiveReader extends BaseArchiveReader implements
		ArchiveReader {
	public int processFile(String fileName) throws ArchiveReaderException,
			JLoaderException {
		return processFileEntry(openInputStream(fileName), fileName,
				fileName);
	}
}
