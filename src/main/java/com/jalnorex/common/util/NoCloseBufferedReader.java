package com.jalnorex.common.util;

import java.io.BufferedReader;
import java.io.Reader;

/**
 * A BufferedReader whose close() leaves the underlying reader open, so that a parser closing its
 * input does not close the stream of an archive that has more entries.
 */
public class NoCloseBufferedReader extends BufferedReader
{
    public NoCloseBufferedReader(Reader reader)
    {
        super(reader);
    }

    public void close()
    {
    }
}
