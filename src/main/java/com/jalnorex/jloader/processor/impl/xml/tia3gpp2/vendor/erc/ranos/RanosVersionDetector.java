/*
 * Gives a counter group a fixed version name, requiring only that the group's element carries a
 * nesw attribute. The attribute's value is not examined, and addVendorAttributes adds nothing to
 * the group.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.vendor.erc.ranos;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandlerEnv;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IElement;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.api.IVersionNameDetector;

public class RanosVersionDetector implements IVersionNameDetector {
	// The RANOS version is always "ERC.RANOS.P5MD" once a <nesw> attribute is present
	public String getVersionName(ICounterGroup counterGroup)
			throws JLoaderException {
		IElement element = counterGroup.getElement();
		String nesw = element.getAttribute("nesw");
		if (nesw != null) {
			return "ERC.RANOS.P5MD";
		}
		// A null attribute fails the group with an exception instead of returning null or another
		// version name.
		throw new JLoaderException("No <nesw> value found for element: "
				+ element.getElementName());
	}

	public void addVendorAttributes(ICounterGroup group, IDataHandlerEnv env)
			throws JLoaderException {
	}
}
