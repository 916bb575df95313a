package com.jalnorex.jloader.processor.vendor.lucent.umts;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.core.model.ProcessorConfiguration;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.CounterGroupDictionary;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.sql.CounterGroupMapping;

/**
 * Counter group lookup that first applies an optional name remapping and then falls back to a
 * file-type suffixed name.
 */
public class RncCnCounterGroupDictionary extends CounterGroupDictionary {

	private RncCnConfig _oocRemapping;

	public void configure(ProcessorConfiguration config, String groupMapping) throws JLoaderException
	{
		super.configure(config,groupMapping);
		// Remapping is loaded after the base configuration. Without the property, group names pass
		// through unchanged.
		load_ooc_remapping(config);
	}

	/**
	* This overides the super class to override the default mapping using the CG name to retrieve the record.
	* The counter group name that is contained in the ICounterGroup is not the name we expect
	* to be used to match up the CG mapping record. Some LUC elements have different naming conventions 
	* for the same CG. Dont' bother to convert the CG into another object, so we'll just use the name that
	* we expect appropriate for a file found in a RANOS repository.
	*/
	public CounterGroupMapping findCounterGroupMapping(ICounterGroup group)
					throws JLoaderException
	{
		CounterGroupMapping mapping = null;
		String cgName = remap_ooc(group.getCounterGroupName());;
		String attrValue;
		
		// The group is renamed in place, so the base lookup and every later user of the group see
		// the remapped name.
		if (!cgName.equals(group.getCounterGroupName())) {
			group.setCounterGroupName(cgName);
		}

		/*
		 * A counter group named "Carrier" (in any case) is looked up as
		 * "CellCarrier".
		 */
		if ((cgName != null) && (cgName.length() > 0)) {
			if (cgName.equalsIgnoreCase("Carrier")) {
				group.setCounterGroupName("CellCarrier");
			}
		}
		
		// The base lookup uses the group's current name, so each rename must happen before this
		// call.
		mapping = super.findCounterGroupMapping(group);

		/*
		 * If we didn't find a mapping, lets try to create a possible mapping based
		 * on the counter group name, an "_", and the file type suffix value.
		 */

		if (mapping == null) {
			attrValue = group.getAttribute("file-type");
			if ((attrValue != null) && (attrValue.length() > 0)) {
				// The suffix is added to the remapped name, not to "CellCarrier". For example,
				// "Carrier" with file-type "x" is retried as "Carrier_x". The group keeps the
				// suffixed name even if this lookup also fails.
				cgName += "_" + attrValue;
				group.setCounterGroupName(cgName);
				mapping = super.findCounterGroupMapping(group);
			}
		}

		return mapping;

	}

	/**
	 * Read in a mapping file which contains a list of old counter group names and
	 * their corresponding new names.
	 */
	public void load_ooc_remapping(ProcessorConfiguration config)
			throws JLoaderException
	{

		String remapFile = config.getProperty("ranos-ooc-remapping-file") ;

		if ( (remapFile != null) && (remapFile.length() > 0) ) {
			_oocRemapping = new RncCnConfig();
			_oocRemapping.readFile(remapFile);
		}
	}

	/**
	 * Returns the mapped name if the remapping file has an entry for it, otherwise the input
	 * unchanged.
	 */
	private String remap_ooc(String group)
	{
		String remappedGroup = group;

		if (_oocRemapping != null) {
			String entry = _oocRemapping.getProperty(group);
			if (entry != null) {
				remappedGroup = entry;
			}
		}
		return remappedGroup;
	}
}
