package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl;

import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterDataArray;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterDataKey;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedName;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds one row of counter values, indexed by the group's counter list. Name lookups go through
 * the group's getCounterIndex, and the group is the parent for attribute lookups.
 */
public class CounterData implements ICounterData
{
	public static final String SCOPE_NAME = "CounterData";

	/**
	 * Shared boxed zeros, so storing zero never allocates a new object.
	 */
	private static final Integer ZeroInteger = new Integer(0);
	private static final Double ZeroDouble = new Double(0.0);
	private static final Float ZeroFloat = new Float(0.0f);

	private ICounterGroup _counterGroup;
	private boolean _clobberFlag = false;
	private Object[] _counters;
	private ICounterDataKey _key;
	private IDistinguishedName _distinguishedName;	

	public CounterData(ICounterGroup counterGroup)
	{
		_counterGroup = counterGroup;
		int size = counterGroup.getCounterListSize();
		if (size == 0)
		{
			// A group with no counters still gets one slot, so getSize returns 1, not 0, and the
			// array is never empty.
			size = 1; // Always allocate at least one counter
		}
		_counters = new Object[size];
	}

	public ICounterGroup getCounterGroup()
	{
		return _counterGroup;
	}

	/**
	*   Get the value of the k'th counter, as Object.  Returns null
	*   if the index is out of range.
	*/
	public Object getValue(int k)
	{
		if ((k >= 0) && (k < _counters.length))
		{
			return _counters[k];
		}
		else
		{
			return null;
		}
	}

	/**
	*   Get the value of a counter as an integer.  An empty string
	*   yields zero.  If the stored value is neither a number nor a
	*   string, or the parameter value was out of range, throw an
	*   IllegalArgumentException.
	*/
	public int getIntValue(int k)
	{
		int retval = 0;
		if ((k >= 0) && (k < _counters.length))
		{
			// A null counter is neither Number nor String, so it throws here, unlike
			// getDoubleValue and getFloatValue, which return 0. Non-numeric text throws
			// NumberFormatException. A stored Double is truncated, so 2.9 gives 2.
			Object value = _counters[k];
			if (value instanceof Number)
			{
				retval = ((Number)value).intValue();
			}
			else if (value instanceof String)
			{
				String stringValue = (String)value;
				if (stringValue.length() > 0)
				{
					retval = Integer.parseInt(stringValue);
				}
			}
			else
			{
				throw new IllegalArgumentException("Unexpected data type for getIntValue:"+value);
			}
		}
		else
		{
			throw new IllegalArgumentException("Counter index out of range:"+k+" >= "+_counters.length);
		}
		return retval;
	}

	/**
	*   Get the value of a counter as a string.  If the built-in
	*   data type was neither number nor string, return the
	*   empty string.  If the parameter value was out of range,
	*   throw a RuntimeException.
	*/
	public String getStringValue(int k)
	{
		String retval = "";
		if ((k >= 0) && (k < _counters.length))
		{
			// Null, Date and array values all yield the empty string. Numbers go through toString,
			// so a Double of 3 gives "3.0".
			Object value = _counters[k];
			if (value instanceof String)
			{
				retval = (String)value;
			}
			else if (value instanceof Number)
			{
				retval = value.toString();
			}
		}
		else
		{
			throw new IllegalArgumentException("Counter index out of range:"+k+" >= "+_counters.length);
		}
		return retval;
	}

	public float getFloatValue(int k)
	{
		float retval = 0;
		if ((k >= 0) && (k < _counters.length))
		{
			// Null and non-numeric types give 0. Text goes through Float.parseFloat and may throw
			// NumberFormatException.
			Object value = _counters[k];
			if (value instanceof String)
			{
				String stringValue = (String)value;
				if (stringValue.length() > 0)
				{
					retval = Float.parseFloat(stringValue);
				}
			}
			else if (value instanceof Number)
			{
				retval = ((Number)_counters[k]).floatValue();
			}
		}
		else
		{
			throw new IllegalArgumentException("Counter index out of range:"+k+" >= "+_counters.length);
		}
		return retval;
	}


	public double getDoubleValue(int k)
	{
		double retval = 0;
		if ((k >= 0) && (k < _counters.length))
		{
			Object value = _counters[k];
			if (value == null)
			{
				// do nothing
			}
			else if (value instanceof String)
			{
				String stringValue = (String)value;
				if (stringValue.length() > 0)
				{
					retval = Double.parseDouble(stringValue);
				}
			}
			else if (value instanceof Number)
			{
				retval = ((Number)value).doubleValue();
			}
		}
		else
		{
			throw new IllegalArgumentException("Counter index out of range:" + k + " >= " + _counters.length);
		}
		return retval;
	}


	public Date getDateValue(int k)
	{
		if ((k >= 0) && (k < _counters.length))
		{
			// No conversion is done here, so a stored String or number throws ClassCastException.
			return (Date)_counters[k];
		}
		else
		{
			return null;
		}
	}

	public int getSize()
		{
			return _counters.length;
		}


	public String getValue(String attrName)
	{
		// Unknown names and counters with no value give null, so getAttribute falls back to the
		// parent: a TSTAMP counter without a value leaves the group's TSTAMP attribute readable.
		int k = _counterGroup.getCounterIndex(attrName);
		if (k >= 0 && !isNull(k))
		{
			return getStringValue(k);
		}
		else
		{
			return null;
		}
	}

	public boolean isNull(int k)
	{
		if ((k >= 0) && (k < _counters.length))
		{
			return (_counters[k] == null);
		}
		else
		{
			throw new IllegalArgumentException("Counter index out of range:"+k+" >= "+_counters.length);
		}
	}


	/*****************************************************************************************/
	/**********  AttributeValues Methods  ****************************************************/
	/*****************************************************************************************/

	public String getScopeName()
	{
		return CounterData.SCOPE_NAME;
	}

	public String getLocalAttribute(final String name)
	{
		return getValue(name);
	}

	/**
	*    Return values of attributes on this counter data, looking
	*    up to the parent to supply the missing ones.
	*/
	public String getAttribute(final String name)
	{
		String retval = getValue(name);
		if (retval == null)
		{
			AttributeValues p = getParent();
			if (p != null)
			{
				retval = p.getAttribute(name);
			}
		}
		return retval;
	}

	/**
	*    Return the named attribute of this counter data if the
	*    scope matches this scope; otherwise ask the parent for
	*    the attribute.
	*/
	public String getAttribute(final String scopeName, final String name)
	{
		String retval = null;
		// A matching scope reads only this row. Otherwise the parent is asked with the scope.
		if (scopeName.equals(getScopeName()))
		{
			retval = getValue(name);
		}
		else
		{
			AttributeValues p = getParent();
			if (p != null)
			{
				retval = p.getAttribute(scopeName, name);
			}
		}
		return retval;
	}


	public AttributeValues getParent()
	{
		return _counterGroup;
	}

	/**
	*   Used to set the name of a counter to a value.  If the
	*   name is valid (known to the counter group), set its
	*   value to the given string value.  If the name is invalid,
	*   do nothing.
	*/
	public void addAttribute(final String name, final String value)
	{
		// Unknown names are dropped without notice. The index comes from the group and must stay
		// below the array length fixed in the constructor.
		int k = _counterGroup.getCounterIndex(name);
		if (k >= 0)
		{
			_counters[k] = value;
		}
	}

	public void addAttribute(final String name, final Date date)
	{
		int k = _counterGroup.getCounterIndex(name);
		if (k >= 0)
		{
			_counters[k] = date;
		}
	}

	/**
	*   Set a counter value to the given string, by counter
	*   index, instead of by counter name.
	*/
	public void setAttribute(int k, final String value)
	{
		// Out-of-range indexes are ignored, unlike getIntValue and the other typed getters, which
		// throw.
		if ((k >= 0) && (k < _counters.length))
		{
			_counters[k] = value;
		}
	}

	/**
	*   Set a counter value to the given integer, by counter
	*   index, instead of by counter name.
	*/
	public void setAttribute(int k, int value)
	{
		if ((k >= 0) && (k < _counters.length))
			{
				_counters[k] = (value != 0) ? new Integer(value) : ZeroInteger;
			}
	}

	/**
	*   Set a counter value to the given float, by counter
	*   index, instead of by counter name.
	*/
	public void setAttribute(int k, float value)
	{
		if ((k >= 0) && (k < _counters.length))
			{
				_counters[k] = (value != 0) ? new Float(value) : ZeroFloat;
			}
	}

	public void setAttribute(int k, double value)
	{
		if ((k >= 0) && (k < _counters.length))
			{
				_counters[k] = (value != 0) ? new Double(value) : ZeroDouble;
			}
	}

	/**
	*   Set a counter value to the given date, by counter
	*   index, instead of by counter name.
	*/
	public void setAttribute(int k, final Date value)
	{
		if ((k >= 0) && (k < _counters.length))
		{
			_counters[k] = value;
		}
	}

	/**
	*   Set a counter value to the given counter data array, by counter
	*   index, instead of by counter name.
	*/
	public void setAttribute(int k, final ICounterDataArray counterDataArray)
	{
		if ((k >= 0) && (k < _counters.length))
		{
			_counters[k] = counterDataArray;
		}
	}

	public void setDistinguishedName(final IDistinguishedName distinguishedName)
		{
			_distinguishedName = distinguishedName;
		}

	public IDistinguishedName getDistinguishedName()
		{
			return _distinguishedName;
		}

	public void setKey(final ICounterDataKey key)
		{
			_key = key;
		}

	public ICounterDataKey getKey()
		{
			return _key;
		}

	/**
	 * Ignores its argument. Counter values change only through addAttribute and setAttribute.
	 */
	public void addAllAttributes(AttributeValues am)
	{
	}

	public java.util.Map getLocalAttributeMap()
	{
		// Returns a new empty map on each call, so addAllAttributes copies nothing from a
		// CounterData, and changes to the result are lost.
		return new java.util.HashMap();
	}

	public void setClobberFlag()
	{
		// Once set, the flag cannot be cleared through this class.
		_clobberFlag = true;
	}

	public boolean getClobberFlag()
	{
		return _clobberFlag;
	}


}
