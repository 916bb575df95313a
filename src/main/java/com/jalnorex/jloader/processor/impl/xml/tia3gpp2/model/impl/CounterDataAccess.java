/*
 * Wraps another counter data object and renumbers every positional access on the way through: each
 * index a caller passes is first mapped by the counter group data access object's swizzle, and the
 * result is used on the wrapped object. A negative mapped index means the caller's index has no
 * slot, so reads through getValue yield null and writes through setAttribute reject it. Everything
 * not addressed by position (key, distinguished name, named attributes, scope and clobber flag) is
 * forwarded unchanged, so the wrapper and the wrapped object share that state.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl;

import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterDataArray;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterDataKey;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedName;

import java.util.Date;
import java.util.Map;

public class CounterDataAccess implements ICounterData
{
    /**
     * Holds the values in its own column order; this class stores no values itself.
     */
    private ICounterData _counterData;
    /**
     * Supplies swizzle, which turns a caller-side index into the wrapped object's index, negative
     * when the index is unmapped.
     */
    private CounterGroupDataAccess _counterGroupDataAccess;

    public CounterDataAccess(ICounterData counterData, CounterGroupDataAccess counterGroupDataAccess)
    {
        _counterData = counterData;
        _counterGroupDataAccess = counterGroupDataAccess;
    }

    public ICounterGroup getCounterGroup()
    {
        return _counterData.getCounterGroup();
    }

    /**
     * Typed getters like this one pass the mapped index on without the negative check that
     * getValue makes, so what an unmapped index returns or throws is decided by the wrapped
     * object.
     */
    public Date getDateValue(int ndx)
    {
        return _counterData.getDateValue(_counterGroupDataAccess.swizzle(ndx));
    }

    public IDistinguishedName getDistinguishedName()
    {
        return _counterData.getDistinguishedName();
    }

    public double getDoubleValue(int ndx)
    {
        return _counterData.getDoubleValue(_counterGroupDataAccess.swizzle(ndx));
    }

    public float getFloatValue(int ndx)
    {
        return _counterData.getFloatValue(_counterGroupDataAccess.swizzle(ndx));
    }

    public int getIntValue(int ndx)
    {
        return _counterData.getIntValue(_counterGroupDataAccess.swizzle(ndx));
    }

    public ICounterDataKey getKey()
    {
        return _counterData.getKey();
    }

    /**
     * Reports the wrapped object's size, not the number of caller indexes that swizzle maps.
     */
    public int getSize()
    {
        return _counterData.getSize();
    }

    public String getStringValue(int ndx)
    {
        return _counterData.getStringValue(_counterGroupDataAccess.swizzle(ndx));
    }

    /**
     * For example, if swizzle maps caller index 3 to 7, this returns the wrapped value at 7; if it
     * maps 3 to -1, this returns null without touching the wrapped object.
     */
    public Object getValue(int ndx)
    {
        int newNdx = _counterGroupDataAccess.swizzle(ndx);
        Object result = null;

        if (newNdx >= 0)
        {
            result = _counterData.getValue(newNdx);
        }

        return result;
    }
    
    /**
     * Lookup by name bypasses swizzle, since only positions are renumbered.
     */
    public String getValue(String key) {
    	return _counterData.getValue( key );
    }

    /**
     * True both for a stored null and for an unmapped index, since getValue returns null in either
     * case.
     */
    public boolean isNull(int ndx)
    {
        return (getValue(ndx) == null ? true : false);
    }

    /**
     * Each setAttribute overload maps the index first and throws IllegalArgumentException naming
     * the caller's index when it is unmapped, so nothing is written for an unmapped index.
     */
    public void setAttribute(int ndx, int value)
    {
        int newNdx = _counterGroupDataAccess.swizzle(ndx);

        if (newNdx < 0)
        {
            throw new IllegalArgumentException("Index value not mapped:" + ndx);
        }
        else
        {
            _counterData.setAttribute(newNdx, value);
        }
    }

    public void setAttribute(int ndx, String value)
    {
        int newNdx = _counterGroupDataAccess.swizzle(ndx);

        if (newNdx < 0)
        {
            throw new IllegalArgumentException("Index value not mapped:" + ndx);
        }
        else
        {
            _counterData.setAttribute(newNdx, value);
        }
    }

    public void setAttribute(int ndx, float value)
    {
        int newNdx = _counterGroupDataAccess.swizzle(ndx);

        if (newNdx < 0)
        {
            throw new IllegalArgumentException("Index value not mapped:" + ndx);
        }
        else
        {
            _counterData.setAttribute(newNdx, value);
        }
    }

    public void setAttribute(int ndx, double value)
    {
        int newNdx = _counterGroupDataAccess.swizzle(ndx);

        if (newNdx < 0)
        {
            throw new IllegalArgumentException("Index value not mapped:" + ndx);
        }
        else
        {
            _counterData.setAttribute(newNdx, value);
        }
    }

    public void setAttribute(int ndx, Date value)
    {
        int newNdx = _counterGroupDataAccess.swizzle(ndx);

        if (newNdx < 0)
        {
            throw new IllegalArgumentException("Index value not mapped:" + ndx);
        }
        else
        {
            _counterData.setAttribute(newNdx, value);
        }
    }

    public void setAttribute(int ndx, ICounterDataArray value)
    {
        int newNdx = _counterGroupDataAccess.swizzle(ndx);

        if (newNdx < 0)
        {
            throw new IllegalArgumentException("Index value not mapped:" + ndx);
        }
        else
        {
            _counterData.setAttribute(newNdx, value);
        }
    }

    public void setDistinguishedName(IDistinguishedName distinguishedName)
    {
        _counterData.setDistinguishedName(distinguishedName);
    }

    public void setKey(ICounterDataKey key)
    {
        _counterData.setKey(key);
    }

    /**
     * Named attributes go straight to the wrapped object, so they are visible through it as well
     * as through this wrapper.
     */
    public void addAttribute(String key, String value) {
		_counterData.addAttribute( key, value );
	}
	
	public void addAttribute(String key, Date value) {
		_counterData.addAttribute( key, value );
	}
	
	public String getAttribute(String key) {
		return _counterData.getAttribute( key );
	}
	
	public String getAttribute(String scopeName, String name) {
		return _counterData.getAttribute( scopeName, name );
	}
	
	public String getLocalAttribute(String key) {
		return _counterData.getLocalAttribute( key );
	}
	
	public AttributeValues getParent() {
		return _counterData.getParent();
	}
	
	public String getScopeName() {
		return _counterData.getScopeName();
	}
	
	public void addAllAttributes(AttributeValues attributeValues) {
		_counterData.addAllAttributes( attributeValues );
	}
	
	public Map getLocalAttributeMap() {
		return _counterData.getLocalAttributeMap();
	}
	
	public void setClobberFlag() {
		_counterData.setClobberFlag();
	}
	
	public boolean getClobberFlag() {
		return _counterData.getClobberFlag();
	}

}
