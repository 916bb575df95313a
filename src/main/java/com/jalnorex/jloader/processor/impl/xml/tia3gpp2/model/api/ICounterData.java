/*
 * Declares a row of counter group values read by index as typed values or by name as a String, and
 * written by index from those types or an ICounterDataArray; it also carries a distinguished name,
 * a key and a clobber flag.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api;

import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.AttributeValues;

import java.util.Date;

/**
 * One row of counter values of a counter group, for one distinguished name and time.
 */
public interface ICounterData extends AttributeValues
{
    ICounterGroup getCounterGroup();

    Object getValue(int index);

    String getValue(String name);

    int getIntValue(int index);

    float getFloatValue(int index);

    double getDoubleValue(int index);

    String getStringValue(int index);

    Date getDateValue(int index);

    boolean isNull(int index);

    int getSize();

    void setAttribute(int index, String value);

    void setAttribute(int index, int value);

    void setAttribute(int index, float value);

    void setAttribute(int index, double value);

    void setAttribute(int index, Date value);

    void setAttribute(int index, ICounterDataArray value);

    void setDistinguishedName(IDistinguishedName distinguishedName);

    IDistinguishedName getDistinguishedName();

    void setKey(ICounterDataKey key);

    ICounterDataKey getKey();

    /**
     * The flag has a setter only, with no way to clear it through this interface.
     */
    void setClobberFlag();

    boolean getClobberFlag();
}
