package com.jalnorex.jloader.processor.core.api;

/**
 * Holds the output stream that the processors of one archive share.
 */
public interface ProcessorOutputStreamProvider {

    void setProcessorOutputStream(ProcessorOutputStream pos);

    ProcessorOutputStream getProcessorOutputStream();
}
