package com.jalnorex.jloader.difftool.model;

/**
 * A column of a table, as named in a column exclusion (TABLE,COLUMN).
 */
public class TableNameColumnNameAssoc
{
	private String _tableName;
	private String _columnName;

	public TableNameColumnNameAssoc(String tableName, String columnName)
	{
		_tableName = tableName;
		_columnName = columnName;
	}

	public String getTableName()
	{
		return _tableName;
	}

	public String getColumnName()
	{
		return _columnName;
	}
}
