package com.jalnorex.jloader.processor.vendor.ericsson.umts;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;

/**
 * Multiplies the high-order received and transmitted octet counters of both links by 2^31 and
 * writes the results back into the same data.
 */
public class GigaBitEthernetNodeB implements KPICalculator {

    /**
     * Return the name used to map this calculator from the model dictionary.
     * 
     * @return the calculator key
     */
    public static String getKey() {
	return "GigaBitEthernet_NodeB";
    }

    public void calculate(ICounterData data) throws JLoaderException {

	/*
	 * The high-order counter values are scaled by 2^31.
	 * 
	 * 2^31 = 2147483648
	 */

	ICounterGroup group    = data.getCounterGroup();
	int           hi_index = -1;

	
	/*
	 * High-order parts of the received and transmitted octet counters for link 1 and link 2.
	 */
	hi_index = group.getCounterIndex("PMIFINOCTETSLINK1HI"); // $NON-NLS-1$
	// Each counter is looked up and rescaled on its own, so a missing counter does not stop the
	// others.
	rescale(data, hi_index);
	
	hi_index = group.getCounterIndex("PMIFINOCTETSLINK2HI"); // $NON-NLS-1$
	rescale(data, hi_index);
	
	hi_index = group.getCounterIndex("PMIFOUTOCTETSLINK1HI"); // $NON-NLS-1$
	rescale(data, hi_index);
	
	hi_index = group.getCounterIndex("PMIFOUTOCTETSLINK2HI"); // $NON-NLS-1$
	rescale(data, hi_index);
    }

    /**
     * A negative index or a null value leaves the counter untouched. The stored value is
     * overwritten, so a second pass scales it again; for example 3 becomes 6442450944.
     */
    private void rescale(ICounterData data, int hi_index) {

	if ( (hi_index >= 0)
	    && (null != data.getValue(hi_index))) {

	    double value = data.getDoubleValue(hi_index);

	    value = (value * 2147483648d);

	    data.setAttribute(hi_index, value);
	}
    }
}
