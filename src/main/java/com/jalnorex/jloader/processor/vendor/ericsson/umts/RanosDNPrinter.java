package com.jalnorex.jloader.processor.vendor.ericsson.umts;

import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.DistingushedNamePrinter;

public class RanosDNPrinter extends DistingushedNamePrinter {

    public RanosDNPrinter() {
	super();
    }

    /**
     * Clean up the string value so the dashes are changed to tildes. Values whose first dash is at the very start are
     * left unchanged.
     * 
     * @param f field name
     * 
     * @param v field value
     */

    
    public void print(String f, String v) {

	// The check only passes when a dash appears after the first character. Every dash is then
	// replaced, so 'a-b-c' becomes 'a~b~c', but '-ab' stays as it is.
	if (0 < v.indexOf('-')) {

	    v = v.replace('-', '~');
	}

	super.print(f, v);
    }
}
