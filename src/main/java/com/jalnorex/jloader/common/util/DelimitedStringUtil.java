package com.jalnorex.jloader.common.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

import org.apache.commons.lang.StringUtils;

/**
 * Splits a line on one separator character, keeping empty fields so that positions are kept.
 */
public class DelimitedStringUtil {

    private char _separator;

    public DelimitedStringUtil(char separator) {
        _separator = separator;
    }

    /**
     * @return the fields of the line as Strings; none for an empty line
     */
    public Iterator parse(String line) {
        if (line == null) {
            return Collections.EMPTY_LIST.iterator();
        }
        return Arrays.asList(StringUtils.splitPreserveAllTokens(line, _separator)).iterator();
    }
}
