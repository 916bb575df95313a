package com.jalnorex.jloader.processor.impl.pdo.xml;

/**
 * Tag names of the PDO processor configuration file: a pdo-config root holding a
 * pdo-record-list whose children each configure one record type.
 */
public class XMLEnum extends com.jalnorex.jloader.reader.xml.XMLEnum {
    protected static final String PDO_RECORD_LIST_TAG = "pdo-record-list";
    protected static final String RECORD_TYPE_TAG = "record-type";
    protected static final String TABLE_NAME_TAG = "table-name";
    protected static final String POST_LOAD_PROCEDURE_TAG = "post-load-procedure";
    protected static final String DATE_FORMAT_TAG = "date-format";
    protected static final String MAX_BATCH_COUNT_TAG = "max-batch-count";
}
