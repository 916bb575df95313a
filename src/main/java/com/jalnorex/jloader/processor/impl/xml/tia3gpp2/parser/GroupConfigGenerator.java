/*
 * Acts as a data handler that writes a tab separated configuration listing for each counter group
 * it is told to start, instead of loading data. Each initCounterGroup call takes the inherited
 * current counter group and gives it the next GROUPnnn number. It then writes ID, TSTAMP and
 * per-counter lines to the writer given to setDebugWriter, which has to be set before the first
 * group starts. The remaining handler callbacks do nothing, and getOutputDataHandlers returns a
 * new empty list on each call.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.parser;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.core.model.DataHandlerConfiguration;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandler;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.BaseDataHandler;

import java.io.IOException;
import java.io.Writer;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a tab separated group configuration line for every counter of each
 * counter group to the debug writer.
 */
public class GroupConfigGenerator extends BaseDataHandler
{
    private Writer _out;
    private int _groupCount = 0;
    /**
     * DecimalFormat "000" pads to at least three digits: 7 becomes "007", while 1000 stays "1000".
     */
    private final static java.text.NumberFormat _format = new DecimalFormat("000");

    /**
     * Writes the ID and TSTAMP lines and one line per named counter, e.g.
     *  VERSION_NAME	GROUP000	TABLE_NAME	F000	counterName
     */
    public void initCounterGroup()
    {
        try
        {
            // Post-increment numbers the first group GROUP000 and the next GROUP001.
            String group = "GROUP" + _format.format(_groupCount++);
            _out.write("VERSION_NAME\t" + group + "\t" + "TABLE_NAME\t" + "ID\t" + ":fdn" + "\n");
            _out.write("VERSION_NAME\t" + group + "\t" + "TABLE_NAME\t" + "TSTAMP\t" + ":tstamp" + "\n");
            int size = _currentCounterGroup.getCounterListSize();
            for (int i=0; i < size; i++)
            {
                // Counter numbers follow the list position rather than a running count, so a null
                // name leaves a gap: F000 and F002 are written while F001 is missing.
                String counter = "F" + _format.format(i);
                String name = _currentCounterGroup.getCounterName(i);
                if (name != null)
                {
                    _out.write("VERSION_NAME\t" + group + "\t" + "TABLE_NAME\t" + counter + "\t" + name + "\n");
                }
            }
        }
        catch (IOException ignored)
        {
        }
    }

    public void configure(DataHandlerConfiguration configuration)
    {

    }

    public void complete() throws JLoaderException
    {

    }

    public List getOutputDataHandlers()
    {
        return new ArrayList();
    }

    public void setDebugWriter(Writer out)
    {
        _out = out;
    }

    public void setOutputHandler(IDataHandler outputHandler)
    {

    }
}
