/*
 * Walks a JPEG file marker by marker from offset 2, adding one tree node per marker or segment
 * under the root through addNode from IFFStructView. Segment lengths drive the walk. After an SOS
 * segment, scanEntropyCodedData finds where the compressed data ends so the walk can resume at the
 * next marker. The walk stops at EOI or when fewer than two bytes remain.
 */
package ch.randelshofer.view;

import java.io.IOException;
import java.io.RandomAccessFile;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Shows the marker segments of a JPEG (JFIF) file, with the entropy-coded data after each start of
 * scan as a node of its own.
 */
public class JFIFStructView extends IFFStructView {

    /**
     * Maps the second byte of a marker to its JPEG name. APPn, RSTn and SOFn are ranges, and C4,
     * C8 and CC are excluded from SOF because they are DHT, a reserved code and DAC. Example: 0xe1
     * gives "APP1", 0xc2 gives "SOF2".
     */
    private static String markerName(int marker) {
        if (marker >= 0xe0 && marker <= 0xef) {
            return "APP" + (marker - 0xe0);
        } else if (marker >= 0xd0 && marker <= 0xd7) {
            return "RST" + (marker - 0xd0);
        } else if (marker >= 0xc0 && marker <= 0xcf && marker != 0xc4 && marker != 0xc8 && marker != 0xcc) {
            return "SOF" + (marker - 0xc0);
        }
        switch (marker) {
            case 0xc4: return "DHT";
            case 0xcc: return "DAC";
            case 0xd8: return "SOI";
            case 0xd9: return "EOI";
            case 0xda: return "SOS";
            case 0xdb: return "DQT";
            case 0xdc: return "DNL";
            case 0xdd: return "DRI";
            case 0xfe: return "COM";
            default: return "Marker";
        }
    }

    /** A file that does not start with the SOI marker throws. */
    @Override
    protected void readStruct(RandomAccessFile in, DefaultMutableTreeNode root) throws IOException {
        // readUnsignedShort reads big-endian, so the file must begin with the bytes FF D8.
        if (in.length() < 2 || in.readUnsignedShort() != 0xffd8) {
            throw new IOException("Not a JPEG file");
        }
        addNode(root, "SOI", "0xffd8", 0, 2, 2, "<p>Start of image.</p>");
        long pos = 2, length = in.length();
        while (pos + 2 <= length) {
            in.seek(pos);
            if (in.readUnsignedByte() != 0xff) {
                throw new IOException("No marker at offset " + pos);
            }
            int marker = in.readUnsignedByte();
            // Example: marker 0xc0 gives the id "0xffc0".
            String id = "0xff" + Integer.toHexString(marker);
            if (marker == 0xff) {
                // A fill byte.
                pos++;
            } else if (marker == 0xd9) {
                addNode(root, "EOI", id, pos, 2, 2, "<p>End of image.</p>");
                break;
            } else if (marker == 0x01 || (marker >= 0xd0 && marker <= 0xd7)) {
                addNode(root, markerName(marker), id, pos, 2, 2, "<p>A marker without segment.</p>");
                pos += 2;
            } else {
                // The big-endian length counts its own two bytes but not the marker, so the
                // segment spans 2 + segmentLength bytes from pos; a DQT at offset 20 with length
                // 67 ends at 89.
                int segmentLength = in.readUnsignedShort();
                String name = markerName(marker);
                if (name.startsWith("APP")) {
                    // The identifier of an application segment, such as JFIF or Exif.
                    StringBuilder buf = new StringBuilder();
                    // Takes at most ten characters, stopping at a zero byte, at end of file or at
                    // the segment end; i starts at 2 because segmentLength includes the length
                    // field.
                    for (int c, i = 2; i < segmentLength && (c = in.read()) > 0 && i < 12; i++) {
                        buf.append((char) c);
                    }
                    if (buf.length() > 0) {
                        name = name + " " + buf;
                    }
                }
                // Clamped to the file length for a truncated segment. Since segmentLength is never
                // negative, end is at least pos + 2 and the walk always advances.
                long end = Math.min(length, pos + 2 + segmentLength);
                addNode(root, name, id, pos, end - pos, 4, "<p>A segment with " + (segmentLength - 2) + " bytes of data.</p>");
                pos = end;
                // Scan data follows SOS directly and carries no length, so its end must be
                // searched for.
                if (marker == 0xda) {
                    long dataEnd = scanEntropyCodedData(in, pos);
                    addNode(root, "Image Data", "", pos, dataEnd - pos, 0, "<p>Entropy-coded data of the scan.</p>");
                    pos = dataEnd;
                }
            }
        }
    }

    /** The offset of the first marker after pos that is neither a stuffed 0xff nor a restart. */
    private long scanEntropyCodedData(RandomAccessFile in, long pos) throws IOException {
        // Reads in blocks of 8192 bytes; ff carries over between blocks so an FF ending one block
        // pairs with the first byte of the next.
        byte[] buf = new byte[8192];
        long length = in.length();
        boolean ff = false;
        while (pos < length) {
            in.seek(pos);
            int n = in.read(buf);
            for (int i = 0; i < n; i++) {
                int c = buf[i] & 0xff;
                // FF 00 is a stuffed data byte, FF D0 to D7 are restarts inside the scan, and FF
                // FF is fill. Any other byte after FF starts the next marker, whose FF lies one
                // byte back, hence -1. Example: a block read at 1000 with FF at i = 5 and D9 at i
                // = 6 returns 1005.
                if (ff && c != 0 && (c < 0xd0 || c > 0xd7) && c != 0xff) {
                    return pos + i - 1;
                }
                ff = c == 0xff;
            }
            pos += n;
        }
        // No marker found: the data runs to the end of the file.
        return length;
    }

    @Override
    protected void updateViewProperties() {
        super.updateViewProperties();
        getViewProperties().put("title", " as JFIF Struct");
    }

    @Override
    public String toString() {
        return "JFIF Struct View";
    }
}
