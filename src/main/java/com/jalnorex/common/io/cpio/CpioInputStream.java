/*
 * Walks a cpio archive header by header and exposes each entry's data as this stream's bytes.
 * getNextEntry first skips whatever the caller left unread of the previous entry plus its
 * alignment padding. It then parses the next header and sets remaining, so the read methods stop
 * at the entry's end. offset counts every byte taken from the underlying stream since
 * construction; the new format aligns names and data to four bytes by it, while odc uses no
 * padding.
 */
package com.jalnorex.common.io.cpio;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the entries of a cpio archive in the portable ASCII formats: "new" (070701, 070702) and
 * "odc" (070707). Reads are limited to the current entry's data.
 */
public class CpioInputStream extends InputStream {

    private static final String TRAILER = "TRAILER!!!";

    private final InputStream in;
    private long remaining = 0;
    private int padding = 0;
    private long offset = 0;

    public CpioInputStream(InputStream in) {
        this.in = in;
    }

    /**
     * @return the next entry, or null at the trailer or the end of the stream
     */
    public CpioEntry getNextEntry() throws IOException {
        skipFully(remaining + padding);
        remaining = 0;
        padding = 0;
        byte[] magic = new byte[6];
        // A first read may return fewer than six bytes, and readFully completes the magic from n
        // onward; only an n of zero or less, a stream already at its end, gives null.
        int n = in.read(magic);
        if (n <= 0) {
            return null;
        }
        offset += n;
        readFully(magic, n);
        String m = new String(magic, "US-ASCII");
        int mode;
        int nameSize;
        long size;
        boolean newFormat;
        if (m.equals("070701") || m.equals("070702")) {
            newFormat = true;
            String h = readString(104);
            // After the magic, the new format has thirteen eight-digit hex fields: mode is the
            // second, file size the seventh and name size the twelfth.
            mode = (int) Long.parseLong(h.substring(8, 16), 16);
            size = Long.parseLong(h.substring(48, 56), 16);
            nameSize = Integer.parseInt(h.substring(88, 96), 16);
        } else if (m.equals("070707")) {
            newFormat = false;
            String h = readString(70);
            // odc fields are octal: six digits each up to the eleven-digit mtime, then the
            // six-digit name size and the eleven-digit file size.
            mode = Integer.parseInt(h.substring(12, 18), 8);
            nameSize = Integer.parseInt(h.substring(53, 59), 8);
            size = Long.parseLong(h.substring(59, 70), 8);
        } else {
            throw new IOException("Unsupported cpio header magic: " + m);
        }
        String name = readString(nameSize);
        name = name.substring(0, name.indexOf('\0') < 0 ? name.length() : name.indexOf('\0'));
        if (newFormat) {
            // Example: a 110-byte header followed by the 3-byte name "ab\0" ends at offset 113, so
            // pad gives 3 bytes to skip; a data size of 5 then ends at 121 and leaves a padding of
            // 3 for the next call.
            skipFully(pad(offset));
            padding = (int) pad(offset + size);
        }
        // The trailer's padding has already been set and remaining stays zero, so reads after it
        // return -1.
        if (TRAILER.equals(name)) {
            return null;
        }
        remaining = size;
        return new CpioEntry(name, mode, size);
    }

    private static long pad(long position) {
        return (4 - position % 4) % 4;
    }

    public int read() throws IOException {
        if (remaining <= 0) {
            return -1;
        }
        int b = in.read();
        if (b < 0) {
            throw new EOFException("Truncated cpio entry");
        }
        remaining--;
        offset++;
        return b;
    }

    public int read(byte[] buf, int off, int len) throws IOException {
        if (remaining <= 0) {
            return -1;
        }
        int n = in.read(buf, off, (int) Math.min(len, remaining));
        if (n < 0) {
            throw new EOFException("Truncated cpio entry");
        }
        remaining -= n;
        offset += n;
        return n;
    }

    public void close() throws IOException {
        in.close();
    }

    private String readString(int len) throws IOException {
        byte[] buf = new byte[len];
        readFully(buf, 0);
        return new String(buf, "ISO-8859-1");
    }

    private void readFully(byte[] buf, int start) throws IOException {
        offset += buf.length - start;
        for (int pos = start; pos < buf.length; ) {
            int n = in.read(buf, pos, buf.length - pos);
            if (n < 0) {
                throw new EOFException("Truncated cpio header");
            }
            pos += n;
        }
    }

    private void skipFully(long count) throws IOException {
        for (long i = 0; i < count; i++) {
            if (in.read() < 0) {
                throw new EOFException("Truncated cpio archive");
            }
            offset++;
        }
    }
}
