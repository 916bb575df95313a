/*
 * Built by DBMetaDataUtil.getColumnData with no setters afterwards; PDOColumnMapDAO matches
 * getColumnName against upper-cased column map keys.
 */
package com.jalnorex.jloader.processor.impl.util.sql;

/**
 * A table column: its upper-case name and its java.sql.Types type.
 */
public class ColumnMetaData {

    private String _columnName;
    private int _columnType;

    public ColumnMetaData(String columnName, int columnType) {
        _columnName = columnName;
        _columnType = columnType;
    }

    public String getColumnName() {
        return _columnName;
    }

    public int getColumnType() {
        return _columnType;
    }

    /**
     * An INTEGER column prints as, for example, COUNT_A (type 4).
     */
    public String toString() {
        return _columnName + " (type " + _columnType + ")";
    }
}
