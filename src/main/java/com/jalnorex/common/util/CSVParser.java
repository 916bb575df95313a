package com.jalnorex.common.util;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Splits a line into its fields at a single separator character. Empty fields are kept, so
 * field positions stay as in the line; a line ending with the separator does not gain an
 * empty last field, so "a||b|" gives "a", "", "b".
 */
public class CSVParser {

    private char _separator;

    public CSVParser(char separator) {
        _separator = separator;
    }

    /**
     * @return an Iterator over the line's fields (Strings)
     */
    public Iterator parse(String line) {
        String[] fields = StringUtils.splitPreserveAllTokens(line, _separator);
        List fieldList = Arrays.asList(fields);
        if (line.length() > 0 && line.charAt(line.length() - 1) == _separator) {
            fieldList = fieldList.subList(0, fieldList.size() - 1);
        }
        return fieldList.iterator();
    }
}
