package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api;

/**
 * Describes one counter of a counter group mapping.
 */
public interface ICounterInfo
{
    String getName();

    boolean getAccumulator();

    boolean getResetTest();

    int getBitSize();
}
