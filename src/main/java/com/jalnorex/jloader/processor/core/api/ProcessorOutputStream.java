package com.jalnorex.jloader.processor.core.api;

import com.jalnorex.jloader.common.JLoaderException;

import java.io.OutputStream;

/**
 * The output a processor writes to, one entry after another.
 */
public interface ProcessorOutputStream {

    void startNewEntry(String entryName) throws JLoaderException;

    OutputStream getCurrentStream() throws JLoaderException;

    void close() throws JLoaderException;
}
