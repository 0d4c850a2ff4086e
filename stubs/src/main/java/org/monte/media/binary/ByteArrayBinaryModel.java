/*
 * Stand-in for org.monte.media.binary.ByteArrayBinaryModel, which no registry serves: the bytes
 * of an array.
 */
package org.monte.media.binary;

public class ByteArrayBinaryModel implements BinaryModel {

    private byte[] data;

    public ByteArrayBinaryModel(byte[] data) {
        this.data = (data == null) ? new byte[0] : data;
    }

    public long getLength() {
        return data.length;
    }

    public int getBytes(long offset, int len, byte[] b) {
        int n = (int) Math.max(0, Math.min(len, data.length - offset));
        System.arraycopy(data, (int) offset, b, 0, n);
        return n;
    }

    public void close() {
    }
}
