/*
 * Stand-in for org.monte.media.tiff.TIFFField, which no registry serves. Written from the calls of
 * EXIFView and of the stand-in EXIFReader: a field of a directory: its tag, type, count and data.
 */
package org.monte.media.tiff;

public class TIFFField extends TIFFNode {

    private final TIFFTag tag;
    private final int tagNumber;
    private final IFDDataType type;
    private final long count;
    private Object data;
    private final IFDEntry entry;

    public TIFFField(TIFFTag tag, int tagNumber, IFDDataType type, long count, Object data, IFDEntry entry) {
        this.tag = tag;
        this.tagNumber = tagNumber;
        this.type = type;
        this.count = count;
        this.data = data;
        this.entry = entry;
    }

    public TIFFTag getTag() {
        return tag;
    }

    public int getTagNumber() {
        return tagNumber;
    }

    public IFDDataType getType() {
        return type;
    }

    public long getCount() {
        return count;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object newValue) {
        data = newValue;
    }

    /** The entry in the file, or null for a synthetic field. */
    public IFDEntry getIFDEntry() {
        return entry;
    }
}
