/*
 * Stand-in for org.monte.media.tiff.IFD, which no registry serves. Written from the calls of
 * EXIFView and of the stand-in EXIFReader: an image file directory: its entries and the pointer to the next one.
 */
package org.monte.media.tiff;

import java.util.ArrayList;
import java.util.List;

public class IFD {

    private final long offset;
    private final long nextOffset;
    private final ArrayList<IFDEntry> entries = new ArrayList<IFDEntry>();

    public IFD(long offset, long nextOffset) {
        this.offset = offset;
        this.nextOffset = nextOffset;
    }

    public long getOffset() {
        return offset;
    }

    public boolean hasNextOffset() {
        return nextOffset != 0;
    }

    public long getNextOffset() {
        return nextOffset;
    }

    public void add(IFDEntry entry) {
        entries.add(entry);
    }

    public List<IFDEntry> getEntries() {
        return entries;
    }
}
