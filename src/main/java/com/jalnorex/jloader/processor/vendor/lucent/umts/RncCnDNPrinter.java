/*
 * Prints each distinguished-name component through the inherited printer, after turning every '-'
 * in the value into '_'.
 */
package com.jalnorex.jloader.processor.vendor.lucent.umts;

import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.DistingushedNamePrinter;

public class RncCnDNPrinter extends DistingushedNamePrinter {

	/**
	 * Replace '-' characters with '_'.
	 */
	public void print(String name, String value)
	{
		// A null value fails here with NullPointerException.
		if (value.indexOf('-') >= 0) {
			value = value.replace('-','_');
		}
		super.print(name, value);
	}
}
