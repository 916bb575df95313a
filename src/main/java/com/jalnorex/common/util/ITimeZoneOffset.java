package com.jalnorex.common.util;

import java.util.Date;

/**
 * Shifts times read in one time zone to another.
 */
public interface ITimeZoneOffset
{
    void setFromTZ(String timeZoneId);

    void setToTZ(String timeZoneId);

    Date shiftDate(Date date);
}
