/*
 * Binds one element of a multi-value counter to a statement column. The counter at the inherited
 * counter index is read, and the element at the configured array index is passed to the inherited
 * setColumnValue. A missing counter, a non-array value or an index past the end binds NULL. For
 * example, index 5 on a three-element array binds NULL.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.sql;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterDataArray;

import java.sql.PreparedStatement;

public class MeasurementArrayDataAccess extends MeasurementDataAccess
{
  /**
   * Zero-based position of the element to bind inside an ICounterDataArray counter value.
   */
  private int     _arrayIndex;

  public MeasurementArrayDataAccess(int columnIndex, int columnType, int counterIndex, int arrayIndex)
  {
    super(columnIndex, columnType, counterIndex);
    this._arrayIndex = arrayIndex;
  }

  public boolean setValue(PreparedStatement statement, ICounterData counterData) throws JLoaderException
  {
    Object counterValue = counterData.getValue(this._counterIndex);

    Object value = null;

    if (counterValue == null)
    {
      return super.setColumnValue(statement, value);
    } else
    {
      if (counterValue instanceof ICounterDataArray)
      {
        ICounterDataArray arrayValue = (ICounterDataArray) counterValue;

        // Only the upper bound is checked; when the index is not below size(), value stays null
        // and the column is bound as NULL.
        if (this._arrayIndex < arrayValue.size())
          value = arrayValue.get(this._arrayIndex);
        return super.setColumnValue(statement, value);
      } else
      {
        // A single-valued counter cannot supply an element, so this column is set to NULL instead.
        return super.setColumnValue(statement, null);
      }
    }
  }
}
