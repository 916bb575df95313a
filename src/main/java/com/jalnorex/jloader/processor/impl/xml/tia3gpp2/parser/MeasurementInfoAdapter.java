/*
 * Parses one measurement info block: its text gives the measurement timestamp (mts) and the
 * granularity period (gp), mt children name counters, and mv children carry values. Every child
 * adapter it creates shares this block's counter group and counter map. Value adapters also get
 * the timestamp as it stands when they are made, so mts has to come before mv for values to get
 * one. Two env properties tune the adapter: honor-suspect-flag, which is passed to the value
 * adapter, and granularity-period-attr-name, which is the attribute key for gp. Close ends the
 * handler's current counter group if one is open.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.parser;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandlerEnv;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.xml.sax.Attributes;

public class MeasurementInfoAdapter extends XMLBaseAdapter
{
    public final static String ADAPTER_NAME = "mi";
    private int _granularityPeriod = -1;
    private boolean _honorSuspectFlag = false;
    private String _granularityPeriodAttrName = "granularityPeriod";

    private final static SimpleDateFormat _from = new SimpleDateFormat("yyyyMMddHHmmss");
    private ICounterGroup _localCounterGroup;
    private CounterGroupCounterMap _localCounterGroupCounterMap;
    private Date _tstamp;
    private String _tstampString;

    public MeasurementInfoAdapter(IDataHandlerEnv env) throws JLoaderException
    {
        super(env);
        _localCounterGroup = env.getModelFactory().createCounterGroup();
        _localCounterGroupCounterMap = new CounterGroupCounterMap();
        if (env != null)
        {
            String s = env.getProperty("honor-suspect-flag");
            // The accepted true values are yes, y, true and t in any case, plus "1"; anything else
            // leaves the flag off.
            if (s != null && (s.equalsIgnoreCase("yes") ||
                              s.equalsIgnoreCase("y") ||
                              s.equalsIgnoreCase("true") ||
                              s.equalsIgnoreCase("t") ||
                              s.equals("1")))
            {
                _honorSuspectFlag = true;
            }

            String name = env.getProperty("granularity-period-attr-name");
            if (name != null && name.length() > 0)
            {
                _granularityPeriodAttrName = name;
            }
        }
    }

    public String getName()
    {
        return ADAPTER_NAME;
    }

    public Adapter create(String qName, Attributes atts) throws Exception
    {
        Adapter a = this;

        // pass this level's counter group, map and timestamp on to the next adapter.
        if (qName.equals("mv"))
        {
            a = new MeasurementValueAdapter(_dataHandlerEnv,
                                            _localCounterGroup,
                                            _localCounterGroupCounterMap,
                                            _tstamp,
                                            _tstampString,
                                            _honorSuspectFlag);
        }
        else if (qName.equals("mt"))
        {
            a = new MeasurementTypeAdapter(_localCounterGroup);
            a.setAttributes(atts);
        }
        return a;
    }

    private void extractTstamp(String str) throws Exception
    {
        if (_dataHandlerEnv.getTimeZoneOffset() != null)
        {
            Date d = _from.parse(str);
            _tstamp = _dataHandlerEnv.getTimeZoneOffset().shiftDate(d);
            // With an offset, the stored string is reformatted from the shifted date. Without one,
            // the raw text is kept unless the period shift below rewrites it.
            _tstampString = _from.format(_tstamp);
        }
        else
        {
            // just store the string itself.
            _tstampString = str;
            _tstamp = _from.parse(str);
        }
        // With one mts and one gp, the shift is applied by whichever of extractTstamp and
        // setGranularityPeriod runs second, so the period is subtracted once in either order. For
        // example, gp 900 moves the time back 900000 ms, which is 15 minutes.
        if (_granularityPeriod > 0)
        {
            _tstamp.setTime(_tstamp.getTime() - (1000 * _granularityPeriod) );
            _tstampString = _from.format(_tstamp);
        }
    }

    public void text(String qName, String str) throws Exception
    {
        if (qName.equals("mts"))
        {
            extractTstamp(str);
        }
        else if (qName.equals("gp"))
        {
            // A non-numeric gp makes Integer.parseInt throw NumberFormatException out of text.
            setGranularityPeriod(Integer.parseInt(str));
        }
    }

    /**
     * Records the granularity period and, if the timestamp is already known,
     * moves it back by one period.
     * @param gp granularity period in seconds
     */
    private void setGranularityPeriod(int gp)
    {
        _granularityPeriod = gp;
        _localCounterGroup.addAttribute(
            _granularityPeriodAttrName,
            ""+gp);
        if (_tstamp != null && _granularityPeriod > 0)
        {
            // go back one granularity period.
            _tstamp.setTime( _tstamp.getTime() - (1000 * _granularityPeriod));
            _tstampString = _from.format(_tstamp);
        }
    }

    public void close() throws Exception
    {
        // ensure that the last one has been closed if possible.
        if (_dataHandlerEnv.getDataHandler().getCurrentCounterGroup() != null)
        {
            _dataHandlerEnv.getDataHandler().endCounterGroup();
        }
    }
}
