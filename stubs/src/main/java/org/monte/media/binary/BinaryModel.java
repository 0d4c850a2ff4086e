/*
 * Stand-in for org.monte.media.binary.BinaryModel, which no registry serves. Written from the
 * callers of BinaryPanel: a run of bytes that can be read piecewise and closed.
 */
package org.monte.media.binary;

public interface BinaryModel {

    long getLength();

    /** Copies up to len bytes from offset into b; returns the number copied. */
    int getBytes(long offset, int len, byte[] b);

    void close();
}
