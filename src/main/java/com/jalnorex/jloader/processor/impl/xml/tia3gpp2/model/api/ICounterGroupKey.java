package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api;

/**
 * Identifies a counter group by version and name. Used as a map key, so implementations define
 * equals and hashCode.
 */
public interface ICounterGroupKey
{
}
