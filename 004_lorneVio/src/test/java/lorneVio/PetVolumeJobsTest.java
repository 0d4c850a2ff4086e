/*
 * Runs the volume-processing steps directly on an in-memory SUV volume of 16 slices, 40 rows and
 * 48 columns with 4 mm voxels. It covers liver detection, the spherical sampler and VOI
 * statistics, the PEAK, PAX and cluster filters, PERCIST object search, object tables, masks,
 * consolidation and texture, MIP frames, the median and the tri-planar image. Sampler keeps its
 * last kernel in static state, so each test first builds one with getSampler(type, ...) and only
 * then reads getSampler() and getDensities(). percist opens the licence flag only around its own
 * call, and the masked MIP test restores the MP setting it changes.
 */
package lorneVio;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;

import javafx.geometry.Point3D;

import lorneVio.geom.coords3D;
import lorneVio.quant.VOISample;

import org.junit.jupiter.api.Test;

/**
 * The processing chain of the main program on a small synthetic SUV volume (4 mm voxels): a body
 * at SUV 0.5, a liver-like region at SUV 2 on the image's left, a larger region at SUV 1.8 on the
 * right, and two hot spheres (SUV 8 and 6) on the right.
 */
class PetVolumeJobsTest {

    static final double VOXEL = 4.0;
    /**
     * Arrays are indexed [z][y][x] with D slices, H rows and W columns, while coords3D takes (x,
     * y, z).
     */
    static final int D = 16, H = 40, W = 48;
    static final coords3D LIVER = new coords3D(14, 20, 8);
    /**
     * Each sphere of radius 2 voxels holds 33 voxels: the centre, 6 at distance 1, 12 at √2, 8 at
     * √3 and 6 at 2.
     */
    static final coords3D HOT1 = new coords3D(32, 20, 2), HOT2 = new coords3D(34, 14, 13);

    /**
     * Semi-axes are in voxels and the boundary counts, so a radius-2 sphere includes voxels
     * exactly 2 away.
     */
    static boolean inEllipsoid(int x, int y, int z, coords3D c, double rx, double ry, double rz) {
        double dx = (x - c.getX()) / rx, dy = (y - c.getY()) / ry, dz = (z - c.getZ()) / rz;
        return dx * dx + dy * dy + dz * dz <= 1.0;
    }

    static double[][][] suvVolume() {
        double[][][] v = new double[D][H][W];
        for (int z = 0; z < D; z++) {
            for (int y = 0; y < H; y++) {
                for (int x = 0; x < W; x++) {
                    // Regions are written in order and later ones overwrite: the body disc on
                    // every slice, then the liver, the right region, and the two spheres on top.
                    double dx = (x - 24) / 22.0, dy = (y - 20) / 16.0;
                    if (dx * dx + dy * dy <= 1.0) {
                        v[z][y][x] = 0.5;
                    }
                    if (inEllipsoid(x, y, z, LIVER, 7, 8, 5)) {
                        // The liver cycles 1.9, 2.0, 2.1 with (x + y + z) mod 3. At its centre 14
                        // + 20 + 8 = 42 gives 1.9, and each face neighbour sums to 41 or 43,
                        // giving 2.1 or 2.0.
                        v[z][y][x] = 2.0 + 0.1 * ((x + y + z) % 3 - 1);
                    }
                    if (inEllipsoid(x, y, z, new coords3D(34, 20, 8), 9, 10, 3)) {
                        v[z][y][x] = 1.8;
                    }
                    if (inEllipsoid(x, y, z, HOT1, 2, 2, 2)) {
                        v[z][y][x] = 8.0;
                    }
                    if (inEllipsoid(x, y, z, HOT2, 2, 2, 2)) {
                        v[z][y][x] = 6.0;
                    }
                }
            }
        }
        return v;
    }

    /**
     * The tolerance is per axis and inclusive; 0 demands an exact match.
     */
    static void assertNear(coords3D expected, coords3D actual, int tolerance) {
        String msg = String.format("expected near (%d,%d,%d), got (%d,%d,%d)", expected.getX(), expected.getY(),
                expected.getZ(), actual.getX(), actual.getY(), actual.getZ());
        assertTrue(Math.abs(expected.getX() - actual.getX()) <= tolerance
                && Math.abs(expected.getY() - actual.getY()) <= tolerance
                && Math.abs(expected.getZ() - actual.getZ()) <= tolerance, msg);
    }

    static VOISample liverSample(double[][][] suv, coords3D centre) {
        // An 8 mm radius is 2 voxels and about 2144.7 mm³. getSampler must return true before the
        // static getters are read.
        double radius = 8.0;
        assertTrue(Sampler.getSampler(SamplerInterface.SAMPLERTYPE.AUTO_HYPER, VOXEL, VOXEL, VOXEL,
                (4D / 3D) * Math.PI * radius * radius * radius, new Object[]{0.5}));
        return VOISampler.getVOI(suv, Sampler.getSampler(), Sampler.getDensities(), centre);
    }

    @Test
    void detectLiverFindsTheLiverOnceContraLateralDataIsRemoved() {
        double[][][] suv = suvVolume();
        // the larger region on the right wins without the removal
        assertNear(new coords3D(34, 20, 8),
                LiverDetector.detectLiver(MatrixOps.copy(suv), 1.0, 0.5, LiverAppInterface.DETECTMETHOD.SLICE), 1);

        // Each call gets its own copy, keeping suv intact for the comparison below. After removal
        // HOT1 on the right reads 0 while the liver voxel keeps its value.
        double[][][] half = LiverDetector.removeContraLateralData(MatrixOps.copy(suv));
        assertEquals(0.0, half[HOT1.getZ()][HOT1.getY()][HOT1.getX()]);
        assertEquals(suv[8][20][14], half[8][20][14]);
        // With the right side gone, both the slice and the volume method find the liver within one
        // voxel per axis.
        assertNear(LIVER, LiverDetector.detectLiver(half, 1.0, 0.5, LiverAppInterface.DETECTMETHOD.SLICE), 1);
        assertNear(LIVER, LiverDetector.detectLiver(half, 1.0, 0.5, LiverAppInterface.DETECTMETHOD.VOLUME), 1);
    }

    @Test
    void samplerAndVOISamplerMeasureTheLiver() {
        VOISample liver = liverSample(suvVolume(), LIVER);
        // Equal shares of 1.9, 2.0 and 2.1 give a mean of 2.0 and an SD near √(0.02 / 3) ≈ 0.082,
        // inside the asserted 0.05 to 0.1.
        assertEquals(2.0, liver.getMean(), 0.02);
        assertEquals(1.9, liver.getMinimum(), 1e-9);
        assertEquals(2.1, liver.getMaximum(), 1e-9);
        assertTrue(liver.getStDeviation() > 0.05 && liver.getStDeviation() < 0.1, "sd " + liver.getStDeviation());
        // the sampler is a sphere of the asked volume, in fractions of a voxel
        double filled = 0;
        for (double[][] plane : Sampler.getSampler()) {
            for (double[] row : plane) {
                for (double f : row) {
                    filled += f;
                }
            }
        }
        // 4/3 π 8³ ≈ 2144.7 mm³; the summed voxel fractions times 64 mm³ per voxel must land
        // within 1 %, about 21 mm³.
        assertEquals((4D / 3D) * Math.PI * 512, filled * VOXEL * VOXEL * VOXEL, 2144.7 * 0.01);

        // an even manual resample frequency still gives a sphere centred on its middle voxel
        double radius = 6.0;
        // The point symmetry s[z][y][x] = s[d-1-z][h-1-y][w-1-x] holds only when the sphere sits
        // on the grid's middle voxel.
        assertTrue(Sampler.getSampler(SamplerInterface.SAMPLERTYPE.MANUAL_HYPER, VOXEL, VOXEL, VOXEL,
                (4D / 3D) * Math.PI * radius * radius * radius, new Object[]{2}));
        double[][][] s = Sampler.getSampler();
        int d = s.length, h = s[0].length, w = s[0][0].length;
        for (int z = 0; z < d; z++) for (int y = 0; y < h; y++) for (int x = 0; x < w; x++)
            assertEquals(s[z][y][x], s[d - 1 - z][h - 1 - y][w - 1 - x], 1e-12, "mirror of " + z + "," + y + "," + x);
    }

    @Test
    void detectorsPeakPaxAndCluster() {
        double[][][] suv = suvVolume();
        double threshold = 3.0;
        // 1000 mm³ gives the 1 cc kernel used for PEAK.
        assertTrue(Sampler.getSampler(SamplerInterface.SAMPLERTYPE.AUTO_HYPER, VOXEL, VOXEL, VOXEL, 1000.0, new Object[]{0.5}));
        double[][][] sd = MatrixOps.createDoubles(D, H, W);
        int[][][] cnt = MatrixOps.createInts(D, H, W);

        // PEAK: the 1 cc mean is highest at the sphere centres, and reaches no level of 3 elsewhere
        double[][][] peak = MatrixOps.filter(suv, Sampler.getSampler(), Sampler.getDensities(), sd, cnt);
        // Tolerance 0: the 1 cc mean peaks exactly at HOT1's centre, ahead of HOT2 with its lower
        // value.
        assertNear(HOT1, MatrixOps.findMaxPixel(peak), 0);
        assertTrue(peak[HOT1.getZ()][HOT1.getY()][HOT1.getX()] > 7.0);
        // The kernel at the liver centre stays inside the liver, whose values reach at most 2.1.
        assertTrue(peak[LIVER.getZ()][LIVER.getY()][LIVER.getX()] < 2.2);

        // PAX: only voxels over the threshold with enough dense neighbours remain
        int[][][] paxCnt = new int[D][H][W];
        double[][][] pax = MatrixOps.filterPAX(suv, Sampler.getDensities(), MatrixOps.createDoubles(D, H, W), paxCnt,
                threshold, 0.5, 1.0);
        // HOT2 at 6 is over the threshold of 3 and kept, while the liver at about 2 is below it
        // and set to 0.
        assertTrue(pax[HOT2.getZ()][HOT2.getY()][HOT2.getX()] > 5.0);
        assertEquals(0.0, pax[LIVER.getZ()][LIVER.getY()][LIVER.getX()]);

        // CLUSTER on the liver (1.9 at its centre, three face neighbours at 2.0 and three at 2.1)
        int[][][] clusterCnt = new int[D][H][W];
        double[][][] clusterSD = MatrixOps.createDoubles(D, H, W);
        double[][][] cluster = MatrixOps.filterCluster(suv, clusterSD, clusterCnt, 1.5, 3, 1, false);
        int z = LIVER.getZ(), y = LIVER.getY(), x = LIVER.getX();
        // (3 × 2.1 + 2.0) / 4 = 2.075; the population SD over those four has three deviations of
        // 0.025 and one of 0.075.
        assertEquals((3 * 2.1 + 2.0) / 4, cluster[z][y][x], 1e-9); // the 4 largest
        assertEquals(4, clusterCnt[z][y][x]);
        assertEquals(Math.sqrt((3 * 0.025 * 0.025 + 0.075 * 0.075) / 4), clusterSD[z][y][x], 1e-9);
        // With true the same arrays are overwritten, now with the mean over all 7 voxels above
        // 1.5: 14.2 / 7 ≈ 2.029.
        cluster = MatrixOps.filterCluster(suv, clusterSD, clusterCnt, 1.5, 3, 1, true);
        assertEquals((1.9 + 3 * 2.0 + 3 * 2.1) / 7, cluster[z][y][x], 1e-9); // all that qualify
        assertEquals(7, clusterCnt[z][y][x]);
        // a voxel on a sphere's rim has one neighbour over the threshold: no cluster
        assertEquals(0.0, cluster[HOT1.getZ()][HOT1.getY()][HOT1.getX() + 2]);
    }

    static VOIObjVector percist(double[][][] suv, short[][][] glcm, TextureSettings texture) throws Exception {
        assertTrue(Sampler.getSampler(SamplerInterface.SAMPLERTYPE.AUTO_HYPER, VOXEL, VOXEL, VOXEL, 1000.0, new Object[]{0.5}));
        double[][][] sd = MatrixOps.createDoubles(D, H, W);
        int[][][] cnt = MatrixOps.createInts(D, H, W);
        double[][][] det = MatrixOps.filter(suv, Sampler.getSampler(), Sampler.getDensities(), sd, cnt);
        Point3D dims = new Point3D(VOXEL, VOXEL, VOXEL);

        // The private static license_enabled flag is set by reflection. With it false the call
        // must throw; with it true the objects come back. The finally block sets it false again
        // even if the call fails, so no other test finds it set.
        Field gate = PercistFactory.class.getDeclaredField("license_enabled");
        gate.setAccessible(true);
        gate.setBoolean(null, false);
        assertThrows(RuntimeException.class, () -> PercistFactory.getPercist(suv, det, sd, cnt, 3.0,
                PercistInterface.OBJTERRAIN.IMAGE, 3, 1, 0, 0, Double.NaN, false, dims, glcm, texture));
        gate.setBoolean(null, true);
        try {
            return PercistFactory.getPercist(suv, det, sd, cnt, 3.0,
                    PercistInterface.OBJTERRAIN.IMAGE, 3, 1, 0, 0, Double.NaN, false, dims, glcm, texture);
        } finally {
            gate.setBoolean(null, false);
        }
    }

    @Test
    void percistFindsBothSpheresBehindTheLicenceGate() throws Exception {
        VOIObjVector objs = percist(suvVolume(), null, null);
        // Both spheres are found with 33 voxels each. The maximum is exactly 8 because every voxel
        // of that sphere holds 8, and object 1 is the SUV 6 sphere, with its centre of mass on
        // HOT2.
        assertEquals(2, objs.size());
        assertEquals(8.0, objs.getMaxSUVObject().getMax());
        assertEquals(33, objs.getMaxSUVObject().getCount());
        assertNear(HOT2, objs.get(1).getCenterOfMass(), 0);
        assertEquals(6.0, objs.get(1).getMean(), 1e-9);
    }

    @Test
    void objectVectorTablesMasksConsolidationAndTexture() throws Exception {
        double[][][] suv = suvVolume();
        VOIObjVector objs = percist(suv, null, null);

        javax.swing.table.AbstractTableModel table = objs.getTable("PERCIST", VOXEL, VOXEL, VOXEL);
        assertEquals(2, table.getRowCount());
        assertEquals("PEAK", table.getColumnName(3));
        // Row 0 is labelled #0001. Column 8 holds the volume in cc: 33 voxels × 0.064 cc, since 4
        // mm cubed is 64 mm³, gives 2.112.
        assertEquals("#0001", table.getValueAt(0, 1));
        assertEquals(33 * 0.064, (Double) table.getValueAt(0, 8), 1e-9);
        assertEquals(4, VOIObjVector.getEmptyTable().getRowCount());

        // The two disjoint spheres give 33 + 33 = 66 mask voxels. Clearing use-in-assembly on
        // object 1 drops that to 33, and the flag is set back for the steps below.
        boolean[][][] mask = objs.assembleMask(D, H, W);
        assertEquals(66, MatrixOps.countTrues(mask));
        assertTrue(mask[HOT1.getZ()][HOT1.getY()][HOT1.getX()] && mask[HOT2.getZ()][HOT2.getY()][HOT2.getX()]);
        objs.get(1).setUseInAssembly(false);
        assertEquals(33, MatrixOps.countTrues(objs.assembleMask(D, H, W)));
        objs.get(1).setUseInAssembly(true);

        // texture columns stay 0 until the objects are re-analysed with a GLCM
        TextureSettings texture = new TextureSettings();
        // The GLCM spans the volume's full SUV range with the default gray-level count.
        // reanalyzeVOIs must then give object 0 a positive entropy and an ASM strictly between 0
        // and 1.
        double[] minmax = MatrixOps.getMinMax(suv);
        short[][][] glcm = MatrixOps.getGLCMFixedDouble(suv, minmax[0], minmax[1], texture.getGrayLevels());
        assertEquals(0.0, objs.get(0).getEntropy());
        objs.reanalyzeVOIs(glcm, texture);
        assertTrue(objs.get(0).getEntropy() > 0.0);
        assertTrue(objs.get(0).getASM() > 0.0 && objs.get(0).getASM() < 1.0);

        VOIObjVector both = new VOIObjVector();
        both.addAll(objs);
        // Against an empty vector consolidate returns -1. Against a copy of both objects it
        // returns 0 and leaves one object of 66 voxels with max 8, with the mask unchanged.
        assertEquals(-1, objs.consolidate(new VOIObjVector(), D, H, W));
        assertEquals(0, objs.consolidate(both, D, H, W));
        assertEquals(1, objs.size());
        assertEquals(66, objs.get(0).getCount());
        assertEquals(8.0, objs.get(0).getMax());
        assertEquals(66, MatrixOps.countTrues(objs.assembleMask(D, H, W)));
    }

    @Test
    void mipProjectsTheSpheresInEveryFrame() {
        // Eight frames of D rows by W columns. The maximum of 8 shows in every frame, since
        // nothing in the volume is higher.
        double[][][] mip = MIP.createMIP(suvVolume(), 8);
        assertEquals(8, mip.length);
        assertEquals(D, mip[0].length);
        assertEquals(W, mip[0][0].length);
        // frame 0 looks along y
        assertEquals(8.0, mip[0][HOT1.getZ()][HOT1.getX()]);
        assertEquals(6.0, mip[0][HOT2.getZ()][HOT2.getX()]);
        // The liver's column at x 14, z 8 passes through voxels of 2.1, its highest value, and
        // misses the right region and the spheres.
        assertEquals(2.1, mip[0][LIVER.getZ()][LIVER.getX()]);
        for (double[][] frame : mip) {
            assertEquals(8.0, MatrixOps.getMax(frame));
        }
        // turning about the volume's centre (24, 20): a quarter turn puts the sphere (y = 20) at
        // column 24, a half turn mirrors x = 32 to 16
        assertEquals(24, centreOfHot(mip[2][HOT1.getZ()]), 1.0);
        assertEquals(16, centreOfHot(mip[4][HOT1.getZ()]), 1.0);
    }

    @Test
    void maskedMipKeepsAMaximumBelowZero() {
        // frame 0 looks along y: each column's largest value, -2, on one and on several threads
        boolean[][][] none = new boolean[1][3][3];
        // Every value is negative, so a result of 0 would match no input. Column 1 reads -3, -2,
        // -3 along y, and -2 is expected.
        float[][][] f = {{{-3, -3, -3}, {-2, -2, -2}, {-3, -3, -3}}};
        double[][][] d = {{{-3, -3, -3}, {-2, -2, -2}, {-3, -3, -3}}};
        // The shared MP setting is saved here and restored in finally.
        boolean mp = MIP.getMP();
        try {
            for (boolean on : new boolean[]{false, true}) {
                MIP.setMP(on);
                assertEquals(-2f, MIP.createMIP(f, none, 1)[0][0][1]);
                assertEquals(-2.0, MIP.createMIP(d, none, 1)[0][0][1]);
                assertEquals(-2.0, MIP.createMIP(d, none, true, 1)[0][0][1]);
            }
        } finally {
            MIP.setMP(mp);
        }
    }

    @Test
    void medianOfAnEvenCountAveragesTheTwoMiddleValues() {
        voxelSet vs = new voxelSet();
        // Sorted 1, 2, 3, 3 has middle values 2 and 3, whose mean is 2.5.
        for (double v : new double[]{1, 2, 3, 3}) {
            vs.addVoxel(v);
        }
        assertEquals(2.5, vs.getMedian());
    }

    /**
     * Takes the mean column of the pixels that are exactly 8 in one row. The sphere's middle row
     * must show 5 of them, x - 2 to x + 2, so their mean is its centre column.
     */
    static double centreOfHot(double[] row) {
        double sum = 0;
        int n = 0;
        for (int x = 0; x < row.length; x++) {
            if (row[x] == 8.0) {
                sum += x;
                n++;
            }
        }
        assertEquals(5, n);
        return sum / n;
    }

    @Test
    void triPlanarImageShowsTheThreeCutsAndTheSphereMarker() {
        // Opaque grey lookup: entry i has red, green and blue all equal to i.
        int[] grey = new int[256];
        for (int i = 0; i < 256; i++) {
            grey[i] = 0xFF000000 | (i << 16) | (i << 8) | i;
        }
        java.awt.image.BufferedImage img = Graphics.createTriPlanarImage(suvVolume(), HOT1, HOT1, 1.0, 3, 1,
                0.0, 8.0, java.awt.Color.GREEN, grey, java.awt.image.AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
        // coronal, sagittal, axial side by side
        assertEquals(W + H + W, img.getWidth());
        assertEquals(H, img.getHeight());
        int white = 0xFFFFFFFF;
        // coronalTop = (40 - 16) / 2 = 12 and zRow = 15 - 2 = 13. HOT1 therefore sits on row 25 of
        // the coronal and sagittal panels and on row 20 of the axial one. At SUV 8, the top of the
        // 0 to 8 window, it shows white.
        int coronalTop = (H - D) / 2, zRow = D - 1 - HOT1.getZ(); // coronal and sagittal are flipped, centred
        assertEquals(white, img.getRGB(HOT1.getX(), coronalTop + zRow));
        assertEquals(white, img.getRGB(W + HOT1.getY(), coronalTop + zRow));
        assertEquals(white, img.getRGB(W + H + HOT1.getX(), HOT1.getY()));
        // background 0.5 maps to grey level 15
        assertEquals(0xFF0F0F0F, img.getRGB(W + H + 24, 5));
        // the axial circle of radius 3 around the sphere
        assertEquals(java.awt.Color.GREEN.getRGB(), img.getRGB(W + H + HOT1.getX() + 3, HOT1.getY()));
    }
}
