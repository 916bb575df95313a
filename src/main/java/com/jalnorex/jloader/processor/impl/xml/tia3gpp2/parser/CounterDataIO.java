/*
 * Writes a counter group's names and one row of counter values to a Writer, one line per call. A
 * row's columns line up with its header only when the data's size equals the group's counter list
 * size.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.parser;

import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes counter groups and rows as '|' separated debug lines: "H|group|counter0|counter1|..."
 * and "D|dn|value0|value1|...".
 */
public class CounterDataIO
{
    public static void writeHeader(Writer out, ICounterGroup counterGroup) throws IOException
    {
        out.write("H|" + counterGroup.getCounterGroupName());
        for (int i = 0; i < counterGroup.getCounterListSize(); i++)
        {
            out.write("|" + counterGroup.getCounterName(i));
        }
        out.write("\n");
    }

    public static void write(Writer out, ICounterData counterData) throws IOException
    {
        // A missing DN writes an empty field, so the line still starts with "D|".
        out.write("D|" + (counterData.getDistinguishedName() == null ? "" : counterData.getDistinguishedName().getFDN()));
        for (int i = 0; i < counterData.getSize(); i++)
        {
            Object value = counterData.getValue(i);
            // A null value becomes an empty field, so values null then 5 write "D|dn||5".
            out.write("|" + (value == null ? "" : value.toString()));
        }
        out.write("\n");
    }
}
