/*
 * Describes one database column that stores a counter value. The constructor turns a textual SQL
 * type name and scale into a java.sql.Types code once; getDataType maps that code back to a name.
 * All fields are set only in the constructor and read through getters.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.sql;

import java.sql.Types;

public class CounterGroupColumn
{
	public CounterGroupColumn(String columnName,
							  String counterName,
							  String dataTypeName,
							  int    dataScale,
                              boolean accumulator,
                              boolean resetTest,
                              int arrayIndex)
	{
		_columnName = columnName;
		_counterName = counterName;
		// The name is not kept, so it does not round-trip: NUMBER with scale 2 becomes
		// Types.FLOAT, and getDataType then returns FLOAT.
		_dataType = convertSqlDataType(dataTypeName, dataScale);
		_dataScale = dataScale;
        _accumulator = accumulator;
        _resetTest = resetTest;
        _arrayIndex = arrayIndex;
	}
	
	public String getColumnName()
	{
		return _columnName;
	}
	
	public String getCounterName()
	{
		return _counterName;
	}
	
	public int getDataScale()
	{
		return _dataScale;
	}
	
	public String getDataType()
	{
		switch (_dataType)
		{
			case Types.VARCHAR: return VARCHAR2;
			case Types.TIMESTAMP: return DATE;
			case Types.INTEGER: return NUMBER;
			case Types.FLOAT: return FLOAT;
			// Any name other than the four constants, including null, reaches here as Types.OTHER.
			default: return OTHER;
		}
	}
	
	public int getArrayIndex()
	{
		return _arrayIndex;
	}

	public int getSqlDataType()
	{
		return _dataType;
	}
	
	private static int convertSqlDataType(String dataTypeName, int dataScale)
	{
		int type = Types.OTHER;
		if (VARCHAR2.equals(dataTypeName))
		{
			type = Types.VARCHAR;
		}
		else if (NUMBER.equals(dataTypeName))
		{
			// Scale alone decides: NUMBER with scale 0 maps to INTEGER, and any other scale,
			// negative included, maps to FLOAT.
			if (dataScale == 0)
			{
				type = Types.INTEGER;
			}
			else
			{
				type = Types.FLOAT;
			}
		}
		else if (DATE.equals(dataTypeName))
		{
			type = Types.TIMESTAMP;
		}
		else if (FLOAT.equals(dataTypeName))
		{
			type = Types.FLOAT;
		}
		return type;
	}
	
	public boolean isAccumulator()
	{
		return _accumulator;
	}
	
	public boolean isResetTest()
	{
		return _resetTest;
	}

	private String _columnName;
	private String _counterName;
	private int _dataType;
	private int _dataScale;
	private int _arrayIndex;
    private boolean _accumulator;
    private boolean _resetTest;
    
    /**
     * Matched case-sensitively by equals, so "number" maps to OTHER.
     */
    private final static String DATE = "DATE";
    private final static String FLOAT = "FLOAT";
    private final static String NUMBER = "NUMBER";
    private final static String VARCHAR2 = "VARCHAR2";
    private final static String OTHER = "OTHER";
}
