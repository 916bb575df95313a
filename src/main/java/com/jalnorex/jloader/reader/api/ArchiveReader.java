package com.jalnorex.jloader.reader.api;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.reader.model.ReaderConfig;

import java.io.InputStream;

/**
 * Reads a file or an archive entry and hands its entries on; each method returns an error count.
 */
public interface ArchiveReader {

    int processFile(String fileName) throws ArchiveReaderException, JLoaderException;

    int processFileEntry(InputStream inputStream, String archiveName, String entryName)
            throws ArchiveReaderException, JLoaderException;

    int archiveComplete() throws JLoaderException;

    int getArchiveCount();

    void setReaderConfig(ReaderConfig config);

    ReaderConfig getReaderConfig();
}
