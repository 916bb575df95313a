/*
 * Holds one rollup source: the counter name, the counter group it belongs to, and a flag that
 * isSetValue reports. The class has no setters.
 */
package com.jalnorex.jloader.processor.vendor.ericsson.umts;

public class RollupInfo {

    /*
     *  This class represents a rollup source: a counter in a counter group.
     */

    private boolean _setValue;
    private String _sourceCounterGroupName;
    private String _sourceCounterName;

    /**
     * Takes the counter name before the group name, the reverse of the field order.
     */
    public RollupInfo(boolean setValue, String sourceCounterName, String sourceCounterGroupName) {
        _setValue = setValue;
        _sourceCounterGroupName = sourceCounterGroupName;
        _sourceCounterName = sourceCounterName;
    }

    public boolean isSetValue() {
        return _setValue;
    }

    public String getSourceCounterGroupName() {
        return _sourceCounterGroupName;
    }

    public String getSourceCounterName() {
        return _sourceCounterName;
    }

}
