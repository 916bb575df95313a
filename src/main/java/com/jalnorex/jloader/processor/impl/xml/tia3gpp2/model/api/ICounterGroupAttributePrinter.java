package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api;

import java.util.Date;

/**
 * Receives the attributes of a counter group, one call per attribute.
 */
public interface ICounterGroupAttributePrinter
{
    void print(String name, String value);

    void print(String name, int value);

    void print(String name, double value);

    void print(String name, Date value);
}
