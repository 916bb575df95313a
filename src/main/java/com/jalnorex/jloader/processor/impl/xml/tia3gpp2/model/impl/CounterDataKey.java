/*
 * Identifies one set of counter values for use as a hash key, by a timestamp together with either
 * an element id or a distinguished name; each constructor sets only one of the two identifiers.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl;

import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterDataKey;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedName;

import java.util.Date;

public class CounterDataKey implements ICounterDataKey
{
    private String _elementId;
    private Date _tstamp;
    private IDistinguishedName _dn;

    public CounterDataKey(String elementId, Date tstamp)
    {
        _elementId = elementId;
        _tstamp = tstamp;
    }

    public CounterDataKey(IDistinguishedName dn, Date tstamp) {
		_dn = dn;
		_tstamp = tstamp;
	}

	public String getElementId()
    {
        return _elementId;
    }

    public Date getTstamp()
    {
        return _tstamp;
    }

    public IDistinguishedName getDistinguishedName() {
		return _dn;
	}

    public int hashCode()
    {
        final int MULT = 37;

        // Hashes the element id when it is set, otherwise the DN. For example, a tstamp hash of 10
        // and an id hash of 2 give 10 + 37*2 = 84. A null part hashes as 0.
        return (_tstamp != null ? _tstamp.hashCode() : 0)
            + MULT * (_elementId != null ? _elementId.hashCode() : (_dn != null ? _dn.hashCode() : 0));
    }

    /**
     * Matches when the element ids or the distinguished names are equal and the timestamps are
     * also equal. This key must have a timestamp and an identifier, otherwise it equals nothing,
     * not even itself; for example, a key built with a null tstamp always returns false.
     */
    public boolean equals(Object obj)
    {
        boolean result = false;

        if (_tstamp != null && (_elementId != null || _dn != null))
        {
            if (obj instanceof CounterDataKey)
            {
                CounterDataKey other = (CounterDataKey)obj;

                result =
                    ((_elementId != null && _elementId.equals(other.getElementId())) ||
                        (_dn != null && _dn.equals(other.getDistinguishedName()))) &&
                        _tstamp.equals(other.getTstamp());
            }
        }

        return result;
    }
}
