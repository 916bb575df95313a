/*
 * Holds an archive's name, fixed at construction; BaseModelFactory makes one per createArchive
 * call and links later entries to it.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl;

import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IArchive;

/**
 * An input archive, known by its name.
 */
public class Archive implements IArchive
{
    private String _archiveName;

    public Archive(String archiveName)
    {
        _archiveName = archiveName;
    }

    public String getArchiveName()
    {
        return _archiveName;
    }
}
