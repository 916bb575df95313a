/*
 * Declares getter and setter pairs for six string fields of one element list line, which
 * IElementList finds by name and type or by system and type.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api;

/**
 * One line of the element list.
 */
public interface IElementListEntry
{
    String getElementName();

    void setElementName(String elementName);

    String getSystem();

    void setSystem(String system);

    String getElementId();

    void setElementId(String elementId);

    String getRelease();

    void setRelease(String release);

    String getType();

    void setType(String type);

    String getTechnology();

    void setTechnology(String technology);
}
