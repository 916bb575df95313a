/*
 * Binds one named attribute of a counter data row into a prepared statement column, handing the
 * value to the inherited setColumnValue with the column index and type fixed at construction.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.sql;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterData;

import java.sql.PreparedStatement;

/**
 * Binds an attribute of the row, found through its counter group, root element or entry.
 */
public class AttributeDataAccess extends SqlCounterDataAccess
{
    /**
     * Read on every setValue call and also exposed unchanged through getAttributeName.
     */
    private String _attributeName;

    public AttributeDataAccess(int columnIndex, int columnType, String attributeName)
    {
        super(columnIndex, columnType);
        _attributeName = attributeName;
    }

    public String getAttributeName()
    {
        return _attributeName;
    }

    public boolean setValue(PreparedStatement statement, ICounterData counterData) throws JLoaderException
    {
        return setColumnValue(statement, counterData.getAttribute(_attributeName));
    }
}
