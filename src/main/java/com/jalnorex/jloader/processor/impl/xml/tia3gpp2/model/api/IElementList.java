package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api;

import java.util.List;

/**
 * The network elements of the element-list-file.
 */
public interface IElementList
{
    /**
     * Returns null when no element has that name and type.
     */
    IElementListEntry getElement(String name, String type);

    List getElementsInSystem(String system, String type);
}
