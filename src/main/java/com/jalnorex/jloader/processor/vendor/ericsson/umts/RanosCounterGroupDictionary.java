package com.jalnorex.jloader.processor.vendor.ericsson.umts;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.core.model.ProcessorConfiguration;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.CounterGroupDictionary;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.sql.CounterGroupMapping;

/**
 * A counter group mapping instance for Ranos data.
 */

public class RanosCounterGroupDictionary extends CounterGroupDictionary {

    /**
     * Stays null unless a remapping file is configured; it then maps raw counter group names to
     * replacement names.
     */
    private RanosConfig _oocRemapping;

    /**
     * Configure this instance.
     * 
     * @param config the ProcessorConfiguration for this instance
     * @param key an arbitrary key for this mapping entry
     * @throws JLoaderException JLoader failed to properly configure this instance 
     */
    public void configure(ProcessorConfiguration config,
				    String key) throws JLoaderException {

	super.configure(config,
			key);
	
	load_ooc_remapping(config);
    }

    /**
     * Lookup for a counter group mapping.
     * 
     * @param group The data being processed
     * @return A fully populated counter group mapping the specified data
     */
    public CounterGroupMapping findCounterGroupMapping(ICounterGroup group) throws JLoaderException {

	// The passed group's name is rewritten in up to three steps: the remapping, then Carrier to
	// CellCarrier, then name_file-type after a failed lookup. The caller sees the last name that
	// was tried.
	CounterGroupMapping        map          = null;
	String                     raw_op_group = group.getCounterGroupName();
	String                     op_group     = remap_ooc(raw_op_group);

	// The remapped name is written back so that the base lookup below uses it.
	if (op_group != null && ! op_group.equals(raw_op_group)) {

	    // update mapped group name
	    raw_op_group = op_group;

	    group.setCounterGroupName(raw_op_group);
	}

	if (op_group != null
	    && op_group.length() > 0) {

	    /*
	     * The group 'Carrier' is mapped as 'CellCarrier'.
	     */
	    if (op_group.equalsIgnoreCase("Carrier")) {

		group.setCounterGroupName("CellCarrier");
	    }
	}

	map = super.findCounterGroupMapping(group);

	if (null == map) {

	    /*
	     * No mapping found: retry with the file type appended to the group name.
	     */

	    String file_type = group.getAttribute("file-type");

	    // Without a non-empty file-type, the result of the first lookup is returned, and it may be
	    // null.
	    if (   (null != file_type)
		&& (file_type.length() > 0)) {

		// append the file_type to the name and retry
		group.setCounterGroupName(op_group + "_" + file_type);

		// The retry name is built from the remapped name; for example group Foo with file-type X
		// is retried as Foo_X.
		map = super.findCounterGroupMapping(group);
	    }
	}

	return map;
    }
    
    /**
     * Does nothing when ranos-ooc-remapping-file is absent or empty. A file that is set but cannot
     * be read makes configuration fail.
     */
    public void load_ooc_remapping(ProcessorConfiguration config) throws JLoaderException {
	
	String path = config.getProperty("ranos-ooc-remapping-file");
	
	if ( (null != path)
	    && (path.length() > 0)) {
	    
	    _oocRemapping = new RanosConfig();
	    
	    _oocRemapping.readFile(path);
	}
    }
    
    /**
     * Returns the input unchanged when no remapping is loaded or when the name has no entry.
     */
    private String remap_ooc(String in) {
	
	String out = in;
	
	if (null != _oocRemapping && null != in) {
	
	    out = _oocRemapping.getProperty(in);
	    
	    if (null == out) {
		
		out = in;
	    }
	}
	
	return out;
    }
}
