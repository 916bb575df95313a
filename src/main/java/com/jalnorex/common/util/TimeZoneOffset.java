package com.jalnorex.common.util;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.TimeZone;

/**
 * Takes the wall-clock time of a date (as parsed in the JVM's zone) as a time in the "from" zone and
 * returns the date that shows the same moment's wall-clock time in the "to" zone. A zone not set
 * is the JVM's zone; an unknown zone id is GMT, as TimeZone.getTimeZone gives it.
 */
public class TimeZoneOffset implements ITimeZoneOffset
{
    private ZoneId _fromZone = ZoneId.systemDefault();
    private ZoneId _toZone = ZoneId.systemDefault();

    public void setFromTZ(String timeZoneId)
    {
        _fromZone = TimeZone.getTimeZone(timeZoneId).toZoneId();
    }

    public void setToTZ(String timeZoneId)
    {
        _toZone = TimeZone.getTimeZone(timeZoneId).toZoneId();
    }

    public Date shiftDate(Date date)
    {
        // Example: 12:00 from America/Chicago (UTC-6 in winter) to UTC gives 18:00.
        ZoneId local = ZoneId.systemDefault();
        LocalDateTime wallClock = LocalDateTime.ofInstant(date.toInstant(), local);
        LocalDateTime shifted = wallClock.atZone(_fromZone).withZoneSameInstant(_toZone).toLocalDateTime();
        return Date.from(shifted.atZone(local).toInstant());
    }
}
