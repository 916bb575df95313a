/*
 * Declares two calls on a counter group: one returns its configuration version name, the other
 * adds vendor attributes using the data handler environment.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.api;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandlerEnv;

/**
 * Decides which configuration version a counter group is loaded with.
 */
public interface IVersionNameDetector
{
    String getVersionName(ICounterGroup counterGroup) throws JLoaderException;

    /**
     * The RANOS implementation returns early when a release attribute is already set, so repeated
     * calls on one group are harmless there.
     */
    void addVendorAttributes(ICounterGroup counterGroup, IDataHandlerEnv env) throws JLoaderException;
}
