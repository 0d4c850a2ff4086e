/*
 * Stand-in for org.monte.media.tiff.IFDDataType, which no registry serves. Written from the calls of
 * EXIFView and of the stand-in EXIFReader: the TIFF field types with their number and size in bytes.
 */
package org.monte.media.tiff;

public enum IFDDataType {
    BYTE(1, 1), ASCII(2, 1), SHORT(3, 2), LONG(4, 4), RATIONAL(5, 8), SBYTE(6, 1), UNDEFINED(7, 1),
    SSHORT(8, 2), SLONG(9, 4), SRATIONAL(10, 8), FLOAT(11, 4), DOUBLE(12, 8);

    private final int typeNumber;
    private final int size;

    IFDDataType(int typeNumber, int size) {
        this.typeNumber = typeNumber;
        this.size = size;
    }

    public int getTypeNumber() {
        return typeNumber;
    }

    public int getSize() {
        return size;
    }

    /** The type of the number, or null when TIFF defines none. */
    public static IFDDataType valueOf(int typeNumber) {
        for (IFDDataType t : values()) {
            if (t.typeNumber == typeNumber) {
                return t;
            }
        }
        return null;
    }
}
