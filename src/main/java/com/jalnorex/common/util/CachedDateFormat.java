package com.jalnorex.common.util;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A DateFormat that delegates to another and remembers the last text it parsed, so that the same
 * time text on consecutive rows is parsed once. Like the delegate, it is not thread-safe.
 */
public class CachedDateFormat extends DateFormat
{
    private DateFormat _format;
    private String _lastText;
    private long _lastTime;
    private int _lastEnd;

    public CachedDateFormat(DateFormat format)
    {
        _format = format;
        calendar = format.getCalendar();
        numberFormat = format.getNumberFormat();
    }

    public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition fieldPosition)
    {
        return _format.format(date, toAppendTo, fieldPosition);
    }

    public Date parse(String text, ParsePosition pos)
    {
        if (pos.getIndex() == 0 && text.equals(_lastText))
        {
            pos.setIndex(_lastEnd);
            return new Date(_lastTime);
        }
        Date date = _format.parse(text, pos);
        if (date != null && pos.getIndex() > 0)
        {
            _lastText = text;
            _lastTime = date.getTime();
            _lastEnd = pos.getIndex();
        }
        return date;
    }

    public String toString()
    {
        if (_format instanceof SimpleDateFormat)
        {
            return ((SimpleDateFormat) _format).toPattern();
        }
        return _format.toString();
    }
}
