package com.jalnorex.jloader.reader.api;

import com.jalnorex.jloader.common.JLoaderException;

/**
 * An archive cannot be opened, read or closed.
 */
public class ArchiveReaderException extends JLoaderException {

    public ArchiveReaderException(String message) {
        super(message);
    }

    public ArchiveReaderException(String message, Throwable cause) {
        super(message, cause);
    }
}
