/*
 * Produces test DICOM files by appending encoded elements to a byte buffer. Each instance owns one
 * buffer and one syntax. Separate small instances build the file meta group, the sequence item and
 * the sequence body, so their sizes are known before their headers are written. write assembles
 * the preamble, meta group, dataset, sequence and pixel data in ascending tag order and saves the
 * file. The meta group is always explicit little endian, whatever syntax the dataset uses.
 */
package normeTra;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Writes small Part-10 PET slices for the tests, in implicit little endian, explicit little
 * endian or explicit big endian: 3 rows x 4 columns, 16 bits, slope 0.5, patient 70 kg, 1.75 m,
 * male; 370 MBq F-18 (half-life 6586.2 s) injected at 09:00, series at 10:00. The
 * radiopharmaceutical sequence has undefined lengths in implicit files, defined ones otherwise.
 */
final class SyntheticPet
{

    enum Syntax
    {
        IMPLICIT_LE("1.2.840.10008.1.2", ByteOrder.LITTLE_ENDIAN, false),
        EXPLICIT_LE("1.2.840.10008.1.2.1", ByteOrder.LITTLE_ENDIAN, true),
        EXPLICIT_BE("1.2.840.10008.1.2.2", ByteOrder.BIG_ENDIAN, true);

        final String uid;
        final ByteOrder order;
        final boolean explicit;

        Syntax(String uid, ByteOrder order, boolean explicit)
        {
            this.uid = uid;
            this.order = order;
            this.explicit = explicit;
        }
    }

    static final int ROWS = 3, COLS = 4;
    static final double SLOPE = 0.5, DOSE = 370e6, HALF_LIFE = 6586, WEIGHT = 70, HEIGHT = 1.75;
    static final String SERIES = "1.2.3.4.5";

    private final Syntax sx;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    private SyntheticPet(Syntax sx)
    {
        this.sx = sx;
    }

    /** Pixel value of slice z at (r, c). */
    static int pixel(int z, int r, int c)
    {
        return 1000 * (z + 1) + 10 * r + c;
    }

    /** Writes slice z at position zPos of the given series to file. */
    static Path write(Path file, Syntax sx, String seriesUID, int z, double zPos) throws IOException
    {
        SyntheticPet w = new SyntheticPet(sx);
        String sop = seriesUID + "." + (z + 1);
        // A 128-byte zero preamble, then the DICM marker, as Part 10 files start.
        w.out.write(new byte[128]);
        w.out.write("DICM".getBytes(StandardCharsets.US_ASCII));
        ByteArrayOutputStream body = w.out;
        // Meta elements go into their own buffer first, so the group length 0002,0000 can be
        // computed from its size and written ahead of them.
        Syntax meta = Syntax.EXPLICIT_LE;
        SyntheticPet m = new SyntheticPet(meta);
        m.el(meta, 0x0002, 0x0001, "OB", new byte[]{0, 1});
        m.str(meta, 0x0002, 0x0002, "UI", "1.2.840.10008.5.1.4.1.1.128");
        m.str(meta, 0x0002, 0x0003, "UI", sop);
        m.str(meta, 0x0002, 0x0010, "UI", sx.uid);
        // m.buf is little endian, so the length matches the meta group even when the dataset is
        // big endian.
        w.el(meta, 0x0002, 0x0000, "UL", m.buf(4).putInt(m.out.size()).array());
        w.out.write(m.out.toByteArray());
        // From here on, elements use sx and must come in ascending tag order.
        w.str(sx, 0x0008, 0x0008, "CS", "ORIGINAL\\PRIMARY");
        w.str(sx, 0x0008, 0x0016, "UI", "1.2.840.10008.5.1.4.1.1.128");
        w.str(sx, 0x0008, 0x0018, "UI", sop);
        w.str(sx, 0x0008, 0x0021, "DA", "20240315");
        w.str(sx, 0x0008, 0x0022, "DA", "20240315");
        w.str(sx, 0x0008, 0x0031, "TM", "100000");
        w.str(sx, 0x0008, 0x0060, "CS", "PT");
        w.str(sx, 0x0008, 0x0070, "LO", "TESTMAKER");
        w.str(sx, 0x0008, 0x103E, "LO", "PET AC");
        // A private creator in the odd group 0009; the export test expects it to be dropped.
        w.str(sx, 0x0009, 0x0010, "LO", "PRIVATE");
        w.str(sx, 0x0010, 0x0010, "PN", "DOE^JOHN");
        w.str(sx, 0x0010, 0x0020, "LO", "P1");
        w.str(sx, 0x0010, 0x0040, "CS", "M");
        w.str(sx, 0x0010, 0x1020, "DS", "1.75");
        w.str(sx, 0x0010, 0x1030, "DS", "70");
        w.str(sx, 0x0018, 0x0050, "DS", "3");
        w.str(sx, 0x0020, 0x000D, "UI", "1.2.3");
        w.str(sx, 0x0020, 0x000E, "UI", seriesUID);
        w.str(sx, 0x0020, 0x0011, "IS", "7");
        w.str(sx, 0x0020, 0x0013, "IS", Integer.toString(z + 1));
        // Only the third coordinate varies, which gives each slice its position.
        w.str(sx, 0x0020, 0x0032, "DS", "-10\\-20\\" + zPos);
        w.el(sx, 0x0028, 0x0010, "US", w.buf(2).putShort((short) ROWS).array());
        w.el(sx, 0x0028, 0x0011, "US", w.buf(2).putShort((short) COLS).array());
        w.str(sx, 0x0028, 0x0030, "DS", "2\\2");
        w.el(sx, 0x0028, 0x0100, "US", w.buf(2).putShort((short) 16).array());
        w.el(sx, 0x0028, 0x0101, "US", w.buf(2).putShort((short) 16).array());
        w.el(sx, 0x0028, 0x0102, "US", w.buf(2).putShort((short) 15).array());
        w.str(sx, 0x0028, 0x1052, "DS", "0");
        // Double.toString gives "0.5", 3 characters, which str pads to 4.
        w.str(sx, 0x0028, 0x1053, "DS", Double.toString(SLOPE));
        // radiopharmaceutical information sequence with one item
        SyntheticPet item = new SyntheticPet(sx);
        item.str(sx, 0x0018, 0x1072, "TM", "090000");
        item.str(sx, 0x0018, 0x1074, "DS", "370000000");
        item.str(sx, 0x0018, 0x1075, "DS", "6586.2");
        // Implicit files use undefined lengths with item and sequence delimiters; explicit files
        // give byte counts.
        boolean undefined = !sx.explicit;
        SyntheticPet seq = new SyntheticPet(sx);
        seq.tag(0xFFFE, 0xE000);
        // -1 written as a 4-byte int is all one bits, which is the undefined length.
        seq.len4(undefined ? -1 : item.out.size());
        seq.out.write(item.out.toByteArray());
        if (undefined)
        {
            seq.tag(0xFFFE, 0xE00D);
            seq.len4(0);
            seq.tag(0xFFFE, 0xE0DD);
            seq.len4(0);
        }
        // Only the header goes through w. The sequence bytes go straight into body, which is the
        // same buffer as w.out.
        w.header(sx, 0x0054, 0x0016, "SQ", undefined ? -1 : seq.out.size());
        body.write(seq.out.toByteArray());
        w.str(sx, 0x0054, 0x1001, "CS", "BQML");
        ByteBuffer px = w.buf(2 * ROWS * COLS);
        for (int r = 0; r < ROWS; r++)
        {
            for (int c = 0; c < COLS; c++)
            {
                px.putShort((short) pixel(z, r, c));
            }
        }
        // Pixel data comes last: 24 bytes for 3 x 4 pixels.
        w.el(sx, 0x7FE0, 0x0010, "OW", px.array());
        Files.write(file, w.out.toByteArray());
        return file;
    }

    private ByteBuffer buf(int n)
    {
        // Buffers take the instance's byte order, so values come out as that syntax needs.
        return ByteBuffer.allocate(n).order(sx.order);
    }

    private void tag(int g, int e)
    {
        ByteBuffer b = ByteBuffer.allocate(4).order(sx.order);
        // Group, then element, each as 16 bits in the syntax byte order.
        out.writeBytes(b.putShort((short) g).putShort((short) e).array());
    }

    private void len4(int n)
    {
        out.writeBytes(ByteBuffer.allocate(4).order(sx.order).putInt(n).array());
    }

    private void header(Syntax s, int g, int e, String vr, int length)
    {
        SyntheticPet h = new SyntheticPet(s);
        h.tag(g, e);
        if (s.explicit)
        {
            h.out.writeBytes(vr.getBytes(StandardCharsets.US_ASCII));
            // A substring test on the special VRs; of the two-letter VRs, only those six occur in
            // this string.
            if ("OB OW OF SQ UT UN".contains(vr))
            {
                h.out.writeBytes(new byte[2]);
                h.len4(length);
            }
            else
            {
                // Other explicit VRs get a 2-byte length, which limits their values to 65535
                // bytes.
                h.out.writeBytes(ByteBuffer.allocate(2).order(s.order).putShort((short) length).array());
            }
        }
        else
        {
            // Implicit headers have no VR and always a 4-byte length.
            h.len4(length);
        }
        // The header is built in an instance of syntax s, because s can differ from this
        // instance's syntax, as when w writes the meta group length.
        out.writeBytes(h.out.toByteArray());
    }

    private void el(Syntax s, int g, int e, String vr, byte[] value)
    {
        header(s, g, e, vr, value.length);
        out.writeBytes(value);
    }

    private void str(Syntax s, int g, int e, String vr, String value)
    {
        // DICOM values have even length: UIDs are padded with a null and other strings with a
        // space, so "1.2.3" becomes six bytes.
        if (value.length() % 2 != 0)
        {
            value += vr.equals("UI") ? "\0" : " ";
        }
        el(s, g, e, vr, value.getBytes(StandardCharsets.US_ASCII));
    }
}
