/*
 * Integration tests of DicomSeries and DicomImage on small PET series. SyntheticPet writes the
 * series into a temporary folder in each transfer syntax, and the tests load them back to check
 * pixels, geometry, patient data, SUV factors and every export path. Files are written with slice
 * positions out of order, so every test that reads a series also checks that the slices come back
 * sorted by position. Exports are reread with the same classes, so a test passes only if writing
 * and reading agree. Several tests also check raw bytes of the written files.
 */
package normeTra;

import static normeTra.SyntheticPet.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Stream;

import javax.swing.tree.DefaultMutableTreeNode;

import normeTra.Interfaces.DicomSUVInterface.SUVMETHOD;
import normeTra.Interfaces.DicomSUVInterface.SUVTYPE;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

/** One test per job of part 005, on slices written by SyntheticPet. */
class DicomSeriesTest
{

    // slice z of the files lies at POS[z]; sorted by position the order is 1, 2, 0
    static final double[] POS = {30, 0, 15};
    /**
     * Index k of the sorted series holds file slice SORTED[k]; for example, position 0 belongs to
     * s1.dcm.
     */
    static final int[] SORTED = {1, 2, 0};
    // decay from injection (09:00) to series start (10:00)
    static final double DOSE_AT_SCAN = DOSE * Math.exp(0.693 * -3600 / HALF_LIFE);

    @TempDir
    Path dir;

    private String[] writeSeries(Syntax sx) throws Exception
    {
        String[] files = new String[POS.length];
        for (int z = 0; z < POS.length; z++)
        {
            // Slice z goes to s<z>.dcm at position POS[z], all under the SERIES UID, so the folder
            // holds one complete series.
            files[z] = write(dir.resolve("s" + z + ".dcm"), sx, SERIES, z, POS[z]).toString();
        }
        return files;
    }

    private static void assertSlices(int[][][] data, int... slices)
    {
        // Checks the slice and row counts, then compares every voxel with SyntheticPet.pixel of
        // the expected file slice.
        assertEquals(slices.length, data.length);
        for (int k = 0; k < slices.length; k++)
        {
            assertEquals(ROWS, data[k].length);
            for (int r = 0; r < ROWS; r++)
            {
                for (int c = 0; c < COLS; c++)
                {
                    assertEquals(pixel(slices[k], r, c), data[k][r][c], "slice " + k + " at " + r + "," + c);
                }
            }
        }
    }

    @ParameterizedTest
    @EnumSource(Syntax.class)
    void folderGivesSeriesSortedByPosition(Syntax sx) throws Exception
    {
        String[] files = writeSeries(sx);
        // A fourth file with another series UID must be left out when the series is built from the
        // folder of files[0].
        write(dir.resolve("other.dcm"), sx, "9.8.7", 3, 45);   // another series in the same folder
        DicomSeries ds = new DicomSeries(files[0]);
        assertEquals(3, ds.getNumFrames());
        assertArrayEquals(new double[]{0, 15, 30}, new double[]{ds.getSliceLocation(0), ds.getSliceLocation(1), ds.getSliceLocation(2)});
        assertSlices(ds.getDataAsInt(), SORTED);
        assertEquals(sx.uid, ds.getTransferSyntax());
        assertEquals("DOE^JOHN", ds.getPatientName());
        // Z must equal the 0018,0050 value of 3, not the 15 mm gap between positions.
        assertEquals(2.0, ds.getPixelSpacing('X'));
        assertEquals(3.0, ds.getPixelSpacing('Z'));
    }

    @Test
    void stringArrayLoadsTheGivenFiles() throws Exception
    {
        String[] files = writeSeries(Syntax.EXPLICIT_LE);
        // A string array loads exactly the listed files, still sorted: positions 30 and 15 give
        // file 2 first, then file 0.
        DicomSeries ds = new DicomSeries(new String[]{files[0], files[2]});
        assertSlices(ds.getDataAsInt(), 2, 0);
        assertEquals(15.0, ds.getSliceLocation(0));
    }

    @ParameterizedTest
    @EnumSource(Syntax.class)
    void suvFactorFromWeightHeightAndSex(Syntax sx) throws Exception
    {
        DicomSeries ds = new DicomSeries(writeSeries(sx)[0]);
        // Body-weight factor: 70 kg times 1000 divided by the decayed dose.
        double bw = WEIGHT * 1000 / DOSE_AT_SCAN;
        assertEquals(bw, ds.getSUVFactor(SUVTYPE.BW, SUVMETHOD.DICOM), bw * 1e-9);
        double heightCm = HEIGHT * 100;
        // The male lean-body-mass formula 1.1 W - 128 (W/H)^2, with height in cm; SyntheticPet
        // writes sex M.
        double lbm = (1.1 * WEIGHT - 128 * Math.pow(WEIGHT / heightCm, 2)) * 1000 / DOSE_AT_SCAN;
        assertEquals(lbm, ds.getSUVFactor(SUVTYPE.LBM, SUVMETHOD.DICOM), lbm * 1e-9);
        double[][][] suv = ds.getPETinSUVasDoubles(SUVTYPE.BW, SUVMETHOD.VENDOR);
        // Sorted slice 0 is file slice 1, so the SUV at (2,3) is its stored value times the slope
        // 0.5 times the factor.
        assertEquals(pixel(1, 2, 3) * SLOPE * bw, suv[0][2][3], 1e-9);
    }

    @Test
    void totalDoseIsDecayCorrectedToTheSeriesStart() throws Exception
    {
        DicomSeries ds = new DicomSeries(writeSeries(Syntax.IMPLICIT_LE)[0]);
        // Both methods must yield the dose decayed from injection to the series time, within 1e-3
        // Bq.
        assertEquals(DOSE_AT_SCAN, ds.getRadionuclideTotalDoseDecayCorrected(SUVMETHOD.DICOM), 1e-3);
        assertEquals(DOSE_AT_SCAN, ds.getRadionuclideTotalDoseDecayCorrected(SUVMETHOD.VENDOR), 1e-3);
    }

    @ParameterizedTest
    @EnumSource(Syntax.class)
    void imageExportsReadBack(Syntax sx) throws Exception
    {
        // Image 0 of the sorted list is file slice 1, at position 0.
        DicomImage di = new DicomSeries(writeSeries(sx)[0]).getImageList().get(0);
        String out = dir.resolve("copy.dcm").toString();
        assertTrue(di.ExportAsPart10File(out));
        DicomImage back = new DicomImage(out);
        assertSlices(new int[][][]{back.getImageData()}, 1);
        assertEquals(sx.uid, back.getTransferSyntax());
        // The dose is read back from inside the sequence item, which shows the sequence survives
        // the export.
        assertEquals("370000000", back.getRadionuclideTotalDose().trim());
        assertEquals(0.0, back.getSliceLocation());

        float[][] real = new float[ROWS][COLS];
        int[][] ints = new int[ROWS][COLS];
        for (int r = 0; r < ROWS; r++)
        {
            for (int c = 0; c < COLS; c++)
            {
                // Steps of 0.37 give values up to 0.37 * 11 = 4.07, the maximum passed to the
                // export below.
                real[r][c] = 0.37f * (r * COLS + c);
                ints[r][c] = 100 * r + c;
            }
        }
        // The 5 shows up as the suffix .5 on the exported series UID checked below, and the range
        // 0 to 4.07 covers all values.
        assertTrue(di.ExportAsPart10File(out, "ORIGINAL", "SUV", 5, 0f, 4.07f, real));
        back = new DicomImage(out);
        float[][] realBack = back.getRescaledDataAsFloats();
        for (int r = 0; r < ROWS; r++)
        {
            assertArrayEquals(real[r], realBack[r], 2e-3f);   // one step plus the 7 decimals of the slope
        }
        assertEquals("ORIGINAL", back.getSeriesDescription().trim());
        assertEquals("SUV", back.getImageUnits());
        assertEquals(SERIES + ".5", back.getSeriesUID().trim());
        // The private element 0009,0010 written by SyntheticPet must be missing from this export.
        assertNull(back.getElement(0x0009, 0x0010));

        // Integer data with the range 0 to 1 must come back exactly, with slope 1.
        assertTrue(di.ExportAsPart10File(out, "SEGMENTATIONS", "NONE", 5000, 0, 1, ints));
        back = new DicomImage(out);
        assertArrayEquals(ints, back.getImageData());
        assertEquals(1.0, back.getSlope());

        // The CT export keeps the integers as given and labels them CT, with intercept -1024 and
        // HU units.
        assertTrue(di.ExportAsPart10FileCT(out, "ANATOMY", 5, ints));
        back = new DicomImage(out);
        assertArrayEquals(ints, back.getImageData());
        assertEquals("CT", back.getModality());
        assertEquals(-1024.0, back.getIntercept());
        assertEquals("HU", back.getImageUnits());
    }

    private static String[] files(Path folder) throws Exception
    {
        try (Stream<Path> s = Files.list(folder))
        {
            return s.map(Path::toString).toArray(String[]::new);
        }
    }

    @Test
    void seriesExportsReadBack() throws Exception
    {
        DicomSeries ds = new DicomSeries(writeSeries(Syntax.EXPLICIT_LE)[0]);
        Path exp = Files.createDirectory(dir.resolve("series"));
        assertTrue(ds.exportSeries(exp + File.separator));
        assertSlices(new DicomSeries(files(exp)).getDataAsInt(), SORTED);

        int[][][] ints = ds.getDataAsInt();
        // One changed voxel proves that the export writes the given array and not the series' own
        // pixels.
        ints[2][1][3] = 7;
        Path ints2 = Files.createDirectory(dir.resolve("ints"));
        assertTrue(ds.exportAsNewSeries(ints2 + File.separator, 2, "5.6.7", "5.6.7.1", "INTS", "CNTS", ints));
        DicomSeries back = new DicomSeries(files(ints2));
        assertArrayEquals(ints, back.getDataAsInt());
        assertEquals("5.6.7", back.getSeriesUID().trim());

        double[][][] real = ds.extractDataMatrixAsDoubles();
        real[0][0][0] = 4321.5;
        Path reals = Files.createDirectory(dir.resolve("reals"));
        // The value 4321.5 widens the range, so every value is rescaled into 16 bits, and the
        // tolerance of max/32767 is one step.
        assertTrue(ds.exportAsNewSeries(reals + File.separator, 3, "5.6.8", "5.6.8.1", "SUV", "GML", real));
        double[][][] realBack = new DicomSeries(files(reals)).extractDataMatrixAsDoubles();
        // the file meta group starts with its length, which ends where group 0008 begins
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(Path.of(files(reals)[0]))).order(ByteOrder.LITTLE_ENDIAN);
        // After the 128-byte preamble and DICM, offset 132 holds tag 0002,0000 read as a single
        // little-endian int. Its value at offset 140, after the tag, the UL VR and the 2-byte
        // length, is the group length, so 144 plus that length must land on group 0008.
        assertEquals(0x00000002, b.getInt(132));
        assertEquals(0x0008, b.getShort(144 + b.getInt(140)));
        for (int z = 0; z < real.length; z++)
        {
            for (int r = 0; r < ROWS; r++)
            {
                assertArrayEquals(real[z][r], realBack[z][r], 4321.5 / 32767);
            }
        }
        // each new series carries its number, and each image a SOP instance UID of its own
        String[][] expected = {{"2", "5.6.7.1."}, {"3", "5.6.8.1."}};
        Path[] outs = {ints2, reals};
        for (int i = 0; i < outs.length; i++)
        {
            Set<String> sops = new HashSet<>();
            for (String f : files(outs[i]))
            {
                DicomImage img = new DicomImage(f);
                assertEquals(expected[i][0], img.getDataAsString(0x0020, 0x0011).trim());
                String sop = img.getSOPInstanceUID().trim();
                assertTrue(sop.startsWith(expected[i][1]) && sops.add(sop), sop);
            }
        }
    }

    @Test
    void twelveBitImagesTakeRealDataAndReadEveryFrame() throws Exception
    {
        DicomImage di = new DicomImage(write(dir.resolve("t.dcm"), Syntax.EXPLICIT_LE, SERIES, 0, 0).toString());
        // The change is made in memory only. Slice 0 values stay below 4096, so 12 stored bits
        // still give them exactly.
        di.getElement(0x0028, 0x0101).setUnsignedShort(12);   // 12 of 16 allocated bits stored
        di.getElement(0x0028, 0x0102).setUnsignedShort(11);
        assertEquals(pixel(0, 2, 3), di.getMultiFrameImageData()[0][2][3]);
        double[][] real = new double[ROWS][COLS];
        for (int r = 0; r < ROWS; r++)
        {
            for (int c = 0; c < COLS; c++)
            {
                real[r][c] = 0.5 * (r * COLS + c);
            }
        }
        // setRealData must store 2 bytes per pixel and a slope that restores the real values
        // within 1e-3.
        assertTrue(di.setRealData(real));
        assertEquals(2 * ROWS * COLS, di.getElement(0x7FE0, 0x0010).getDataSize());
        double[][] back = di.getRescaledDataAsDoubles();
        for (int r = 0; r < ROWS; r++)
        {
            assertArrayEquals(real[r], back[r], 1e-3);
        }
    }

    @Test
    void multiFrameFileHoldsEveryFrame() throws Exception
    {
        DicomSeries ds = new DicomSeries(writeSeries(Syntax.EXPLICIT_LE)[0]);
        String out = dir.resolve("multi.dcm").toString();
        assertTrue(ds.exportSeriesAsMultiFrame(out));
        DicomImage back = new DicomImage(out);
        assertEquals(3, back.getNumFrames());
        // The frame increment pointer 0028,0009 must name 0054,0010 as 4 little-endian bytes.
        assertArrayEquals(new byte[]{0x54, 0, 0x10, 0}, back.getElement(0x0028, 0x0009).getDataArray());
        assertSlices(back.getMultiFrameImageData(), SORTED);
    }

    @ParameterizedTest
    @EnumSource(value = Syntax.class, names = {"IMPLICIT_LE", "EXPLICIT_BE"})
    void interfileHoldsHeaderAndPixels(Syntax sx) throws Exception
    {
        DicomSeries ds = new DicomSeries(writeSeries(sx)[0]);
        String name = dir.resolve("inter").toString();
        // Only implicit LE and explicit BE run here, which covers both byte orders.
        assertTrue(ds.exportAsInterfile(name));
        String hdr = Files.readString(Path.of(name + ".A00"));
        assertTrue(hdr.contains("!matrix size [1] := " + ROWS + "\n"), hdr);
        assertTrue(hdr.contains("!matrix size [2] := " + COLS + "\n"), hdr);
        assertTrue(hdr.contains("imagedata byte order := " + (sx.order.toString().startsWith("LITTLE") ? "LITTLEENDIAN" : "BIGENDIAN")), hdr);
        // The .I00 file must hold exactly three slices of 16-bit values in the series byte order,
        // sorted by position, with nothing after them.
        ByteBuffer raw = ByteBuffer.wrap(Files.readAllBytes(Path.of(name + ".I00"))).order(sx.order);
        int[][][] data = new int[3][ROWS][COLS];
        for (int[][] slice : data)
        {
            for (int[] row : slice)
            {
                for (int c = 0; c < COLS; c++)
                {
                    row[c] = raw.getShort();
                }
            }
        }
        assertFalse(raw.hasRemaining());
        assertSlices(data, SORTED);
    }

    @Test
    void treeNodeShowsTheHeader() throws Exception
    {
        String[] files = writeSeries(Syntax.IMPLICIT_LE);
        // two images: an even count once lost every tag the images share
        DicomSeries ds = new DicomSeries(new String[]{files[0], files[1]});
        DefaultMutableTreeNode tree = (DefaultMutableTreeNode) ds.getTreeNode("PET");
        StringBuilder all = new StringBuilder();
        for (Enumeration<?> e = tree.preorderEnumeration(); e.hasMoreElements();)
        {
            all.append(((DefaultMutableTreeNode) e.nextElement()).getUserObject()).append('\n');
        }
        String s = all.toString();
        assertTrue(s.startsWith("PET\n"), s);
        // The expected text fixes the layout of each node: the description, a Tag node with
        // description and type, then a Data node with the VR.
        assertTrue(s.contains("Patient Name\nTag\nDesc = Patient Name\nType = Standard\nData\nVR = PN\n"), s);
        assertTrue(s.contains("Value= DOE^JOHN\n"), s);
        // one value per slice under the description
        assertTrue(s.contains("Image Position Patient\nSlice#000\nImage Position Patient\n"), s);
        assertTrue(s.contains("Slice#001\n"), s);
        // the sequence item and its elements
        assertTrue(s.contains("[FFFE,E000]\nTag\nDesc = Item\nType = Sequence\n"), s);
        assertTrue(s.contains("[0018,1074]\nTag\nDesc = Radionuclide Total Dose\n"), s);
        // Every VR in these files is in the known table, so no node may report an invalid one.
        assertFalse(s.contains("VR is invalid"), s);
    }
}
