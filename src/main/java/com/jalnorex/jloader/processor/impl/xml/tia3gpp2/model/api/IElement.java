package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api;

import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.AttributeValues;

/**
 * A root element of an entry: the network element that a block of measurements belongs to. Its
 * parent for attribute lookups is the entry.
 */
public interface IElement extends AttributeValues
{
    IDistinguishedName getDistinguishedName();

    void setDistinguishedName(IDistinguishedName distinguishedName);

    String getElementName();

    IArchiveEntry getArchiveEntry();
}
