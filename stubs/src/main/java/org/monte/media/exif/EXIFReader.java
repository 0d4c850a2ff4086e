/*
 * Stand-in for org.monte.media.exif.EXIFReader, which no registry serves. Written from its caller
 * EXIFView: read() finds the TIFF stream of a file (the "Exif" APP1 segment of a JPEG, or a whole
 * TIFF file) and walks its image file directories, with the EXIF, GPS and Interoperability
 * directories they point to, into a tree below an "Image" node. A JPEG thumbnail named by
 * JPEGInterchangeFormat becomes a field of tag -1 holding its bytes.
 */
package org.monte.media.exif;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import javax.imageio.stream.ImageInputStream;

import org.monte.media.tiff.BaselineTagSet;
import org.monte.media.tiff.FileSegment;
import org.monte.media.tiff.IFD;
import org.monte.media.tiff.IFDDataType;
import org.monte.media.tiff.IFDEntry;
import org.monte.media.tiff.TIFFDirectory;
import org.monte.media.tiff.TIFFField;
import org.monte.media.tiff.TIFFNode;
import org.monte.media.tiff.TIFFTag;

public class EXIFReader {

    private static final int EXIF_IFD = 0x8769, GPS_IFD = 0x8825, INTEROP_IFD = 0xa005;
    private final ImageInputStream iin;
    private TIFFDirectory root;
    private ByteBuffer tiff;
    private ArrayList<FileSegment> segments;
    private HashSet<Long> visited;

    public EXIFReader(ImageInputStream iin) {
        this.iin = iin;
    }

    public void read() throws IOException {
        root = new TIFFDirectory("Image", 0, null, null, null);
        iin.seek(0);
        iin.setByteOrder(ByteOrder.BIG_ENDIAN);
        int magic = iin.readUnsignedShort();
        if (magic == 0xffd8) {
            // JPEG: walk the marker segments up to the start of scan
            while (true) {
                int marker = iin.readUnsignedShort();
                if (marker == 0xffda || marker == 0xffd9 || (marker & 0xff00) != 0xff00) {
                    break;
                }
                int length = iin.readUnsignedShort();
                long start = iin.getStreamPosition();
                if (marker == 0xffe1 && length > 8) {
                    byte[] id = new byte[6];
                    iin.readFully(id);
                    if (Arrays.equals(id, new byte[]{'E', 'x', 'i', 'f', 0, 0})) {
                        readTIFF(start + 6, length - 8);
                    }
                }
                iin.seek(start + length - 2);
            }
        } else if (magic == 0x4949 || magic == 0x4d4d) {
            readTIFF(0, iin.length());
        } else {
            throw new IOException("Neither a JPEG nor a TIFF file");
        }
    }

    private void readTIFF(long offset, long length) throws IOException {
        byte[] b = new byte[(int) length];
        iin.seek(offset);
        iin.readFully(b);
        tiff = ByteBuffer.wrap(b);
        tiff.order(b[0] == 'I' ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
        if (tiff.getShort(2) != 42) {
            throw new IOException("Bad TIFF header");
        }
        segments = new ArrayList<FileSegment>();
        segments.add(new FileSegment(offset, length));
        visited = new HashSet<Long>();
        long ifdOffset = u32(4);
        for (int index = 0; ifdOffset != 0; index++) {
            ifdOffset = readIFD(root, "TIFF", index, ifdOffset, null);
        }
    }

    private long u32(int pos) {
        return tiff.getInt(pos) & 0xffffffffL;
    }

    /** Reads one directory into parent; returns the offset of the next one, or 0. */
    private long readIFD(TIFFNode parent, String name, int index, long offset, IFDEntry pointer) {
        if (offset + 2 > tiff.limit() || !visited.add(offset)) {
            return 0;
        }
        int pos = (int) offset;
        int n = tiff.getShort(pos) & 0xffff;
        long next = (pos + 6 + 12L * n <= tiff.limit()) ? u32(pos + 2 + 12 * n) : 0;
        IFD ifd = new IFD(offset, next);
        TIFFDirectory dir = new TIFFDirectory(name, index, ifd, pointer, segments);
        parent.add(dir);
        long thumbOffset = -1, thumbLength = -1;
        for (int i = 0; i < n && pos + 2 + 12 * i + 12 <= tiff.limit(); i++) {
            int e = pos + 2 + 12 * i;
            IFDEntry entry = new IFDEntry(tiff.getShort(e) & 0xffff, tiff.getShort(e + 2) & 0xffff,
                    u32(e + 4), u32(e + 8), e);
            ifd.add(entry);
            int tag = entry.getTagNumber();
            if (tag == EXIF_IFD || tag == GPS_IFD || tag == INTEROP_IFD) {
                String dirName = (tag == EXIF_IFD) ? "EXIF" : (tag == GPS_IFD) ? "GPS" : "Interoperability";
                readIFD(dir, dirName, 0, entry.getValueOffset(), entry);
                continue;
            }
            IFDDataType type = IFDDataType.valueOf(entry.getTypeNumber());
            Object data = readData(entry, type);
            if (tag == 0x201 && data instanceof Long) {
                thumbOffset = (Long) data;
            } else if (tag == 0x202 && data instanceof Long) {
                thumbLength = (Long) data;
            }
            dir.add(new TIFFField(BaselineTagSet.getInstance().getTag(tag), tag, type, entry.getCount(), data, entry));
        }
        if (thumbOffset >= 0 && thumbLength > 0 && thumbOffset + thumbLength <= tiff.limit()) {
            byte[] thumb = new byte[(int) thumbLength];
            tiff.get((int) thumbOffset, thumb);
            TIFFTag tag = BaselineTagSet.getInstance().getTag(-1);
            dir.add(new TIFFField(tag, -1, IFDDataType.UNDEFINED, thumbLength, thumb, null));
        }
        return next;
    }

    /**
     * ASCII gives a String, BYTE and UNDEFINED a byte[], single numbers a Long or Double, several
     * numbers a long[] or double[], rationals "n/d" strings. Data outside the stream gives null.
     */
    private Object readData(IFDEntry entry, IFDDataType type) {
        long off = entry.getDataOffset();
        long len = entry.getLength();
        if (type == null || off < 0 || off + len > tiff.limit() || len > Integer.MAX_VALUE) {
            return null;
        }
        int p = (int) off;
        int count = (int) entry.getCount();
        switch (type) {
            case ASCII: {
                byte[] b = new byte[count];
                tiff.get(p, b);
                int end = 0;
                while (end < b.length && b[end] != 0) {
                    end++;
                }
                return new String(b, 0, end, java.nio.charset.StandardCharsets.ISO_8859_1);
            }
            case BYTE:
            case SBYTE:
            case UNDEFINED: {
                byte[] b = new byte[count];
                tiff.get(p, b);
                return b;
            }
            case RATIONAL:
            case SRATIONAL: {
                String[] r = new String[count];
                for (int i = 0; i < count; i++) {
                    long num = (type == IFDDataType.RATIONAL) ? u32(p + 8 * i) : tiff.getInt(p + 8 * i);
                    long den = (type == IFDDataType.RATIONAL) ? u32(p + 8 * i + 4) : tiff.getInt(p + 8 * i + 4);
                    r[i] = num + "/" + den;
                }
                return (count == 1) ? r[0] : r;
            }
            case FLOAT:
            case DOUBLE: {
                double[] d = new double[count];
                for (int i = 0; i < count; i++) {
                    d[i] = (type == IFDDataType.FLOAT) ? tiff.getFloat(p + 4 * i) : tiff.getDouble(p + 8 * i);
                }
                return (count == 1) ? (Object) d[0] : d;
            }
            default: {
                long[] v = new long[count];
                for (int i = 0; i < count; i++) {
                    switch (type) {
                        case SHORT: v[i] = tiff.getShort(p + 2 * i) & 0xffff; break;
                        case SSHORT: v[i] = tiff.getShort(p + 2 * i); break;
                        case LONG: v[i] = u32(p + 4 * i); break;
                        default: v[i] = tiff.getInt(p + 4 * i); break;
                    }
                }
                return (count == 1) ? (Object) v[0] : v;
            }
        }
    }

    /** The tree of the last read(): an "Image" directory holding the directories of the file. */
    public TIFFNode getMetaDataTree() {
        return root;
    }
}
