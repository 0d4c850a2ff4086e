/*
 * Each test writes through one library routine and checks the result by hand. NIfTI and MAT files
 * are read back byte by byte from a temporary folder, and the resampler and STL export are checked
 * against worked numbers. The PET input function is checked against its closed-form integral, and
 * ROI masks and contour chains against a small block.
 */
package lorneVio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;

import javafx.geometry.Point3D;

import lorneVio.geom.coords2D;
import lorneVio.quant.InputFunction;
import lorneVio.quant.InputFunctionFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The library calls no program reaches: the NIfTI and MAT-file writers (read back here), the
 * resampler and STL export, the PET input function, and ROI masks with contour chains.
 */
class LibraryJobsTest {

    @TempDir
    Path dir;

    @Test
    void niftiFileReadsBack() throws IOException {
        double[][][] suv = PetVolumeJobsTest.suvVolume();
        Path file = dir.resolve("suv.nii");
        assertTrue(Nii.writeNiiFileOfDouble(file.toString(), "synthetic", "SUV", new Point3D(4, 4, 3), suv));

        ByteBuffer nii = ByteBuffer.wrap(Files.readAllBytes(file)); // big-endian, as sizeof_hdr shows
        // A 348-byte header and 4 extension bytes (352 in all), then 8 bytes per double voxel.
        assertEquals(352 + 8L * suv.length * suv[0].length * suv[0][0].length, nii.capacity());
        assertEquals(348, nii.getInt(0));
        // dim[0] = 3 is followed by the x, y and z sizes, so the x length comes from the innermost
        // array.
        assertEquals(3, nii.getShort(40));
        assertEquals(suv[0][0].length, nii.getShort(42));
        assertEquals(suv[0].length, nii.getShort(44));
        assertEquals(suv.length, nii.getShort(46));
        assertEquals(64, nii.getShort(70)); // FLOAT64
        assertEquals(64, nii.getShort(72)); // bits per voxel
        assertEquals(3.0f, nii.getFloat(88)); // pixdim[3]
        // vox_offset: the data starts right after the 352 header bytes.
        assertEquals(352.0f, nii.getFloat(108));
        assertEquals(8.0f, nii.getFloat(124)); // cal_max
        // The single-file magic "n+1" is closed by a NUL byte.
        assertEquals("n+1", new String(new byte[]{nii.get(344), nii.get(345), nii.get(346)}));
        assertEquals(0, nii.get(347));
        coords2D at = new coords2D(PetVolumeJobsTest.HOT1.getX(), PetVolumeJobsTest.HOT1.getY());
        int z = PetVolumeJobsTest.HOT1.getZ();
        // x varies fastest, then y, then z, as in suv[z][y][x]; the voxel at HOT1 must hold 8, the
        // same value as cal_max.
        int index = (z * suv[0].length + at.getY()) * suv[0][0].length + at.getX();
        assertEquals(8.0, nii.getDouble(352 + 8 * index));
    }

    @Test
    void matFileReadsBack() throws IOException {
        double[][] slice = {{1, 2, 3}, {4, 5, 6}};
        Path file = dir.resolve("slice.mat");
        assertTrue(Matlab.writeMATFileOfDouble(file.toString(), "SUV", "two rows", slice));

        ByteBuffer mat = ByteBuffer.wrap(Files.readAllBytes(file));
        // The 116-byte text field opens the 128-byte header; offset 124 holds the version and 126
        // the endian mark.
        assertTrue(new String(mat.array(), 0, 116).startsWith("MATLAB 5.0 MAT-file"));
        assertEquals(0x0100, mat.getShort(124));
        assertEquals("MI", new String(mat.array(), 126, 2)); // big-endian
        mat.position(128);
        assertEquals(14, mat.getInt()); // miMATRIX
        // The matrix size counts everything after its 8-byte tag: the file length minus 128 header
        // bytes and 8 tag bytes.
        assertEquals(mat.capacity() - 136, mat.getInt());
        assertEquals(6, mat.getInt()); // miUINT32 array flags
        assertEquals(8, mat.getInt());
        assertEquals(6, mat.getInt() & 0xFF); // mxDOUBLE_CLASS
        mat.getInt();
        assertEquals(5, mat.getInt()); // miINT32 dimensions
        assertEquals(8, mat.getInt());
        assertEquals(2, mat.getInt());
        assertEquals(3, mat.getInt());
        assertEquals(1, mat.getInt()); // miINT8 name
        assertEquals(8, mat.getInt());
        byte[] name = new byte[8];
        mat.get(name);
        assertEquals("my_array", new String(name));
        assertEquals(9, mat.getInt()); // miDOUBLE
        // 48 bytes are 6 doubles of 8 bytes each.
        assertEquals(48, mat.getInt());
        double[] columnMajor = new double[6];
        for (int i = 0; i < 6; i++) {
            columnMajor[i] = mat.getDouble();
        }
        // The data are stored column by column, so the rows {1,2,3} and {4,5,6} come out as 1, 4,
        // 2, 5, 3, 6.
        assertArrayEquals(new double[]{1, 4, 2, 5, 3, 6}, columnMajor);
        assertFalse(mat.hasRemaining());
    }

    @Test
    void resamplerAndStlExport() throws IOException {
        // Nearest neighbour doubling repeats each sample; linear stops at the last value 3, the
        // spline carries the slope on to 3.5, and a single sample is repeated.
        assertArrayEquals(new double[]{1, 1, 2, 2, 3, 3},
                Resampler.Resample(ResamplerInterface.RESAMPLERTYPE.NEAREST_NEIGHBOR, new double[]{1, 2, 3}, new double[6]), 1e-9);
        assertArrayEquals(new double[]{0, 0.5, 1, 1.5, 2, 2.5, 3, 3},
                Resampler.Resample(ResamplerInterface.RESAMPLERTYPE.LINEAR, new double[]{0, 1, 2, 3}, new double[8]), 1e-9);
        assertArrayEquals(new double[]{0, 0.5, 1, 1.5, 2, 2.5, 3, 3.5},
                Resampler.Resample(ResamplerInterface.RESAMPLERTYPE.SPLINE, new double[]{0, 1, 2, 3}, new double[8]), 1e-9);
        assertArrayEquals(new double[]{1, 1.5, 2, 2.5},
                Resampler.Resample(ResamplerInterface.RESAMPLERTYPE.SPLINE, new double[]{1, 2}, new double[4]), 1e-9);
        assertArrayEquals(new double[]{7, 7, 7},
                Resampler.Resample(ResamplerInterface.RESAMPLERTYPE.SPLINE, new double[]{7}, new double[3]), 1e-9);
        // a volume and a slice shrunk to half their size in every direction
        double[][][] src = new double[4][4][4];
        for (int z = 0; z < 4; z++) for (int y = 0; y < 4; y++) for (int x = 0; x < 4; x++) src[z][y][x] = 100 * z + 10 * y + x;
        // Halving by nearest neighbour keeps indices 0 and 2, so vol[1][1] comes from z = 2 and y
        // = 2, giving 220 and 222.
        double[][][] vol = Resampler.Resample(ResamplerInterface.RESAMPLERTYPE.NEAREST_NEIGHBOR, src, new double[2][2][2]);
        assertArrayEquals(new double[]{0, 2}, vol[0][0], 1e-9);
        assertArrayEquals(new double[]{220, 222}, vol[1][1], 1e-9);
        double[][] slice = Resampler.Resample(ResamplerInterface.RESAMPLERTYPE.LINEAR, src[0], new double[2][2]);
        // Row 1 of the halved slice comes from y = 2 of src[0], giving 20 and 22.
        assertArrayEquals(new double[]{20, 22}, slice[1], 1e-9);

        // a 3x3x3 cube of an object exported at 2 mm voxels, made isotropic by the spline
        double[][][] voi = new double[3][3][3];
        for (double[][] plane : voi) {
            for (double[] row : plane) {
                java.util.Arrays.fill(row, 5.0);
            }
        }
        VOIObject cube = new VOIObject(voi, new Point3D(2, 2, 2), voi, null, null);
        // At 2 mm voxels made isotropic at 1 mm, the 3x3x3 object becomes a 6x6x6 block, written
        // as REGION001.stl.
        assertTrue(cube.exportAsSTL(2, 2, 2, 1, true, ResamplerInterface.RESAMPLERTYPE.SPLINE, dir.toString()));

        ByteBuffer stl = ByteBuffer.wrap(Files.readAllBytes(dir.resolve("REGION001.stl"))).order(ByteOrder.LITTLE_ENDIAN);
        int triangles = stl.getInt(80);
        // Binary STL: an 80-byte header, a 4-byte triangle count, then 50 bytes per triangle.
        assertEquals(84 + 50 * triangles, stl.capacity());
        // a 6x6x6 block of unit voxels shows 6 faces of 36 squares, two triangles each
        assertEquals(6 * 36 * 2, triangles);
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (int t = 0; t < triangles; t++) {
            for (int v = 1; v <= 3; v++) {
                for (int c = 0; c < 3; c++) {
                    // Each record opens with a 12-byte normal, so vertex v (1..3) starts at 12 * v
                    // and coordinate c lies 4 * c further on.
                    float f = stl.getFloat(84 + 50 * t + 12 * v + 4 * c);
                    min = Math.min(min, f);
                    max = Math.max(max, f);
                }
            }
        }
        // Over all vertex coordinates the spread is 6, the edge length of the block in mm.
        assertEquals(6.0f, max - min);
    }

    @Test
    void petInputFunctionIntegrates() {
        // Only "PT" has an input function; "CT" yields null.
        assertNull(InputFunctionFactory.getInputFunction("CT"));
        InputFunction pt = InputFunctionFactory.getInputFunction("PT");
        // the closed-form integral over 0..60 min of the model the curve samples
        double a1 = 851.1225, a2 = 21.8798, a3 = 20.8113, l1 = -4.133859, l2 = -0.01043449, l3 = -0.1190996, t = 60;
        // The integral over 0..60 min of (A1 t - A2 - A3) e^(L1 t) + A2 e^(L2 t) + A3 e^(L3 t),
        // taken term by term, with the first term using the integral of t e^(L t).
        double exact = a1 * ((t * l1 - 1) * Math.exp(l1 * t) + 1) / (l1 * l1)
                - (a2 + a3) * (Math.exp(l1 * t) - 1) / l1
                + a2 * (Math.exp(l2 * t) - 1) / l2 + a3 * (Math.exp(l3 * t) - 1) / l3;

        pt.setIntegrationPrecision(1e-6);
        double minutes = pt.IntegrateFunction(pt.getPopulationFunction(InputFunction.TIME_SCALE.MINUTES), 0, t);
        // The 0.5 % slack allows for the numeric result being an integral over sampled points.
        assertEquals(exact, minutes, exact * 0.005);
        double seconds = pt.IntegrateFunction(pt.getPopulationFunction(InputFunction.TIME_SCALE.SECONDS), 0, t * 60);
        // Stretching the time axis by 60 while keeping the concentrations multiplies the area by
        // 60.
        assertEquals(60 * minutes, seconds, seconds * 1e-4);
    }

    @Test
    void roiMaskAndContourChain() {
        double[][] area = new double[10][12];
        for (int y = 3; y < 7; y++) {
            for (int x = 2; x < 8; x++) {
                area[y][x] = 1.0 + x;
            }
        }
        ROIMask mask = new ROIMask(area);
        // The block fills rows 3..6 and columns 2..7, so the origin is (2, 3) and 4 * 6 = 24
        // voxels are counted.
        assertEquals(2, mask.getOrigin().getX());
        assertEquals(3, mask.getOrigin().getY());
        assertEquals(24, mask.countVoxels());
        ROIObject roi = mask.applyMask(area);
        // The values 1 + x run from 3 to 8 along each row, giving a mean of 5.5 and a maximum of 8
        // at x = 7.
        assertEquals(5.5, roi.getMean(), 1e-9);
        assertEquals(8.0, roi.getMax());
        assertEquals(7, roi.getMaxCoord().getX());
        // x = 5, 6 and 7 hold 6, 7 and 8: 3 columns by 4 rows.
        assertEquals(12, mask.applyMask(area, 6.0).getCount()); // values below the floor drop out

        // the rim of the 6x4 block walks round as one closed chain
        boolean[][] rim = new boolean[4][6];
        for (int y = 0; y < 4; y++) {
            for (int x = 0; x < 6; x++) {
                rim[y][x] = (y == 0 || y == 3 || x == 0 || x == 5);
            }
        }
        Chain chain = ContourExtractor.getContour(rim);
        // The rim of a 6x4 block has 2 * 6 + 2 * 2 = 16 cells.
        assertEquals(16, chain.size());
        assertTrue(chain.isLoop());
        for (int i = 1; i < chain.size(); i++) {
            // Every pair of consecutive cells in the chain must be adjacent.
            assertTrue(chain.IsAdjacent(chain.get(i - 1), chain.get(i)));
        }
        // getContour must leave its input array unchanged.
        assertTrue(rim[3][5], "the caller's mask stays as it was");
    }
}
