/*
 * Pairs a version name with a counter group name as a value key: two keys are equal when both
 * strings are equal, and hashCode combines both so equal keys hash alike.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl;

import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroupKey;

public class CounterGroupKey implements ICounterGroupKey
{

    private String _versionName;
    private String _counterGroupName;

    public CounterGroupKey(String versionName, String counterGroupName)
    {
        _versionName = versionName;
        _counterGroupName = counterGroupName;
    }

    public boolean equals(Object other)
    {
        if (!(other instanceof CounterGroupKey))
        {
            return false;
        }
        else
        {
            CounterGroupKey x = (CounterGroupKey) other;
            return _versionName.equals(x._versionName)
                    && _counterGroupName.equals(x._counterGroupName);
        }
    }

    public int hashCode()
    {
        // The version hash plus 37 times the group-name hash; swapping the two strings generally
        // changes the hash.
        return _versionName.hashCode() + 37 * _counterGroupName.hashCode();
    }
}
