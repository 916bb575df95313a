/*
 * Builds a string from the name parts it receives, in call order, joined by a separator with none
 * before the first; the type argument is ignored. With DistinguishedName.print, which calls root
 * first, a chain named a, b, c yields a-b-c.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl;

import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedNamePrinter;

public class DistingushedNamePrinter implements IDistinguishedNamePrinter
{

    private boolean _first    = true;
    private StringBuffer _buffer = new StringBuffer();
    /**
     * Protected so subclasses can change the joiner.
     */
    protected String   _separator = "-";

    public void print(String dnType, String dnName)
    {
        if (_first)
        {
            _first = false;
        }
        else
        {
            _buffer.append(_separator);
        }
        _buffer.append(dnName);

    }

    public void reset()
    {
        if (!_first)
        {
            _buffer = new StringBuffer();
            _first = true;
        }
    }

    
    public String toString()
    {
        return _buffer.toString();
    }

}
