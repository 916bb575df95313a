/*
 * Base accessor that binds one Java value to a PreparedStatement parameter, converting it
 * according to a configured JDBC type code. Subclasses pick the value from counter data and pass
 * it to setColumnValue. It returns true when a real value was bound and false when NULL was bound.
 * The counter name is set separately and appears only in log and exception messages. isKey reports
 * false unless a subclass overrides it.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.sql;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterDataArray;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import org.apache.log4j.Logger;

public abstract class SqlCounterDataAccess implements ICounterDataAccess
{
  /**
   * Parameter position in the PreparedStatement; JDBC positions start at 1.
   */
  private int    _columnIndex;

  /**
   * java.sql.Types code; it selects the conversion branch in setColumnValue and is the type passed
   * to setNull.
   */
  private int    _columnType;

  /**
   * Stays null until setCounterName is called; used only to make messages readable.
   */
  private String _counterName;
private static 	Logger _logger = Logger.getLogger(SqlCounterDataAccess.class);
  
  public SqlCounterDataAccess(int columnIndex, int columnType)
  {
    super();
    this._columnIndex = columnIndex;
    this._columnType = columnType;
  }

  /**
   * Returns false whenever NULL ends up bound, whether the value was null, empty, of an unhandled
   * class or unparseable. Unsupported types, arrays and SQLExceptions become JLoaderException.
   */
  public boolean setColumnValue(PreparedStatement statement, Object value) throws JLoaderException
  {
    boolean valueBound = true;

    try
    {

      if (value == null)
      {
        // Set the entire column to null since there is no value
        statement.setNull(this._columnIndex, this._columnType);
        valueBound = false;
      } else
      {
    	// A whole multi-value counter cannot fill one column; one element must be selected first,
    	// as MeasurementArrayDataAccess does with its array index.
    	if (value instanceof ICounterDataArray)
    	{
            throw new JLoaderException(
                    new StringBuffer().append("Error in colmap meta-data. Use a non-null array_index to access multi-value measurements: ").append(getCounterName()).append("=").append(value.toString()).toString());
    	}
    	
        switch (this._columnType)
        {
          // The value must already be a String; any other class fails this cast with an unchecked
          // ClassCastException.
          case Types.VARCHAR:
            statement.setString(this._columnIndex, (String) value);
            break;
          // The value must already be a java.sql.Timestamp; TstampDataAccess converts dates before
          // calling this.
          case Types.TIMESTAMP:
            statement.setTimestamp(this._columnIndex, (Timestamp) value);
            break;
          // Strings are parsed as long: "42" binds 42, "" binds NULL, and "4.5" throws
          // NumberFormatException, caught below. Any class not handled below binds NULL.
          case Types.INTEGER:
        	try
            {
 		      if (value instanceof String)
              {
                String strVal = (String) value;
                if (strVal.length() > 0)
                {
                  statement.setLong(this._columnIndex, Long.parseLong(strVal));
                } 
                else
                {
                  statement.setNull(this._columnIndex, this._columnType);
                  valueBound = false;
                }
              } else if (value instanceof Integer)
              {
              	statement.setInt(this._columnIndex, ((Integer) value).intValue());
              } else if (value instanceof Long)
              {
              	statement.setLong(this._columnIndex, ((Long) value).longValue());
              } else if (value instanceof Double)
              {
              	// Double.longValue truncates toward zero, so 7.9 binds 7 and -7.9 binds -7.
              	statement.setLong(this._columnIndex, ((Double) value).longValue());
              } else
              {
                statement.setNull(this._columnIndex, this._columnType);
                valueBound = false;
              }
            } catch (NumberFormatException nfe) {
            	_logger.warn(new StringBuffer().append("Unable to convert ").append(getCounterName()).append("=")
                    .append(value).append(" to Integer; setting to null").toString());
            	statement.setNull(this._columnIndex, this._columnType);           	
            	valueBound=false;
            }	  
            break;
          // Strings go through Double.parseDouble: "2.5" binds 2.5 and "" binds NULL. Integer and
          // Long values are widened to double.
          case Types.FLOAT:
            try {
              if (value instanceof String) {
                String valStr = (String) value;

                if (valStr.length() > 0) {
                  double val = Double.parseDouble(valStr);
                  statement.setDouble(this._columnIndex, val);
                } else {
                  statement.setNull(this._columnIndex, this._columnType);
                  valueBound = false;
                }
              } else if (value instanceof Double) {
                statement.setDouble(this._columnIndex, ((Double) value).doubleValue());
              } else if (value instanceof Integer) {
                statement.setDouble(this._columnIndex, ((Integer) value).intValue());
              } else if (value instanceof Long) {
                statement.setDouble(this._columnIndex, ((Long) value).longValue());
              } else {
                statement.setNull(this._columnIndex, this._columnType);
                valueBound = false;
              }
            } catch (NumberFormatException nfe) {
            	_logger.warn(new StringBuffer().append("Unable to convert ").append(getCounterName()).append("=")
                    .append(value).append(" to Float; setting to null").toString());
            	statement.setNull(this._columnIndex, this._columnType);
            	valueBound = false;
            }
            break;
          // OTHER is reported separately with a hint to check the JDBC driver.
          case Types.OTHER:
            throw new JLoaderException("Unsupported SQL Type (OTHER). Check for correct JDBC driver");
          // Any other type code, for example Types.DATE, is rejected here with its numeric code
          // and the counter name.
          default:
            throw new JLoaderException(new StringBuffer().append("unsupported column type: ").append(this._columnType).append(" for "). append(getCounterName()).toString());
        }
      }
    } catch (SQLException e)
    {
      throw new JLoaderException(new StringBuffer().append("SQL error setting ").append(getCounterName()).append("=")
                                      .append(value).append(". Reason=").append(e.getMessage()).toString(), e);
    }
    return valueBound;
  }

  public void setCounterName(String counterName)
  {
    this._counterName = counterName;
  }

  @Override
  public String getCounterName()
  {
    return _counterName;
  }

  /**
   * Plain counter columns are not part of the row key; TstampDataAccess can override this.
   */
  @Override
  public boolean isKey()
  {

    return false;
  }

}
