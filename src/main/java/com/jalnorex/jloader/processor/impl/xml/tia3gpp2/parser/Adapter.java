package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.parser;

import org.xml.sax.Attributes;

/**
 * Handles the XML elements of one level of a measurement file for XMLController.
 */
public interface Adapter
{
    /**
     * Returns the adapter for the element that starts: a new one, or this one to keep handling
     * its children.
     */
    Adapter create(String qName, Attributes attributes) throws Exception;

    /**
     * The trimmed text of a leaf element.
     */
    void text(String qName, String text) throws Exception;

    /**
     * Called when the element that created this adapter ends.
     */
    void close() throws Exception;

    void setAttributes(Attributes attributes);

    String getName();
}
