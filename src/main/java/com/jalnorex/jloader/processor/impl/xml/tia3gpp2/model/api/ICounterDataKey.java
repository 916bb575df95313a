package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api;

import java.util.Date;

/**
 * Identifies a counter data row within its group: a distinguished name and a time. Used as a map
 * key, so implementations define equals and hashCode.
 */
public interface ICounterDataKey
{
    IDistinguishedName getDistinguishedName();

    Date getTstamp();
}
