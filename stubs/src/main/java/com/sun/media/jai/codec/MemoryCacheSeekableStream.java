/*
 * Stand-in for com.sun.media.jai.codec.MemoryCacheSeekableStream (Java Advanced Imaging, which no
 * registry serves). Written from its caller JAIView: it reads the whole source stream into memory
 * and can then seek anywhere in it.
 */
package com.sun.media.jai.codec;

import java.io.IOException;
import java.io.InputStream;

public class MemoryCacheSeekableStream extends SeekableStream {

    private final byte[] data;
    private int pos;

    /**
     * Reads all of the source and closes it here, unlike JAI, which caches source bytes only as
     * reads reach them.
     */
    public MemoryCacheSeekableStream(InputStream src) throws IOException {
        try {
            data = src.readAllBytes();
        } finally {
            src.close();
        }
    }

    byte[] getData() {
        return data;
    }

    @Override
    public int read() {
        return (pos < data.length) ? data[pos++] & 0xff : -1;
    }

    @Override
    public int read(byte[] b, int off, int len) {
        if (pos >= data.length) {
            return -1;
        }
        int n = Math.min(len, data.length - pos);
        System.arraycopy(data, pos, b, off, n);
        pos += n;
        return n;
    }

    @Override
    public void seek(long p) {
        pos = (int) Math.min(Math.max(0, p), data.length);
    }

    @Override
    public long getFilePointer() {
        return pos;
    }
}
