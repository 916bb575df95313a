/*
 * Declares a single hook, calculate, that works on one ICounterData and may fail with
 * JLoaderException.
 */
package com.jalnorex.jloader.processor.vendor.lucent.umts;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterData;

public interface KPICalculator
{
	public void calculate(ICounterData counterData) throws JLoaderException;

}
