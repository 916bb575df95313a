package com.jalnorex.jloader.reader.api;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.core.StreamProcessorFactory;
import com.jalnorex.jloader.processor.core.api.ProcessorOutputStream;
import com.jalnorex.jloader.processor.core.api.ProcessorOutputStreamProvider;
import com.jalnorex.jloader.processor.core.api.StreamProcessor;
import com.jalnorex.jloader.reader.framework.ArchiveReaderFactory;
import com.jalnorex.jloader.reader.model.ReaderConfig;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.lang.Validate;
import org.apache.log4j.Logger;

/**
 * The Reader class accepts a file name as parameter and uses its extension to
 * select the configured archive reader. Entries that match no archive reader
 * are delivered to a matching StreamProcessor.
 */
public class BaseArchiveReader implements ArchiveReader, ProcessorOutputStreamProvider {
    private ReaderConfig _readerConfig = null;
    private final static Logger _logger = Logger.getLogger(BaseArchiveReader.class);
    private int _archiveCount = 0;
    private ProcessorOutputStream _processorOutputStream;
    private InputStream _inputStream;

    // implementation of ArchiveReader methods
    public int getArchiveCount() {
        return _archiveCount;
    }

    public void setReaderConfig(ReaderConfig config) {
        _readerConfig = config;
    }

    public ReaderConfig getReaderConfig() {
        return _readerConfig;
    }

    /**
     * @throws ArchiveReaderException for I/O or data processing errors
     */
    public int processFile(String fileName) throws ArchiveReaderException, JLoaderException {
        // The reader is chosen by the file's suffix. The configured default reader is the
        // fallback, and with neither an ArchiveReaderException is thrown.
        ArchiveReader archiveReader = ArchiveReaderFactory.getArchiveReader(fileName);
        if (archiveReader == null) {
            // let's try the default reader, if configured
            archiveReader = ArchiveReaderFactory.getDefaultArchiveReader();
        }
        if (archiveReader == null) {
            String errMsg = "Unable to find archive reader using extension of file: " + fileName;
            _logger.error("processFile: " + errMsg);
            throw new ArchiveReaderException(errMsg);
        }
        if (_logger.isDebugEnabled()) {
            _logger.debug("Matched entry for reader to class " + archiveReader.getClass().getName());
        }

        // The delegate's archiveComplete adds its own errors and closes its streams, also when
        // processFile fails. Its archive count is then added to this reader's count.
        int errorCount = 0;
        try {
            errorCount = archiveReader.processFile(fileName);
        } finally {
            errorCount += archiveReader.archiveComplete();
        }
        _archiveCount += archiveReader.getArchiveCount();
        return errorCount;
    }

    /**
     * @param archiveName    - the name of this archive (whole or as close as possible)
     * @param entryName the name of this entry, includes the archiveName.
     * @throws ArchiveReaderException for I/O or data processing errors
     */
    public int processFileEntry(InputStream inputStream, String archiveName, String entryName)
            throws ArchiveReaderException, JLoaderException {
        int errorCount = 0;
        _logger.info("processEntry: " + entryName);
        ArchiveReader archiveReader = ArchiveReaderFactory.getArchiveReader(entryName);
        // An entry whose suffix maps to this reader's own class is handed to a stream processor
        // rather than to a new reader of the same class.
        if (archiveReader != null && !archiveReader.getClass().equals(this.getClass())) {
            _logger.debug("Matched entry for reader to class " + archiveReader.getClass().getName());
            try {
                errorCount += archiveReader.processFileEntry(inputStream, archiveName, entryName);
            } finally {
                errorCount += archiveReader.archiveComplete();
            }
            _archiveCount += archiveReader.getArchiveCount();
        } else {
            // Every entry sent to stream processing counts as one archive, even when no processor
            // matches it.
            _archiveCount += 1;
            if (_logger.isDebugEnabled()) {
                _logger.debug("no matching archive reader found for " + entryName + "- checking for matching processor ");
            }
            errorCount += processStream(inputStream, archiveName, entryName);
        }
        return errorCount;
    }

    /**
     * Returns the error count from completing the processor, or 0 when no processor matches and
     * the entry is skipped. The input stream is not closed here. InputStreamReader decodes with
     * the platform default charset.
     */
    private int processStream(InputStream inputStream, String archiveName, String entryName)
            throws JLoaderException {
        StreamProcessor streamProcessor = getStreamProcessor(archiveName, entryName);
        if (streamProcessor != null) {
            _logger.info("Matched to StreamProcessor " + streamProcessor);
            streamProcessor.process(new InputStreamReader(inputStream));
            // This is called after every processed entry. Subclasses override it to keep a
            // processor across entries.
            return completeStreamProcessor(streamProcessor);
        } else {
            // log this file as ignored
            _logger.warn("Entry didn't match a ArchiveReader or StreamProcessor - file " + entryName + " ignored");
        }
        return 0;
    }

    /**
     * @param archiveName the name of the archive holding the entry
     * @param entryName the name of the entry to find a processor for
     * @return the matching StreamProcessor, or null if none matches
     */
    protected StreamProcessor getStreamProcessor(String archiveName, String entryName)
            throws JLoaderException {
        // tell StreamProcessorFactory how to deliver processed stream to
        // component that consumes that stream, if it needs to be chained
        StreamProcessorFactory.setProcessorOutputStreamProvider(this);
        return StreamProcessorFactory.getStreamProcessor(archiveName, entryName);
    }

    protected int completeStreamProcessor(StreamProcessor p) throws JLoaderException {
        return p.complete();
    }

    public void setProcessorOutputStream(ProcessorOutputStream o) {
        _processorOutputStream = o;

    }

    public ProcessorOutputStream getProcessorOutputStream() {
        return _processorOutputStream;
    }

    /**
     * @throws ArchiveReaderException if the input stream cannot be closed
     * @see com.jalnorex.jloader.reader.api.ArchiveReader#archiveComplete()
     */
    public int archiveComplete() throws JLoaderException {
        // The finally block clears the output stream and closes the input stream even if closing
        // the output stream fails. This method adds no errors of its own.
        try {
            if (_processorOutputStream != null) {
                _processorOutputStream.close();
            }
        } finally {
            _processorOutputStream = null;
            closeInputStream();
        }
        return 0;
    }

    /**
     * Open the file or archive into a basic BufferedInputStream
     *
     * @param fileName of the archive to be opened
     */
    protected InputStream openInputStream(String fileName) throws ArchiveReaderException {
        // Validate.notEmpty rejects both null and empty names with IllegalArgumentException.
        Validate.notEmpty(fileName, "fileName is null");
        try {
            // Kept in a field so that closeInputStream and archiveComplete can close it later.
            _inputStream = new BufferedInputStream(new FileInputStream(fileName));
        } catch (FileNotFoundException e) {
            String errMsg = "Unable to open file: " + fileName;
            _logger.error("openInputStream: " + errMsg);
            throw new ArchiveReaderException(errMsg, e);
        }
        return _inputStream;
    }

    /**
     * close the input stream that was opened in openInputStream
     * @throws ArchiveReaderException if closing fails
     */
    protected void closeInputStream() throws ArchiveReaderException {
        try {
            if (_inputStream != null) {
                _inputStream.close();
            }
        } catch (IOException e) {
            throw new ArchiveReaderException("Unable to close input stream", e);
        }
    }
}
