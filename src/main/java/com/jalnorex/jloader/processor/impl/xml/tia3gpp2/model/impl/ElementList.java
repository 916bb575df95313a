/*
 * Loads an element list from tab-separated text into memory and answers lookups by element name
 * and type, or by system and type. The constructor reads the reader to its end, validating each
 * data line and storing it in file order; the reader is not closed here. Both lookups are linear
 * scans over the stored entries.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IElementList;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IElementListEntry;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ElementList implements IElementList
{

    private List _elements = new ArrayList();

    public ElementList(BufferedReader reader) throws JLoaderException
    {
        try
        {
            String line;
            while ((line = reader.readLine()) != null)
            {
                processLine(line);
            }
        }
        catch (IOException e)
        {
            throw new JLoaderException(new StringBuffer().append(
                    "IO Error reading element list: ").append(e.getMessage())
                    .toString(), e);
        }
    }

    private void processLine(String line) throws JLoaderException
    {
        // Blank lines and lines starting with # are skipped without validation.
        if (line.length() != 0 && line.charAt(0) != '#')
        {
            // String.split drops trailing empty fields, so a line whose last columns are empty has
            // fewer than 7 fields and is rejected even though its tabs are present.
            String fields[] = line.split("\\t");
            if (fields.length < 7)
            {
                throw new JLoaderException(new StringBuffer().append(
                        "Badly formed element_list line. Not enough fields: ")
                        .append(line).toString());
            }
            // Columns in order are name, system, id, release, a fifth column that is skipped, type
            // and technology; any columns past the seventh are ignored.
            IElementListEntry elementData = new ElementListEntry();
            int fieldNum = 0;
            elementData.setElementName(fields[fieldNum++]);
            elementData.setSystem(fields[fieldNum++]);
            elementData.setElementId(fields[fieldNum++]);
            elementData.setRelease(fields[fieldNum++]);
            fieldNum++;
            elementData.setType(fields[fieldNum++]);
            elementData.setTechnology(fields[fieldNum++]);
            // Only name, system and type must be non-empty; id, release and technology may be
            // empty.
            if (elementData.getElementName() == null
                    || elementData.getElementName().length() == 0)
            {
                throw new JLoaderException(
                        new StringBuffer()
                                .append(
                                        "Element name cannot be null in element_list: ")
                                .append(line).toString());
            }
            if (elementData.getSystem() == null
                    || elementData.getSystem().length() == 0)
            {
                throw new JLoaderException(new StringBuffer().append(
                        "System cannot be null in element_list: ").append(line)
                        .toString());
            }
            if (elementData.getType() == null
                    || elementData.getType().length() == 0)
            {
                throw new JLoaderException(new StringBuffer().append(
                        "Type cannot be null in element_list: ").append(line)
                        .toString());
            }
            _elements.add(elementData);
        }
    }

    
    /**
     * Returns the first entry in file order that matches both name and type, or null; later
     * duplicates are never returned.
     */
    public IElementListEntry getElement(String name, String type)
    {
        IElementListEntry retval = null;
        Iterator it = _elements.iterator();
        while (it.hasNext())
        {
            retval = (IElementListEntry) it.next();
            if (retval.getElementName().equals(name)
                    && retval.getType().equals(type))
            {
                return retval;
            }

        }
        return null;

    }

    
    /**
     * Returns a new list, empty when nothing matches; system and type must be non-null because
     * equals is called on them.
     */
    public List getElementsInSystem(String system, String type)
    {
        List retval = new ArrayList();
        Iterator it = _elements.iterator();
        IElementListEntry element;
        while (it.hasNext())
        {
            element = (IElementListEntry) it.next();
            if (system.equals(element.getSystem())
                    && type.equals(element.getType()))
            {
                retval.add(element);
            }
        }
        return retval;
    }

}
