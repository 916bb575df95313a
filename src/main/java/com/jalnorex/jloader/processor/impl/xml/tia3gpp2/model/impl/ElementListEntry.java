/*
 * Holds six String fields with plain getters and setters; nothing is checked or converted, so each
 * value is exactly what was last passed in.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl;

import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IElementListEntry;

/**
 * One line of the element list file.
 */
public class ElementListEntry implements IElementListEntry
{
    /**
     * Every field starts null and stays null until its setter is called, and a setter stores
     * whatever it is given, null or blank included.
     */
    private String _elementName;
    private String _system;
    private String _elementId;
    private String _release;
    private String _type;
    private String _technology;

    public String getElementName()
    {
        return _elementName;
    }

    public void setElementName(String elementName)
    {
        _elementName = elementName;
    }

    public String getSystem()
    {
        return _system;
    }

    public void setSystem(String system)
    {
        _system = system;
    }

    public String getElementId()
    {
        return _elementId;
    }

    public void setElementId(String elementId)
    {
        _elementId = elementId;
    }

    public String getRelease()
    {
        return _release;
    }

    public void setRelease(String release)
    {
        _release = release;
    }

    public String getType()
    {
        return _type;
    }

    public void setType(String type)
    {
        _type = type;
    }

    public String getTechnology()
    {
        return _technology;
    }

    public void setTechnology(String technology)
    {
        _technology = technology;
    }
}
