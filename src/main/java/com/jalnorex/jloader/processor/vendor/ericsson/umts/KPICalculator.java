/*
 * Single-method contract whose implementations transform the counter values held in an
 * ICounterData record.
 */
package com.jalnorex.jloader.processor.vendor.ericsson.umts;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterData;

public interface KPICalculator {

    public void calculate(ICounterData counter) throws JLoaderException;
}
