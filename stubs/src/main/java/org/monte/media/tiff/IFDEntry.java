/*
 * Stand-in for org.monte.media.tiff.IFDEntry, which no registry serves. Written from the calls of
 * EXIFView and of the stand-in EXIFReader: one 12 byte entry of an image file directory, with offsets in the TIFF stream.
 */
package org.monte.media.tiff;

public class IFDEntry {

    private final int tagNumber;
    private final int typeNumber;
    private final long count;
    private final long valueOffset;
    private final long entryOffset;

    public IFDEntry(int tagNumber, int typeNumber, long count, long valueOffset, long entryOffset) {
        this.tagNumber = tagNumber;
        this.typeNumber = typeNumber;
        this.count = count;
        this.valueOffset = valueOffset;
        this.entryOffset = entryOffset;
    }

    public int getTagNumber() {
        return tagNumber;
    }

    public int getTypeNumber() {
        return typeNumber;
    }

    public long getCount() {
        return count;
    }

    /** The raw value field: the data itself when it fits into 4 bytes, else a pointer to it. */
    public long getValueOffset() {
        return valueOffset;
    }

    public long getEntryOffset() {
        return entryOffset;
    }

    /** Length of the data in bytes. */
    public long getLength() {
        IFDDataType t = IFDDataType.valueOf(typeNumber);
        return count * ((t == null) ? 1 : t.getSize());
    }

    public boolean isDataInValueOffset() {
        return getLength() <= 4;
    }

    public long getDataOffset() {
        return isDataInValueOffset() ? entryOffset + 8 : valueOffset;
    }
}
