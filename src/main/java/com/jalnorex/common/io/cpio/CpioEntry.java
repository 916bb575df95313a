/*
 * Holds the name, mode bits and data size of one cpio entry header; isDirectory masks the
 * file-type bits out of the mode and compares them with the directory type.
 */
package com.jalnorex.common.io.cpio;

/**
 * One entry header of a cpio archive.
 */
public class CpioEntry {

    private static final int TYPE_MASK = 0170000;
    private static final int TYPE_DIRECTORY = 0040000;

    private final String name;
    private final int mode;
    private final long size;

    public CpioEntry(String name, int mode, long size) {
        this.name = name;
        this.mode = mode;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public boolean isDirectory() {
        return (mode & TYPE_MASK) == TYPE_DIRECTORY;
    }
}
