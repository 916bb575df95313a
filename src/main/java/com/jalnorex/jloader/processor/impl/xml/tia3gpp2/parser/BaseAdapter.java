package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.parser;

/**
 * An adapter that ignores text and needs no closing unless a subclass says otherwise.
 */
public abstract class BaseAdapter implements Adapter
{
    public void text(String qName, String text) throws Exception
    {
    }

    public void close() throws Exception
    {
    }
}
