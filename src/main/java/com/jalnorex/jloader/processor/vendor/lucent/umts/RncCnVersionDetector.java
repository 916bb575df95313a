/*
 * Detects the version for this RNC counter data: every counter group gets the same fixed version
 * name, and no vendor attributes are added to any group. The class also publishes constant
 * attribute names and version codes as public fields.
 */
package com.jalnorex.jloader.processor.vendor.lucent.umts;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandlerEnv;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.api.IVersionNameDetector;

public class RncCnVersionDetector implements IVersionNameDetector {

	public static final String VERSION_ATTR_NAME = "nesw";

	public static final String NON_NULL_VERSION_ATTR_NAME = "nesw_non-null";
	public static final String FILE_TYPE_ATTR_NAME = "file-type";
	public static final String GPEH_FLAG_ATTR_NAME = "gpeh_flag";
	public static final String ELEMENT_NAME_ATTR_NAME = "element_name";
	public static final String RELEASE_ATTR_NAME = "release";
	public static final String SYSTEM_ATTR_NAME = "system";
	public static final String SHORT_NODEB_NAME = "short_nodeb";
	public static final String JLOADER_CORE = "jloader.core";

	public static final String P5ED = "ERC.RANOS.P5ED";
	public static final String P5MD = "ERC.RANOS.P5MD";
	public static final String GPEH = "ERC.RANOS.GPEH";
	public static final String P6 = "ERC.RANOS.P6";

	public RncCnVersionDetector() {
	}

	/**
	 * Leaves the counter group untouched; neither cg nor env is read.
	 */
	public void addVendorAttributes(ICounterGroup cg,
			IDataHandlerEnv env) throws JLoaderException {
		//currently it doesn't do anything for LUC
	}

	/*
	 * get the technology family, version name or an approved code for the data
	 * in the counter group.
	 */
	public String getVersionName(ICounterGroup cg) {
		
		// The result ignores cg entirely, so every group, even a null one, maps to this single
		// version name.
		return "LUC.UMTS.RNCCN";
	}
}
