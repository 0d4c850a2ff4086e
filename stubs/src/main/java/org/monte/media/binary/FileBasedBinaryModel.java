/*
 * Stand-in for org.monte.media.binary.FileBasedBinaryModel, which no registry serves: length bytes
 * of a file from offset on, read when shown.
 */
package org.monte.media.binary;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileBasedBinaryModel implements BinaryModel {

    private RandomAccessFile raf;
    private long offset;
    private long length;

    public FileBasedBinaryModel(File file, long offset, long length) throws IOException {
        raf = new RandomAccessFile(file, "r");
        this.offset = offset;
        this.length = Math.max(0, Math.min(length, raf.length() - offset));
    }

    public long getLength() {
        return length;
    }

    public int getBytes(long off, int len, byte[] b) {
        int n = (int) Math.max(0, Math.min(len, length - off));
        try {
            raf.seek(offset + off);
            raf.readFully(b, 0, n);
            return n;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public void close() {
        try {
            raf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
