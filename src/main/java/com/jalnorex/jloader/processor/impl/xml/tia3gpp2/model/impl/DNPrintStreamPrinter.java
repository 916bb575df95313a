package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl;

import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedNamePrinter;

import java.io.PrintStream;

/**
 * Prints a distinguished name straight to a stream as "type=name" pairs joined by ',', the form
 * that MeasurementDataAdapter.extractDN reads back.
 */
public class DNPrintStreamPrinter implements IDistinguishedNamePrinter
{
    private PrintStream _out;
    private boolean _first = true;

    public DNPrintStreamPrinter(PrintStream out)
    {
        _out = out;
    }

    public void print(String type, String name)
    {
        if (_first)
        {
            _first = false;
        }
        else
        {
            _out.print(',');
        }
        _out.print(type);
        _out.print('=');
        _out.print(name);
    }

    public void reset()
    {
        _first = true;
    }
}
