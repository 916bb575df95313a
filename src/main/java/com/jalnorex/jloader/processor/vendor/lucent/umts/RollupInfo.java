/*
 * Holds a rollup's source counter name, source counter group name and a set-value flag, all fixed
 * at construction with no setters.
 */
package com.jalnorex.jloader.processor.vendor.lucent.umts;

public class RollupInfo {

	private boolean _setValue;
	private String _sourceCounterGroupName;
	private String _sourceCounterName;

	/**
	 * The counter name comes before the counter group name in the arguments.
	 */
	public RollupInfo(boolean setValue, String sourceCounterName,
			String sourceCounterGroupName) {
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
