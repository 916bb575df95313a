package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.sql;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterData;

import java.sql.PreparedStatement;

/**
 * Binds one column of a table insert from a counter data row.
 */
public interface ICounterDataAccess
{
    /**
     * Returns true when a value other than SQL NULL was bound.
     */
    boolean setValue(PreparedStatement statement, ICounterData counterData) throws JLoaderException;

    /**
     * True for a column of the row key (DN, time), which alone does not make a row worth loading.
     */
    boolean isKey();

    void setCounterName(String counterName);

    String getCounterName();
}
