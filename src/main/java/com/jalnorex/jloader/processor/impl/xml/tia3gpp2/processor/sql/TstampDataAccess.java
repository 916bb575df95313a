/*
 * Binds a named attribute as a timestamp column, parsing text with the supplied DateFormat. A
 * String is parsed to a Date, a Date becomes a java.sql.Timestamp with the same milliseconds, and
 * the result goes to setColumnValue. A null attribute binds NULL, and any other class raises
 * JLoaderException. The constructor flag is returned by isKey.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.sql;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterData;

import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

public class TstampDataAccess extends AttributeDataAccess
{
  private DateFormat _dateFormat;
  private boolean    _isKey;

  public TstampDataAccess(int columnIndex, int columnType, String attrName, DateFormat dateFormat, boolean isKey)
  {
    super(columnIndex, columnType, attrName);
    this._dateFormat = dateFormat;
    this._isKey = isKey;
  }

  public boolean setValue(PreparedStatement statement, ICounterData counterData) throws JLoaderException
  {
    Object value = counterData.getAttribute(getAttributeName());

    Date date = null;

    if (value == null)
    {
      // A missing attribute binds NULL, so setColumnValue returns false.
      return super.setColumnValue(statement, date);
    }

    if (value instanceof String)
    {
      try
      {
        // The parsed Date replaces the string so the Date branch below handles both inputs.
        value = this._dateFormat.parse((String) value);

      } catch (ParseException e)
      {
        // The parameter is set to NULL before the exception propagates; the message shows the
        // rejected text and the format.
        super.setColumnValue(statement, null);
        throw new JLoaderException(new StringBuffer().append("Date format mismatch! '").append(value)
                                        .append("', expecting: ").append(this._dateFormat.toString()).toString(), e);
      }
    }

    if (value instanceof Date)
    {
      date = (Date) value;
      // Timestamp keeps the millisecond value from Date.getTime.
      return super.setColumnValue(statement, new Timestamp(date.getTime()));
    }

    // Reached for any class other than String or Date, such as Long.
    throw new JLoaderException(new StringBuffer().append("Unexpected object type for tstamp field. Class= ")
                                    .append(value.getClass().getName()).toString());
  }

  /**
   * Returns the flag given to the constructor, so a timestamp column can be marked as part of the
   * row key.
   */
  public boolean isKey()
  {
    return this._isKey;
  }
}
