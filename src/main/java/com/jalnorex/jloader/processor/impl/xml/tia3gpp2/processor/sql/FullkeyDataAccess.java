/*
 * Binds each record's distinguished name, written through the configured printer, to one insert
 * column and reports that column as a key.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.sql;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedNamePrinter;

import java.sql.PreparedStatement;

public class FullkeyDataAccess extends SqlCounterDataAccess
{

    IDistinguishedNamePrinter _dnPrinter;

    public FullkeyDataAccess(int columnIndex, int sqlDataType, IDistinguishedNamePrinter dnPrinter)
    {
        super(columnIndex, sqlDataType);
        _dnPrinter = dnPrinter;
    }

    public boolean setValue(PreparedStatement stat, ICounterData counterData) throws JLoaderException
    {
        // One printer serves every record of this column, so it is reset first so that text from
        // the previous record does not carry over.
        _dnPrinter.reset();
        counterData.getDistinguishedName().print(_dnPrinter);
        // The printed name is bound to this accessor's parameter index, and setColumnValue's
        // result is returned.
        return setColumnValue(stat, _dnPrinter.toString());
    }
    
    public boolean isKey()
    {
    	return true;
    }

}
