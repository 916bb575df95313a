package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl;

import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IArchiveEntry;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedName;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IElement;

/**
 * The network element of a measurement data block or file header. Attributes it does not hold are
 * looked up in its entry.
 */
public class RootElement extends AttributeValuesMap implements IElement
{
    public static final String SCOPE_NAME = "Element";

    private IArchiveEntry _archiveEntry;
    private IDistinguishedName _distinguishedName;

    public RootElement(IArchiveEntry archiveEntry)
    {
        _archiveEntry = archiveEntry;
    }

    public IDistinguishedName getDistinguishedName()
    {
        return _distinguishedName;
    }

    public void setDistinguishedName(IDistinguishedName distinguishedName)
    {
        _distinguishedName = distinguishedName;
    }

    /**
     * The full DN, or null while it is not known yet.
     */
    public String getElementName()
    {
        return _distinguishedName == null ? null : _distinguishedName.getFDN();
    }

    public IArchiveEntry getArchiveEntry()
    {
        return _archiveEntry;
    }

    public String getScopeName()
    {
        return SCOPE_NAME;
    }

    public AttributeValues getParent()
    {
        return _archiveEntry;
    }
}
