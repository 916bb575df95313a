package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.reader;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.core.api.StreamProcessor;
import com.jalnorex.jloader.reader.impl.TarArchiveReader;

/**
 * 
 * The motivation or PersistentProcessorReader is to allow the streamProcessor to 
 * maintain state between calls to the processStream() method.
 * Although in some cases only one call to processStream() is made, in many cases (e.g. a zip reader)
 * the processStream() will be called multiple times, this allows those entries
 * to be accumulated in memory until a new stream is selected.
 */
public class PersistentProcessorReader extends TarArchiveReader {
    protected StreamProcessor _currentStreamProcessor = null;
    int _totalErrorCount = 0;

    /**
     * @see com.jalnorex.jloader.reader.api.BaseArchiveReader#getStreamProcessor(java.lang.String, java.lang.String)
     */
    @Override
    protected StreamProcessor getStreamProcessor(String archiveName, String entryName)
            throws JLoaderException {
        // A processor is kept between entries and reused only while its configuration matches the
        // new entry name. Otherwise it is ended and completed before a new one is looked up.
        if (_currentStreamProcessor != null) {
            if (_currentStreamProcessor.getProcessorConfiguration().matches(entryName)) {
                _currentStreamProcessor.prepare(archiveName, entryName);
                return _currentStreamProcessor;
            } else {
                try {
                    _totalErrorCount += _currentStreamProcessor.endCurrentEntry();
                    _totalErrorCount += _currentStreamProcessor.complete();
                } finally {
                    // Cleared even when endCurrentEntry or complete throws, so a failed processor
                    // is never reused for the next entry.
                    _currentStreamProcessor = null;
                }
            }
        }
        _currentStreamProcessor = super.getStreamProcessor(archiveName, entryName);
        return _currentStreamProcessor;
    }

    /**
     * p must be the processor this reader just handed out. A reusable one only ends its entry, and
     * its errors are kept in _totalErrorCount until the processor is completed.
     */
    protected int completeStreamProcessor(StreamProcessor p) throws JLoaderException {
        if (p != _currentStreamProcessor) {
            throw new IllegalArgumentException(
                    "PROGRAM ERROR! currentStreamProcessor and argument <p> must match.");
        }
        if (_currentStreamProcessor.reusable()) {
            _totalErrorCount += _currentStreamProcessor.endCurrentEntry();
            return 0;
        } else {
            // This entry's errors are returned now, so they are not kept for archiveComplete too.
            try {
                int errorCount = _currentStreamProcessor.endCurrentEntry();
                errorCount += _currentStreamProcessor.complete();
                return errorCount;
            } finally {
                _currentStreamProcessor = null;
            }
        }
    }

    /**
     * @see com.jalnorex.jloader.reader.api.BaseArchiveReader#archiveComplete()
     */
    public int archiveComplete() throws JLoaderException {
        // endCurrentEntry is not called here because completeStreamProcessor already ended the
        // last entry after it was processed.
        if (_currentStreamProcessor != null) {
            try {
                _totalErrorCount += _currentStreamProcessor.complete();
            } finally {
                _currentStreamProcessor = null;
            }
        }
        _totalErrorCount += super.archiveComplete();
        return _totalErrorCount;
    }
}
