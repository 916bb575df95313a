/*
 * Links one rollup source to a target counter by name, and carries the source and target counter
 * indexes. The source names are read through the wrapped RollupInfo.
 */
package com.jalnorex.jloader.processor.vendor.ericsson.umts;

public class RollupInfoMapping {
    /*
     *  Maps a rollup source counter onto a target counter by index.
     */
    private RollupInfo _rollupInfo; // Never expose this externally !!
    private String _targetCounterName;
    private int _sourceCounterIndex;
    private int _targetCounterIndex;

    /**
     * rollupInfo must not be null, or the two source-name getters throw NullPointerException.
     */
    public RollupInfoMapping(RollupInfo rollupInfo, String targetCounterName, int sourceCounterIndex, int targetCounterIndex) {
        this._rollupInfo = rollupInfo;
        this._targetCounterName = targetCounterName;
        this._sourceCounterIndex = sourceCounterIndex;
        this._targetCounterIndex = targetCounterIndex;
    }

    public int getSourceCounterIndex() {
        return _sourceCounterIndex;
    }

    public int getTargetCounterIndex() {
        return _targetCounterIndex;
    }

    public String getSourceCounterName() {
        return _rollupInfo.getSourceCounterName();
    }

    public String getSourceCounterGroupName() {
        return _rollupInfo.getSourceCounterGroupName();
    }

    public String getTargetCounterName() {
        return _targetCounterName;
    }

}
