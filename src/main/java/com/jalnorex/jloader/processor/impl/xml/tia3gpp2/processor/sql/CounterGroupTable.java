/*
 * Holds one target table's settings as read by CounterGroupMappingDAO, plus its column list and
 * two running figures. The DAO creates tables from the table query first and adds columns from the
 * column query afterwards. createInsertSQL turns getColumns into an INSERT with one placeholder
 * per column in list order. The row count and insert time are mutable state changed only through
 * addRow and setInsertTime.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.sql;

import java.util.ArrayList;
import java.util.List;

/**
 * One target table of a counter group mapping, its columns in configuration order and the rows
 * loaded into it so far.
 */
public class CounterGroupTable
{
    /**
     * Built by the DAO query as version_name, real_table and record_type joined by underscores.
     */
    private String _wmlTableRef;
    private String _tableName;
    private String _postLoadProc;
    /**
     * A null max_batch_count in the config arrives here as 0.
     */
    private int _maxBatchCount;
    private String _dateFormat;
    private String _dnPrintClass;
    /**
     * List order is the INSERT's column and placeholder order, so values must be bound in the same
     * order.
     */
    private List _columns = new ArrayList();
    /**
     * Raised by one on each addRow call and never reset here.
     */
    private int _totalRowCount = 0;
    /**
     * Zero until setInsertTime is called.
     */
    private long _insertTime;

    public CounterGroupTable(String wmlTableRef, String tableName, String postLoadProc, int maxBatchCount,
            String dateFormat, String keyColumns, boolean postLoadTrace, String dnPrintClass)
    {
        _wmlTableRef = wmlTableRef;
        _tableName = tableName;
        _postLoadProc = postLoadProc;
        _maxBatchCount = maxBatchCount;
        _dateFormat = dateFormat;
        _dnPrintClass = dnPrintClass;
    }

    public String getWmlTableRef()
    {
        return _wmlTableRef;
    }

    public String getTableName()
    {
        return _tableName;
    }

    public String getPostLoadProc()
    {
        return _postLoadProc;
    }

    public int getMaxBatchCount()
    {
        return _maxBatchCount;
    }

    public String getDateFormat()
    {
        return _dateFormat;
    }

    /**
     * The configured dn_print_class: the IDistinguishedNamePrinter of the ":fdn" column.
     */
    public String getMoidRewriteClass()
    {
        return _dnPrintClass;
    }

    public void addColumn(CounterGroupColumn column)
    {
        _columns.add(column);
    }

    public List getColumns()
    {
        return _columns;
    }

    public void addRow()
    {
        _totalRowCount++;
    }

    public int getTotalRowCount()
    {
        return _totalRowCount;
    }

    public void setInsertTime(long insertTime)
    {
        _insertTime = insertTime;
    }

    public long getInsertTime()
    {
        return _insertTime;
    }
}
