/*
 * Builds each slice's elements in a TreeMap keyed by group and element, so they come out in
 * ascending tag order whatever order put is called in. It then splits the file-meta group 0002
 * from the dataset and writes the preamble, "DICM", a group length, the meta group and the body.
 * The put overloads encode one element each through text, element, tag, us and int32, all
 * little-endian. The two write methods are the entry points, and nothing is kept between calls.
 */
package draberex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.TreeMap;

/**
 * Writes small explicit-VR little-endian DICOM PET (or CT) slices for the tests: one file per slice,
 * pixels in Bq/ml times 1/SLOPE, with what SUV needs (weight 70 kg, 370 MBq injected at the
 * series time, F-18 half-life). One SUV unit is 370e6 / 70000 Bq/ml.
 */
public final class TestPET {

    /**
     * Stored PET pixels are divided by this and the rescale slope element carries it, so a reader
     * multiplying by the slope gets Bq/ml back.
     */
    public static final double SLOPE = 2.0;
    /**
     * 370e6 / 70000 is about 5285.71 Bq/ml per SUV unit.
     */
    public static final double BQML_PER_SUV = 370e6 / 70000.0;
    /**
     * Used for the pixel spacing in x and y and for the slice distance, so slice z sits at z * 4
     * mm.
     */
    public static final double SPACING = 4.0;

    private TestPET() {
    }

    /** Writes suv[z][y][x] as slices z = 0.. into dir; returns the file paths. */
    public static String[] write(File dir, String patientID, String studyUID, String seriesUID, double[][][] suv) throws IOException {
        return write(dir, patientID, studyUID, seriesUID, "PT", suv);
    }

    /** As above; a CT series stores the values as they are (slope 1), in HU + 1024. */
    public static String[] write(File dir, String patientID, String studyUID, String seriesUID, String modality, double[][][] suv) throws IOException {
        // Any modality other than "PT" takes the CT path: slope 1, intercept -1024 and HU units.
        boolean pet = modality.equals("PT");
        double slope = pet ? SLOPE : 1.0;
        dir.mkdirs();
        // One path per slice, indexed like suv's first dimension; an empty suv writes nothing and
        // returns an empty array.
        String[] files = new String[suv.length];
        for (int z = 0; z < suv.length; z++) {
            String sop = seriesUID + "." + (z + 1);
            TreeMap<Long, byte[]> e = new TreeMap<>();
            put(e, 0x0002, 0x0001, "OB", new byte[]{0, 1});
            put(e, 0x0002, 0x0002, "UI", "1.2.840.10008.5.1.4.1.1.128");
            put(e, 0x0002, 0x0003, "UI", sop);
            put(e, 0x0002, 0x0010, "UI", "1.2.840.10008.1.2.1");
            put(e, 0x0008, 0x0008, "CS", "ORIGINAL\\PRIMARY");
            put(e, 0x0008, 0x0016, "UI", "1.2.840.10008.5.1.4.1.1.128");
            put(e, 0x0008, 0x0018, "UI", sop);
            // All group 0008 dates share one value, and the times below equal the injection start
            // time in the sequence, so no decay lies between injection and scan.
            for (int el : new int[]{0x20, 0x21, 0x22, 0x23}) put(e, 0x0008, el, "DA", "20240315");
            for (int el : new int[]{0x30, 0x31, 0x32, 0x33}) put(e, 0x0008, el, "TM", "100000.00");
            put(e, 0x0008, 0x0060, "CS", modality);
            put(e, 0x0008, 0x0070, "LO", "TESTMAKER");
            put(e, 0x0008, 0x1030, "LO", "WB PET");
            put(e, 0x0008, 0x103E, "LO", pet ? "PET AC" : "CT AC");
            put(e, 0x0008, 0x1090, "LO", "TESTMODEL");
            put(e, 0x0010, 0x0010, "PN", "DOE^JANE");
            put(e, 0x0010, 0x0020, "LO", patientID);
            put(e, 0x0010, 0x0040, "CS", "F");
            put(e, 0x0010, 0x1020, "DS", "1.65");
            put(e, 0x0010, 0x1030, "DS", "70");
            put(e, 0x0018, 0x0050, "DS", fmt(SPACING));
            put(e, 0x0018, 0x1020, "LO", "1.0");
            put(e, 0x0020, 0x000D, "UI", studyUID);
            put(e, 0x0020, 0x000E, "UI", seriesUID);
            put(e, 0x0020, 0x0011, "IS", "1");
            put(e, 0x0020, 0x0013, "IS", Integer.toString(z + 1));
            // Image position moves only in z, so slices lie SPACING apart; slice 2 is at 8.
            put(e, 0x0020, 0x0032, "DS", "-64\\-64\\" + fmt(z * SPACING));
            put(e, 0x0020, 0x0037, "DS", "1\\0\\0\\0\\1\\0");
            put(e, 0x0020, 0x1041, "DS", fmt(z * SPACING));
            put(e, 0x0028, 0x0002, "US", us(1));
            put(e, 0x0028, 0x0004, "CS", "MONOCHROME2");
            // Rows come from the y dimension and columns from x; every slice needs at least one
            // row, since suv[z][0] is read.
            put(e, 0x0028, 0x0010, "US", us(suv[z].length));
            put(e, 0x0028, 0x0011, "US", us(suv[z][0].length));
            put(e, 0x0028, 0x0030, "DS", fmt(SPACING) + "\\" + fmt(SPACING));
            put(e, 0x0028, 0x0100, "US", us(16));
            put(e, 0x0028, 0x0101, "US", us(16));
            put(e, 0x0028, 0x0102, "US", us(15));
            put(e, 0x0028, 0x0103, "US", us(0));
            put(e, 0x0028, 0x1052, "DS", pet ? "0" : "-1024");
            put(e, 0x0028, 0x1053, "DS", fmt(slope));
            // The item is encoded with element rather than put, so its contents stay inside the
            // item instead of becoming top-level entries of the map.
            ByteArrayOutputStream item = new ByteArrayOutputStream();
            element(item, 0x0018, 0x0031, "LO", text("FDG", "LO"));
            element(item, 0x0018, 0x1072, "TM", text("100000.00", "TM"));
            element(item, 0x0018, 0x1074, "DS", text("370000000", "DS"));
            element(item, 0x0018, 0x1075, "DS", text("6586.2", "DS"));
            ByteArrayOutputStream seq = new ByteArrayOutputStream();
            // One item with explicit length item.size(); the SQ element gets its explicit length
            // from put, so no delimiters are needed.
            tag(seq, 0xFFFE, 0xE000);
            int32(seq, item.size());
            seq.write(item.toByteArray());
            put(e, 0x0054, 0x0016, "SQ", seq.toByteArray());
            put(e, 0x0054, 0x1001, "CS", pet ? "BQML" : "HU");
            put(e, 0x0054, 0x1102, "CS", "START");
            int rows = suv[z].length, cols = suv[z][0].length;
            byte[] px = new byte[rows * cols * 2];
            for (int y = 0; y < rows; y++) {
                for (int x = 0; x < cols; x++) {
                    // For PET, SUV 1 gives 5285.71 / 2 = 2642.86, rounded to 2643; CT values are
                    // taken as already offset by 1024. Only the low 16 bits are kept, so stored
                    // values must lie in 0..65535 (SUV up to about 24.8).
                    int v = (int) Math.round(pet ? suv[z][y][x] * BQML_PER_SUV / SLOPE : suv[z][y][x]);
                    // Little-endian: low byte at the even offset, high byte after it.
                    px[2 * (y * cols + x)] = (byte) v;
                    px[2 * (y * cols + x) + 1] = (byte) (v >> 8);
                }
            }
            put(e, 0x7FE0, 0x0010, "OW", px);

            ByteArrayOutputStream meta = new ByteArrayOutputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Group 0002 goes to meta and all else to body; both keep the TreeMap's ascending tag
            // order.
            for (java.util.Map.Entry<Long, byte[]> en : e.entrySet()) {
                (en.getKey() >>> 16 == 2 ? meta : body).write(en.getValue());
            }
            File f = new File(dir, sop + ".dcm");
            try (FileOutputStream out = new FileOutputStream(f)) {
                // 128 zero preamble bytes precede the "DICM" prefix.
                out.write(new byte[128]);
                out.write("DICM".getBytes(StandardCharsets.US_ASCII));
                ByteArrayOutputStream gl = new ByteArrayOutputStream();
                // The group length counts the meta bytes written after it, which is why meta is
                // collected before anything is written.
                element(gl, 0x0002, 0x0000, "UL", int32(meta.size()));
                out.write(gl.toByteArray());
                out.write(meta.toByteArray());
                out.write(body.toByteArray());
            }
            files[z] = f.getAbsolutePath();
        }
        return files;
    }

    static String fmt(double d) {
        // Whole numbers print with no decimal part, e.g. 4.0 as "4"; others use Double.toString,
        // e.g. "2.5".
        return String.format(Locale.ROOT, "%s", d == Math.rint(d) ? Long.toString((long) d) : Double.toString(d));
    }

    /**
     * Two little-endian bytes; values above 65535 lose their upper bits.
     */
    static byte[] us(int v) {
        return new byte[]{(byte) v, (byte) (v >> 8)};
    }

    static byte[] int32(int v) {
        return new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    static void int32(ByteArrayOutputStream o, int v) {
        o.writeBytes(int32(v));
    }

    static void tag(ByteArrayOutputStream o, int g, int el) {
        o.writeBytes(us(g));
        o.writeBytes(us(el));
    }

    /**
     * An odd-length value gets one pad byte: NUL for UI, a space for every other VR, e.g. "FDG"
     * becomes "FDG ".
     */
    static byte[] text(String s, String vr) {
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        if (b.length % 2 == 0) return b;
        byte[] p = java.util.Arrays.copyOf(b, b.length + 1);
        p[b.length] = (byte) (vr.equals("UI") ? 0 : ' ');
        return p;
    }

    static void put(TreeMap<Long, byte[]> e, int g, int el, String vr, String value) {
        put(e, g, el, vr, text(value, vr));
    }

    static void put(TreeMap<Long, byte[]> e, int g, int el, String vr, byte[] value) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        element(o, g, el, vr, value);
        // The key is the group shifted left 16 bits ORed with the element, so key order is group
        // order then element order; putting a tag twice keeps the later value.
        e.put(((long) g << 16) | el, o.toByteArray());
    }

    static void element(ByteArrayOutputStream o, int g, int el, String vr, byte[] value) {
        tag(o, g, el);
        o.writeBytes(vr.getBytes(StandardCharsets.US_ASCII));
        // These VRs get two zero reserved bytes and a 4-byte length; all others get a 2-byte
        // length, so their values must stay under 65536 bytes.
        if (vr.equals("OB") || vr.equals("OW") || vr.equals("SQ") || vr.equals("UN") || vr.equals("UT")) {
            o.writeBytes(us(0));
            int32(o, value.length);
        } else {
            o.writeBytes(us(value.length));
        }
        o.writeBytes(value);
    }
}
