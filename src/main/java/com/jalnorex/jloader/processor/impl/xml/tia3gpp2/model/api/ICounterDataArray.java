package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api;

/**
 * The values of a multi-value counter, in order.
 */
public interface ICounterDataArray
{
    void add(String value);

    Object get(int index);

    int size();
}
