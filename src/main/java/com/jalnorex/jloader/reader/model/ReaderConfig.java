/*
 * Holds one reader's settings from configuration (name, suffix, class name and an optional append
 * suffix), filled through setters and read back through the getters.
 */
package com.jalnorex.jloader.reader.model;

public class ReaderConfig
{
    private String appendSuffix = null;
    private String className;
    private String suffix;
    private String name;

    public ReaderConfig()
    {
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public void setClassName(String className)
    {
        this.className = className;
    }

    public String getClassName()
    {
        return className;
    }

    public void setSuffix(String suffix)
    {
        this.suffix = suffix;
    }

    public String getSuffix()
    {
        return suffix;
    }

    public void setAppendSuffix(String appendSuffix)
    {
        this.appendSuffix = appendSuffix;
    }

    public String getAppendSuffix()
    {
        return appendSuffix;
    }

    /**
     * True for any non-null value, the empty string included, so an empty append-suffix element
     * counts as present; only a field never set, or set to null, gives false.
     */
    public boolean hasAppendSuffix()
    {
        return (appendSuffix != null);
    }

    /**
     * Fields that were never set print as the text null.
     */
    public String toString()
    {
        return new StringBuffer().append(name)
                .append(" suffix ")
                .append(suffix)
                .append(" class name ")
                .append(className)
                .append(" append suffix ")
                .append(appendSuffix)
                .toString();
    }
}
