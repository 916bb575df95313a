/*
 * Names the elements of the loader's XML configuration file as string constants, each holding the
 * exact tag text. Being protected, they are visible only within this package and to subclasses.
 */
package com.jalnorex.jloader.reader.xml;

/**
 * Tag names of the loader configuration file.
 */
public class XMLEnum {
    protected static final String READER_LIST_TAG = "reader-list";
    protected static final String PROCESSOR_LIST_TAG = "processor-list";
    protected static final String NAME_TAG = "name";
    protected static final String PATTERN_LIST_TAG = "pattern-list";
    protected static final String CLASS_TAG = "class";
    protected static final String CONFIGURATION_FILE_TAG = "configuration-file";
    protected static final String PROPERTY_LIST_TAG = "property-list";
    protected static final String DATA_HANDLER_TAG = "data-handler";
    protected static final String MATCH_TAG = "match";
    protected static final String ATTRIBUTE_LIST_TAG = "attribute-list";
    protected static final String VALUE_TAG = "value";
    protected static final String ATTRIBUTE_TAG = "attribute";
    /**
     * The suffix element may be present but empty, as the reader entry written with
     * <suffix></suffix> in the loader tests shows.
     */
    protected static final String SUFFIX_TAG = "suffix";
    protected static final String APPEND_SUFFIX_TAG = "append-suffix";
}
