/*
 * Declares what an archive reader drives: setters for the processor configuration, the shared
 * output stream provider and command-line properties; prepare with archive and entry names,
 * process over a Reader, int-returning endCurrentEntry and complete, and reusable.
 */
package com.jalnorex.jloader.processor.core.api;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.core.model.ProcessorConfiguration;

import java.io.Reader;
import java.util.Properties;

/**
 * Processes the entries handed to it by an archive reader.
 */
public interface StreamProcessor {

    void setProcessorConfiguration(ProcessorConfiguration processorConfiguration);

    ProcessorConfiguration getProcessorConfiguration();

    void setProcessorOutputStreamProvider(ProcessorOutputStreamProvider pos);

    void setCLIProperties(Properties props);

    void prepare(String archiveName, String entryName) throws JLoaderException;

    void process(Reader reader) throws JLoaderException;

    int endCurrentEntry() throws JLoaderException;

    int complete() throws JLoaderException;

    boolean reusable();
}
