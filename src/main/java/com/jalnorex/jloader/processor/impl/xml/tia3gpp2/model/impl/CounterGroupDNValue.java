/*
 * Pairs a counter group with a distinguished name as a hash key whose identity is the group's name
 * and the DN only, so groups with different versions but the same name match.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl;

import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedName;

public class CounterGroupDNValue
{
	private ICounterGroup _counterGroup;
	private IDistinguishedName _dn;

	public CounterGroupDNValue(ICounterGroup counterGroup,
			IDistinguishedName dn) {

		_counterGroup = counterGroup;
		_dn = dn;
	}

	/**
	 * Both the group name and the DN must be non-null, otherwise hashCode and equals throw
	 * NullPointerException.
	 */
	public int hashCode() {
		final int MULT = 37;
		return _counterGroup.getCounterGroupName().hashCode() + MULT
				* _dn.hashCode();
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof CounterGroupDNValue)) {
			return false;
		}

		CounterGroupDNValue other = (CounterGroupDNValue) obj;

		return _counterGroup.getCounterGroupName().equals(
				other._counterGroup.getCounterGroupName())
				&& _dn.equals(other._dn);
	}
}
