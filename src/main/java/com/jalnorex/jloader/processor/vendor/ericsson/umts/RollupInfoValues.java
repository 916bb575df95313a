/*
 * Bean that carries four raw lists for a rollup: UTRAN cell lookups, UTRAN cell counters, UTRAN
 * relation counters and GSM relation counters. Each setter stores the list reference it is given
 * and each getter returns that same reference. A list that was never set reads as null.
 */
package com.jalnorex.jloader.processor.vendor.ericsson.umts;

import java.util.List;

public class RollupInfoValues {

	/**
	 * The lists are raw, so their element type is not checked here.
	 */
	private List utranCellLookups;
	
    private List utranCellCounters;

    private List utranRelationCounters;
    
    private List gsmRelationCounters;
    
	public List getUtranCellLookups() {
		return utranCellLookups;
	}

	public void setUtranCellLookups(List utranCellLookups) {
		this.utranCellLookups = utranCellLookups;
	}

	public List getGsmRelationCounters() {
		return gsmRelationCounters;
	}

	public void setGsmRelationCounters(List gsmRelationCounters) {
		this.gsmRelationCounters = gsmRelationCounters;
	}

	public List getUtranCellCounters() {
		return utranCellCounters;
	}

	public void setUtranCellCounters(List utranCellCounters) {
		this.utranCellCounters = utranCellCounters;
	}

	public List getUtranRelationCounters() {
		return utranRelationCounters;
	}

	public void setUtranRelationCounters(List utranRelationCounters) {
		this.utranRelationCounters = utranRelationCounters;
	}
    
    
}
