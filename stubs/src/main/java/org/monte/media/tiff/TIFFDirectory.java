/*
 * Stand-in for org.monte.media.tiff.TIFFDirectory, which no registry serves. Written from the calls of
 * EXIFView and of the stand-in EXIFReader: a directory of the meta data tree, with the file segments of its TIFF stream.
 */
package org.monte.media.tiff;

import java.util.ArrayList;

public class TIFFDirectory extends TIFFNode {

    private final String name;
    private final int index;
    private final IFD ifd;
    private final IFDEntry entry;
    private final ArrayList<FileSegment> segments;

    /**
     * @param ifd the directory in the file, or null for a grouping node
     * @param entry the entry in the parent directory that points here, or null
     * @param segments the file segments of the TIFF stream, or null
     */
    public TIFFDirectory(String name, int index, IFD ifd, IFDEntry entry, ArrayList<FileSegment> segments) {
        this.name = name;
        this.index = index;
        this.ifd = ifd;
        this.entry = entry;
        this.segments = segments;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }

    public int getCount() {
        return (ifd == null) ? 0 : ifd.getEntries().size();
    }

    public IFD getIFD() {
        return ifd;
    }

    public IFDEntry getIFDEntry() {
        return entry;
    }

    public ArrayList<FileSegment> getFileSegments() {
        return segments;
    }

    /** Offset of the directory in the TIFF stream, or -1. */
    public long getOffset() {
        return (ifd == null) ? -1 : ifd.getOffset();
    }

    /** Entry count, entries and next pointer: 2 + 12 n + 4 bytes. */
    public long getLength() {
        return (ifd == null) ? 0 : 2 + 12L * getCount() + 4;
    }
}
