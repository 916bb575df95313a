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
 * One row of counter values, stored in slots by the counter group's counter index. Unknown names
 * are ignored or yield null. Out-of-range indices throw in most getters but are silently ignored
 * by the setters.
 */
public class CounterData implements ICounterData {

    public static final String SCOPE_NAME                  = "CounterData";
    
    /**
     * Shared boxed zeros, so storing zero never allocates a new object.
     */
    private static final Integer ZeroInteger = new Integer(0);
    private static final Double  ZeroDouble = new Double(0.0);
    private static final Float  ZeroFloat = new Float(0.0f);
    
    private ICounterDataKey      _key;
    private ICounterGroup        _counterGroup;
    private Object[]             _counters;
    private IDistinguishedName   _distinguishedName;               // names particular instance of the counter.
    /**
     * Only ever set to true here; nothing in this class clears it.
     */
    private boolean              _clobberFlag = false;
    
    public CounterData(ICounterGroup counterGroup) {
        _counterGroup = counterGroup;
        int size = counterGroup.getCounterListSize();
        // always allocate at least one slot
        if (size == 0) {
            size = 1;
        }
        // Because of the minimum of one slot, getSize() returns 1 for a group with no counters.
        _counters = new Object[size];
    }

    public ICounterGroup getCounterGroup() {
        return _counterGroup;
    }
    
    public Object getValue(int index) {
        Object value = null;
        if (index >= 0 && index < _counters.length) {
            value = _counters[index];
        }
        return value;
    }

    /**
     * A null slot throws here, because null is neither a Number nor a String; the float and double
     * getters return 0 instead. An empty string gives 0, and a non-numeric string throws
     * NumberFormatException.
     */
    public int getIntValue (int index) {
        int integerValue = 0;
        if (index >= 0 && index < _counters.length) {
            Object value = _counters[index];
            if (value instanceof Number) {
                // Fractions are truncated, e.g. a stored Double 3.7 returns 3.
                integerValue = ((Number) value).intValue();
            }
            else if (value instanceof String) {
                if (((String) value).length() > 0) {
                    integerValue = Integer.parseInt((String) value);
                }
            }
            else {
                throw new IllegalArgumentException("Unexpected data type for getIntValue:" + value);
            }
        }
        else { // index out of bounds.
            throw new IllegalArgumentException("Counter index out of range:" + index + " >= " + _counters.length);
        }
        return integerValue;
    }

    /**
     * A null slot, or a non-numeric object such as a Date or an array, returns "" rather than
     * null.
     */
    public String getStringValue (int index) {
        String strValue = "";
        if (index >= 0 && index < _counters.length) {
            Object value = _counters[index];
            if (value instanceof String) {
                strValue = (String) value;
            }
            else if (value instanceof Number) {
                strValue = ((Number) value).toString();
            }
        }
        else { // index out of bounds.
            throw new IllegalArgumentException("Counter index out of range:" + index + " >= " + _counters.length);
        }
        return strValue;
    }

    public float getFloatValue (int index) {
        float floatValue = 0.0f;
        if (index >= 0 && index < _counters.length) {
            Object value = _counters[index];
            if (value instanceof String) {
                String strValue = (String) value;
                if (strValue.length() > 0) {
                    floatValue = Float.parseFloat(strValue);
                }
            }
            else if (value instanceof Number) {
                floatValue = ((Number) _counters[index]).floatValue();
            }
        }
        else { // index out of bounds.
            throw new IllegalArgumentException("Counter index out of range:" + index + " >= " + _counters.length);
        }
        return floatValue;
    }

    
    public double getDoubleValue (int index) {
        double retval = 0.0;
        if (index >= 0 && index < _counters.length) {
            Object value = _counters[index];
            if (value != null) {
                if (value instanceof String) {
                    String strValue = (String) value;
                    if (strValue.length() > 0) {
                        retval = Double.parseDouble(strValue);
                    }
                }
                else if (value instanceof Number) {
                    retval = ((Number) value).doubleValue();
                }
            }
        }
        else {  // index out of bounds
            throw new IllegalArgumentException("Counter index out of range:" + index + " >= " + _counters.length);
        }
        return retval;
    }

    
    /**
     * Unlike the numeric getters, an out-of-range index returns null instead of throwing. A slot
     * holding anything other than a Date throws ClassCastException.
     */
    public Date getDateValue (int index) {
        Date dateValue = null;
        if (index >= 0 && index < _counters.length) {
            dateValue = (Date) _counters[index];
        }
        return dateValue;
    }

    
    public int getSize() {
        return _counters.length;
    }
    
    /**
     * Returns null only when the name is not a counter of the group. A known counter with an empty
     * slot returns "", and that difference decides whether getAttribute falls back to the parent.
     */
    public String getValue(String attrName) {
        String value = null;
        int index = _counterGroup.getCounterIndex(attrName);
        if (index >= 0) {
            value = getStringValue(index);
        }
        return value;
    }
    
    public boolean isNull(int index) {
        if (index >= 0 && index < _counters.length) {
            return (_counters[index] == null);
        }
        throw new IllegalArgumentException("Counter index out of range:" + index + " >= " + _counters.length);
    }

    
    public String getScopeName() {
        return SCOPE_NAME;
    }
    
    public String getLocalAttribute(String name) {
        return getValue(name);
    }
    
    /**
     * The parent is asked only for names the group does not index.
     */
    public String getAttribute(String name) {
        String retval = getValue(name);
    
        if (retval == null) {
            AttributeValues parent = getParent();
            if (parent != null) {
                retval = parent.getAttribute(name);
            }
        }
        return retval;
    }
    
    /**
     * A null scopeName throws NullPointerException. Any other scope is passed to the parent's
     * single-argument lookup.
     */
    public String getAttribute(String scopeName, String name) {
        String retval = null;
        
        if (scopeName.equals(getScopeName())) {
            retval = getValue(name);
        }
        else {
            AttributeValues parent = getParent();
            if (parent != null) {
                retval = parent.getAttribute(name);
            }
        }
        return retval;
    }
    
    public AttributeValues getParent() {
        // parent is ICounterGroup
        return _counterGroup;
    }
    
    /**
     * Names unknown to the counter group are dropped without error.
     */
    public void addAttribute(String name, String strValue) {
        int index = _counterGroup.getCounterIndex(name);
        if (index >= 0) {
            _counters[index] = strValue;
        }
    }
    
    public void addAttribute(String name, Date value) {
        int index = _counterGroup.getCounterIndex(name);
        if (index >= 0) {
            _counters[index] = value;
        }
    }
    
    public void addAllAttributes(AttributeValues attrValues) {
    }

    
    public Map getLocalAttributeMap() {
        return new HashMap();
    }
    
    /**
     *  Sets an attribute value. Does NOT check to see if attribute index is already set. 
     *  Will replace existing attribute.
     * @param attrIndex
     * @param strValue
     */
    public void setAttribute(int attrIndex, String strValue) {
        // An index outside the slot array is silently ignored, here and in every setAttribute
        // overload.
        if (attrIndex >= 0 && attrIndex < _counters.length) {
            _counters[attrIndex] = strValue;
        }
    }
    
    
    public void setAttribute(int attrIndex, int intValue) {
        if (attrIndex >= 0 && attrIndex < _counters.length) {
            if (intValue != 0) {
                _counters[attrIndex] = new Integer(intValue);
            }
            else {
                _counters[attrIndex] = ZeroInteger;
            }
        }
    }
    
    public void setAttribute(int attrIndex, float floatValue) {
        if (attrIndex >= 0 && attrIndex < _counters.length) {
            // -0.0f compares equal to 0.0, so it is stored as the shared positive zero. NaN is not
            // equal and gets its own box.
            if (floatValue != 0.0) {
                _counters[attrIndex] = new Float(floatValue);
            }
            else {
                _counters[attrIndex] = ZeroFloat;
            }
        }
    }
    
    public void setAttribute(int attrIndex, double doubleValue) {
        if (attrIndex >= 0 && attrIndex < _counters.length) {
            if (doubleValue != 0.0) {
                _counters[attrIndex] = new Double(doubleValue);
            }
            else {
                _counters[attrIndex] = ZeroDouble;
            }
        }
    }
    
    public void setAttribute(int attrIndex, Date dateValue) {
        if (attrIndex >= 0 && attrIndex < _counters.length) {
            _counters[attrIndex] = dateValue;
        }
    }
    
    /**
     * getIntValue on this slot will throw, and getStringValue returns "".
     */
    public void setAttribute(int attrIndex, ICounterDataArray cda) {
        if (attrIndex >= 0 && attrIndex < _counters.length) {
            _counters[attrIndex] = cda;
        }
    }
    
    /**
     * Set the component object name for this counter data.
     * @param name
     */
    public void setDistinguishedName(IDistinguishedName name) {
        _distinguishedName = name;
    }
    
    /**
     * Get the component object name for this counter data.
     */
    public IDistinguishedName getDistinguishedName() {
        return _distinguishedName;
    }

    
    /**
     * Set the key for this counter data.
     * @param key
     */
    public void setKey(ICounterDataKey key) {
        _key = key;
    }
    
    public ICounterDataKey getKey() {
        return _key;
    }
    
    /**
     *  Activate clobber flag for this counter data.
     */
    public void setClobberFlag() {
        _clobberFlag = true;
    }

    
    public boolean getClobberFlag() {
        return _clobberFlag;
    }
}
