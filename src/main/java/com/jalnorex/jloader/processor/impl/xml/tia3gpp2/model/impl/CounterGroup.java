/*
 * Holds the metadata of one counter group: counters are kept both in a list indexed by counter id
 * and in a map from name to counter, and addCounterInfo updates the two together. The group's key
 * is rebuilt from version name and group name each time either is set, so it is null until one
 * setter runs and has a null part until both have run. The owning element is reported as the
 * parent scope.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl;

import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroupAttributePrinter;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroupKey;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterInfo;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CounterGroup extends AttributeValuesMap implements ICounterGroup
{
    public static final String SCOPE_NAME = "CounterGroup";

    private IElement _element;
    private String _counterGroupName;

    /**
     * Maps name to counter; with ignoreCase on, names are stored upper-cased.
     */
    private Map _counterInfoMap = new HashMap();
    /**
     * Position equals counter id; may hold null slots left by padding.
     */
    private ArrayList _counterInfoList = new ArrayList();

    private boolean _ignoreCase;
    private String _versionName;
    private ICounterGroupKey _key;

    public CounterGroup(IElement element)
    {
        _element = element;
    }

    /**
     * Rebuilding the key here and in setVersionName keeps it in step with both parts, whatever
     * order they are set in.
     */
    public void setCounterGroupName(String counterGroupName)
    {
        _counterGroupName = counterGroupName;
        _key = new CounterGroupKey(_versionName, _counterGroupName);
    }

    public String getCounterGroupName()
    {
        return _counterGroupName;
    }

    public IElement getElement()
    {
        return _element;
    }

    public void setElement(IElement element)
    {
        _element = element;
    }

    public String getScopeName()
    {
        return SCOPE_NAME;
    }

    public AttributeValues getParent()
    {
        return _element;
    }

    /**
     * Ids are zero-based positions in the list. A negative id appends the counter at the next free
     * position, so on a list of size 4 it becomes id 4.
     */
    public void addCounterInfo(String counterName, int counterId)
    {
        if (_ignoreCase)
        {
            counterName = counterName.toUpperCase();
        }

        if (counterId < 0)
        {
            counterId = _counterInfoList.size();
        }

        CounterInfo counterInfo = new CounterInfo(counterName, counterId);

		// An existing id replaces that slot, and the replaced counter's name is dropped. An id past
		// the end pads the gap with null slots: size 2 and id 5 leave slots 2-4 null and put the
		// counter at 5, giving size 6.
		if (counterId == _counterInfoList.size()) {
			_counterInfoList.add(counterInfo);
		} else if (counterId < _counterInfoList.size()) {
			// The two-argument remove deletes the old name only while it still maps to the
			// replaced counter, so a newer counter that reused that name stays findable.
			CounterInfo replaced = (CounterInfo)_counterInfoList.set(counterId, counterInfo);
			if (replaced != null)
				_counterInfoMap.remove(replaced.getName(), replaced);
		} else {
			// pad the gap up to counterId with empty slots
			for (int i = _counterInfoList.size(); i < counterId; i++) {
				_counterInfoList.add( null );
				
			}
			_counterInfoList.add(counterInfo);
		}

        // A name already in the map is rebound to the new counter, leaving the older one reachable
        // only by its position.
        _counterInfoMap.put(counterName, counterInfo);
    }

    /**
     * Appends at the end and maps by name, without the padding or slot replacement of the other
     * overload.
     */
    public void addCounterInfo(ICounterInfo counterInfo)
    {
        _counterInfoList.add(counterInfo);
        _counterInfoMap.put(counterInfo.getName(), counterInfo);
    }

    public int getCounterListSize()
    {
        return _counterInfoList.size();
    }

    /**
     * Returns null for an out-of-range index and for a padded null slot.
     */
    public String getCounterName(int ndx)
    {
        String result = null;

        if (ndx >= 0 && ndx < _counterInfoList.size())
        {
            CounterInfo counterInfo = (CounterInfo)_counterInfoList.get(ndx);

            if (counterInfo != null)
            {
                result = counterInfo.getName();
            }
        }

        return result;
    }

    /**
     * Exact lookup: the key is not upper-cased here, so with ignoreCase on, callers must pass the
     * upper-case name. Returns -1 when the name is unknown.
     */
    public int getCounterIndex(String key)
    {
    	
    	int result = -1;
    	CounterInfo ci = (CounterInfo)_counterInfoMap.get(key);
    	if( ci != null ) {
    		result = ci.getIndex();
    	}
        return result;
    }

    public Iterator getIterator()
    {
        return _counterInfoList.iterator();
    }

    public String getCounterNames()
    {
        StringBuffer buf = new StringBuffer();
        boolean firstTime = true;

        for (Iterator i = getIterator(); i.hasNext(); )
        {
            CounterInfo counterInfo = (CounterInfo)i.next();
            // Padded null slots are skipped, as in getCounterName.
            if (counterInfo == null)
            {
                continue;
            }
            if (firstTime)
            {
                firstTime = false;
            }
            else
            {
                buf.append(", ");
            }

            buf.append(counterInfo.getName());
        }

        return buf.toString();
    }

    public String toString()
    {
        return "version=" + _versionName + ",counterGroup=" + _counterGroupName;
    }

    public void setIgnoreCase(boolean ignoreCase)
    {
        _ignoreCase = ignoreCase;
    }

    public boolean getIgnoreCase()
    {
        return _ignoreCase;
    }

    public void setVersionName(String versionName)
    {
        _versionName = versionName;
        _key = new CounterGroupKey(_versionName, _counterGroupName);
    }

    public String getVersionName()
    {
        return _versionName;
    }

	public ICounterGroupKey getKey() {
		return _key;
	}

	/**
	 * Returns the live list itself, null slots included, so changes made through it bypass the
	 * name map.
	 */
	public List getCounterInfoList() {
		return _counterInfoList;
	}
	
	public void printAttributes(ICounterGroupAttributePrinter printer) {
		super.printAttributes( printer );
	}

}
