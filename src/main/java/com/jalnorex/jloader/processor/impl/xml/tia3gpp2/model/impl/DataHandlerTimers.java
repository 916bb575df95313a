/*
 * Accumulates named durations and reports each as a share of the wall-clock time since a start
 * mark. addTime sums repeated calls per key, setStartTime fixes the start, and toString turns the
 * totals into percentages of the elapsed time, plus the unaccounted remainder.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl;

import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandlerTimers;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class DataHandlerTimers implements IDataHandlerTimers
{

    /**
     * Shared by all instances; prints at most two decimals, e.g. 33.3333 as 33.33 and 25.0 as 25.
     */
    private static NumberFormat _format = new DecimalFormat("###.##");
    private Map                 _timers = new HashMap();
    /**
     * Zero until setStartTime runs, in which case elapsed time is measured from the epoch.
     */
    private long                _startTime;

    public void addTime(String key, long time)
    {
        Long l = (Long) _timers.get(key);
        if (l != null)
        {
            time += l.longValue();
        }
        _timers.put(key, new Long(time));
    }

    public long getTime(String key)
    {
        Long retval = (Long) _timers.get(key);
        if (retval == null)
        {
            return 0;
        }
        else
        {
            return retval.longValue();
        }
    }

    public void setStartTime(long st)
    {
        _startTime = st;
    }

    public long getElapsedTime()
    {
        return System.currentTimeMillis() - _startTime;
    }

    
    /**
     * Elapsed is read once, so every percentage uses the same base. Example: a start 200 ms ago
     * with parse=50 and db=100 gives Elapsed=200ms, parse=25%, db=50%, Remainder=25%; key order
     * follows the HashMap and is not fixed.
     */
    public String toString()
    {
        String retval = null;
        long elapsed;
        elapsed = getElapsedTime();

        retval = new StringBuffer().append("Elapsed=").append(elapsed).append(
                "ms").toString();
        Iterator it = _timers.entrySet().iterator();
        long total = 0;
        while (it.hasNext())
        {
            Entry me = (Entry) it.next();
            String key = (String) me.getKey();
            Long l = (Long) me.getValue();
            total += l.longValue();
            double pct = (double) l.longValue() / (double) elapsed * 100.0;
            retval = new StringBuffer().append(retval).append(", ").append(key)
                    .append("=").append(_format.format(pct)).append("%")
                    .toString();
        }
        long remainder = elapsed - total;

        retval = new StringBuffer()
                .append(retval)
                .append(", Remainder=")
                .append(
                        _format.format(((double) remainder / (double) elapsed)
                                * 100.0)).append("%").toString();

        return retval;
    }

}
