package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.sql;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterData;

import java.sql.PreparedStatement;

/**
 * Binds the value of one counter of the row, by its index in the counter group.
 */
public class MeasurementDataAccess extends SqlCounterDataAccess
{
    protected int _counterIndex;

    public MeasurementDataAccess(int columnIndex, int columnType, int counterIndex)
    {
        super(columnIndex, columnType);
        _counterIndex = counterIndex;
    }

    public boolean setValue(PreparedStatement statement, ICounterData counterData) throws JLoaderException
    {
        return setColumnValue(statement, counterData.getValue(_counterIndex));
    }
}
