package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl;

import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IArchive;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IArchiveEntry;

/**
 * An entry of an archive. It is the top of the attribute chain: its attributes are the entry's
 * pattern attributes.
 */
public class ArchiveEntry extends AttributeValuesMap implements IArchiveEntry
{
    public static final String SCOPE_NAME = "ArchiveEntry";

    private IArchive _archive;
    private String _entryName;

    public ArchiveEntry(IArchive archive, String entryName)
    {
        _archive = archive;
        _entryName = entryName;
    }

    public String getEntryName()
    {
        return _entryName;
    }

    public IArchive getArchive()
    {
        return _archive;
    }

    public String getScopeName()
    {
        return SCOPE_NAME;
    }

    public AttributeValues getParent()
    {
        return null;
    }
}
