package com.jalnorex.common.io.suntar;

import java.io.InputStream;

/**
 * Tar input stream: reads the entries of a tar archive, each read limited to the current entry.
 */
public class TarInputStream extends com.ice.tar.TarInputStream {

    public TarInputStream(InputStream in) {
        super(in);
    }
}
