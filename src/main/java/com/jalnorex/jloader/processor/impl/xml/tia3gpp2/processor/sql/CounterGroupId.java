/*
 * Value key pairing a version name with a counter group name, for use in hashed collections.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.sql;

public class CounterGroupId
{
    private String _versionName;
    private String _counterGroupName;

    public CounterGroupId(String versionName, String counterGroupName)
    {
        _versionName = versionName;
        _counterGroupName = counterGroupName;
    }

    @Override
    public int hashCode()
    {
        // Adds the version hash to 37 times the group hash; equals compares the same two names, so
        // ids that are equal always get the same hash.
        return _versionName.hashCode() + 37 * _counterGroupName.hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
            return false;

        if (obj == this)
            return true;

        if (!(obj instanceof CounterGroupId))
            return false;

        CounterGroupId other = (CounterGroupId)obj;

        return _counterGroupName.equals(other._counterGroupName) && _versionName.equals(other._versionName);
    }

    public String getVersionName() 		{ return _versionName; }
    public String getCounterGroupName() { return _counterGroupName; }
}
