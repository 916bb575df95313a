package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api;

/**
 * Named durations added up over a run.
 */
public interface IDataHandlerTimers
{
    void addTime(String key, long time);

    void setStartTime(long startTime);
}
