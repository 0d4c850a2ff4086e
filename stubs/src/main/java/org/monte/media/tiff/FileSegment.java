/*
 * Stand-in for org.monte.media.tiff.FileSegment, which no registry serves. Written from the calls of
 * EXIFView and of the stand-in EXIFReader: a run of bytes of the file.
 */
package org.monte.media.tiff;

public class FileSegment {

    private final long offset;
    private final long length;

    public FileSegment(long offset, long length) {
        this.offset = offset;
        this.length = length;
    }

    public long getOffset() {
        return offset;
    }

    public long getLength() {
        return length;
    }
}
