package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api;

/**
 * Receives the pairs of a distinguished name, root first; toString() gives the printed form.
 */
public interface IDistinguishedNamePrinter
{
    void print(String type, String name);

    void reset();
}
