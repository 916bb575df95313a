package com.jalnorex.jloader.processor.vendor.ericsson.umts;

/*
 * This class defines what Num, Den, and target counters make up a rollup.
 */

public class RollupInfoNumDem {

    /**
     * The arguments are target, numerator and denominator, in that order.
     */
    public RollupInfoNumDem(RollupInfo t, RollupInfo n, RollupInfo d) {

        _target = t;
        _num = n;
        _den = d;
    }

    public RollupInfo _target;
    public RollupInfo _num;
    public RollupInfo _den;
}
