/*
 * Declares one call that writes counter group data, given as a map and a group list, to an output
 * stream.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api;

import com.jalnorex.jloader.common.JLoaderException;

import java.io.OutputStream;
import java.util.List;
import java.util.Map;

/**
 * Writes counter group data to a stream.
 */
public interface ICounterGroupIO
{
    void output(OutputStream outputStream, Map counterGroupDataMap, List counterGroupList) throws JLoaderException;
}
