package lorneVio;
import lorneVio.geom.coords3D;
import lorneVio.geom.extents2D;
import lorneVio.geom.extents3D;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static helpers for 3D volumes indexed [z][y][x] and 2D slices indexed [y][x]. Every method sizes
 * from the first row and first plane, so inputs are taken to be rectangular and non-empty.
 */
public class MatrixOps {

    private static final Logger LOGGER = Logger.getLogger(MatrixOps.class.getName());

    /**
     * Returns the inclusive bounding box of non-zero voxels. Each axis is scanned from both ends,
     * and the later scans search only inside the range already found. So z is found first, then y
     * within z0..z1, then x within both. Reordering the scans changes the result.
     */
    public static extents3D getExtents3D(double[][][] volume) {
        int x0 = 0, x1 = 0, y0 = 0, y1 = 0, z0 = 0, z1 = 0;

        boolean edge_detected = false;

        // The loop stops at length-1 rather than length. If no slice holds a non-zero voxel, z0
        // ends at the last slice instead of running past the array.
        for (z0 = 0; z0 < volume.length - 1; z0++) {
            for (int r = 0; r < volume[0].length; r++) {
                for (int c = 0; c < volume[0][0].length; c++) {
                    edge_detected = (volume[z0][r][c] != 0);
                    if (edge_detected) {
                        break;
                    }
                }
                if (edge_detected) {
                    break;
                }
            }
            if (edge_detected) {
                break;
            }
        }
        edge_detected = false;
        // The scan stops at z0, so z1 >= z0 always. For an all-zero volume z1 == z0 == length-1,
        // and the same degenerate box appears on every axis.
        for (z1 = volume.length - 1; z1 > z0; z1--) {
            for (int r = 0; r < volume[0].length; r++) {
                for (int c = 0; c < volume[0][0].length; c++) {
                    edge_detected = (volume[z1][r][c] != 0);
                    if (edge_detected) {
                        break;
                    }
                }
                if (edge_detected) {
                    break;
                }
            }
            if (edge_detected) {
                break;
            }
        }

        edge_detected = false;
        // y is searched only among slices z0..z1, which is why the z pass must run first.
        for (y0 = 0; y0 < volume[0].length - 1; y0++) {
            for (int p = z0; p <= z1; p++) {
                for (int c = 0; c < volume[0][0].length; c++) {
                    edge_detected = (volume[p][y0][c] != 0);
                    if (edge_detected) {
                        break;
                    }
                }
                if (edge_detected) {
                    break;
                }
            }
            if (edge_detected) {
                break;
            }
        }
        edge_detected = false;
        for (y1 = volume[0].length - 1; y1 > y0; y1--) {
            for (int p = z0; p <= z1; p++) {
                for (int c = 0; c < volume[0][0].length; c++) {
                    edge_detected = (volume[p][y1][c] != 0);
                    if (edge_detected) {
                        break;
                    }
                }
                if (edge_detected) {
                    break;
                }
            }
            if (edge_detected) {
                break;
            }
        }

        edge_detected = false;
        // x is searched within the z and y ranges already found. Example: one non-zero voxel at
        // (x=3, y=5, z=2) gives the box (3,5,2)-(3,5,2).
        for (x0 = 0; x0 < volume[0][0].length - 1; x0++) {
            for (int p = z0; p <= z1; p++) {
                for (int r = y0; r <= y1; r++) {
                    edge_detected = (volume[p][r][x0] != 0);
                    if (edge_detected) {
                        break;
                    }
                }
                if (edge_detected) {
                    break;
                }
            }
            if (edge_detected) {
                break;
            }
        }
        edge_detected = false;
        for (x1 = volume[0][0].length - 1; x1 > x0; x1--) {
            for (int p = z0; p <= z1; p++) {
                for (int r = y0; r <= y1; r++) {
                    edge_detected = (volume[p][r][x1] != 0);
                    if (edge_detected) {
                        break;
                    }
                }
                if (edge_detected) {
                    break;
                }
            }
            if (edge_detected) {
                break;
            }
        }

        return new extents3D(x0, y0, z0, x1, y1, z1);
    }

    /**
     * Same scan as the double version. Comparing a float with 0 treats -0.0f as empty and NaN as
     * occupied.
     */
    public static extents3D getExtents3D(float[][][] volume) {
        int x0 = 0, x1 = 0, y0 = 0, y1 = 0, z0 = 0, z1 = 0;

        boolean edge_detected = false;

        for (z0 = 0; z0 < volume.length - 1; z0++) {
            for (int r = 0; r < volume[0].length; r++) {
                for (int c = 0; c < volume[0][0].length; c++) {
                    edge_detected = (volume[z0][r][c] != 0);
                    if (edge_detected) {
                        break;
                    }
                }
                if (edge_detected) {
                    break;
                }
            }
            if (edge_detected) {
                break;
            }
        }
        edge_detected = false;
        for (z1 = volume.length - 1; z1 > z0; z1--) {
            for (int r = 0; r < volume[0].length; r++) {
                for (int c = 0; c < volume[0][0].length; c++) {
                    edge_detected = (volume[z1][r][c] != 0);
                    if (edge_detected) {
                        break;
                    }
                }
                if (edge_detected) {
                    break;
                }
            }
            if (edge_detected) {
                break;
            }
        }

        edge_detected = false;
        for (y0 = 0; y0 < volume[0].length - 1; y0++) {
            for (int p = z0; p <= z1; p++) {
                for (int c = 0; c < volume[0][0].length; c++) {
                    edge_detected = (volume[p][y0][c] != 0);
                    if (edge_detected) {
                        break;
                    }
                }
                if (edge_detected) {
                    break;
                }
            }
            if (edge_detected) {
                break;
            }
        }
        edge_detected = false;
        for (y1 = volume[0].length - 1; y1 > y0; y1--) {
            for (int p = z0; p <= z1; p++) {
                for (int c = 0; c < volume[0][0].length; c++) {
                    edge_detected = (volume[p][y1][c] != 0);
                    if (edge_detected) {
                        break;
                    }
                }
                if (edge_detected) {
                    break;
                }
            }
            if (edge_detected) {
                break;
            }
        }

        edge_detected = false;
        for (x0 = 0; x0 < volume[0][0].length - 1; x0++) {
            for (int p = z0; p <= z1; p++) {
                for (int r = y0; r <= y1; r++) {
                    edge_detected = (volume[p][r][x0] != 0);
                    if (edge_detected) {
                        break;
                    }
                }
                if (edge_detected) {
                    break;
                }
            }
            if (edge_detected) {
                break;
            }
        }
        edge_detected = false;
        for (x1 = volume[0][0].length - 1; x1 > x0; x1--) {
            for (int p = z0; p <= z1; p++) {
                for (int r = y0; r <= y1; r++) {
                    edge_detected = (volume[p][r][x1] != 0);
                    if (edge_detected) {
                        break;
                    }
                }
                if (edge_detected) {
                    break;
                }
            }
            if (edge_detected) {
                break;
            }
        }

        return new extents3D(x0, y0, z0, x1, y1, z1);
    }

    /**
     * Boolean form of the same scan, where true marks an occupied voxel.
     */
    public static extents3D getExtents3D(boolean[][][] volume) {
        int x0 = 0, x1 = 0, y0 = 0, y1 = 0, z0 = 0, z1 = 0;

        boolean edge_detected = false;

        for (z0 = 0; z0 < volume.length - 1; z0++) {
            for (int r = 0; r < volume[0].length; r++) {
                for (int c = 0; c < volume[0][0].length; c++) {
                    edge_detected = volume[z0][r][c];
                    if (edge_detected) {
                        break;
                    }
                }
                if (edge_detected) {
                    break;
                }
            }
            if (edge_detected) {
                break;
            }
        }
        edge_detected = false;
        for (z1 = volume.length - 1; z1 > z0; z1--) {
            for (int r = 0; r < volume[0].length; r++) {
                for (int c = 0; c < volume[0][0].length; c++) {
                    edge_detected = volume[z1][r][c];
                    if (edge_detected) {
                        break;
                    }
                }
                if (edge_detected) {
                    break;
                }
            }
            if (edge_detected) {
                break;
            }
        }

        edge_detected = false;
        for (y0 = 0; y0 < volume[0].length - 1; y0++) {
            for (int p = z0; p <= z1; p++) {
                for (int c = 0; c < volume[0][0].length; c++) {
                    edge_detected = volume[p][y0][c];
                    if (edge_detected) {
                        break;
                    }
                }
                if (edge_detected) {
                    break;
                }
            }
            if (edge_detected) {
                break;
            }
        }
        edge_detected = false;
        for (y1 = volume[0].length - 1; y1 > y0; y1--) {
            for (int p = z0; p <= z1; p++) {
                for (int c = 0; c < volume[0][0].length; c++) {
                    edge_detected = volume[p][y1][c];
                    if (edge_detected) {
                        break;
                    }
                }
                if (edge_detected) {
                    break;
                }
            }
            if (edge_detected) {
                break;
            }
        }

        edge_detected = false;
        for (x0 = 0; x0 < volume[0][0].length - 1; x0++) {
            for (int p = z0; p <= z1; p++) {
                for (int r = y0; r <= y1; r++) {
                    edge_detected = volume[p][r][x0];
                    if (edge_detected) {
                        break;
                    }
                }
                if (edge_detected) {
                    break;
                }
            }
            if (edge_detected) {
                break;
            }
        }
        edge_detected = false;
        for (x1 = volume[0][0].length - 1; x1 > x0; x1--) {
            for (int p = z0; p <= z1; p++) {
                for (int r = y0; r <= y1; r++) {
                    edge_detected = volume[p][r][x1];
                    if (edge_detected) {
                        break;
                    }
                }
                if (edge_detected) {
                    break;
                }
            }
            if (edge_detected) {
                break;
            }
        }

        return new extents3D(x0, y0, z0, x1, y1, z1);
    }

    /**
     * Unlike the 3D versions, this test is > 0, so negative pixels count as background. The scans
     * stop early and run in the same y-then-x order, with the same degenerate box for an empty
     * slice.
     */
    public static extents2D getExtents2D(double[][] slice) {
        int x0 = 0, x1 = 0, y0 = 0, y1 = 0;
        boolean edge_detected = false;

        for (y0 = 0; y0 < slice.length - 1; y0++) {
            for (int c = 0; c < slice[0].length; c++) {
                edge_detected = (slice[y0][c] > 0);
                if (edge_detected) {
                    break;
                }
            }
            if (edge_detected) {
                break;
            }
        }
        edge_detected = false;
        for (y1 = slice.length - 1; y1 > y0; y1--) {
            for (int c = 0; c < slice[0].length; c++) {
                edge_detected = (slice[y1][c] > 0);
                if (edge_detected) {
                    break;
                }
            }
            if (edge_detected) {
                break;
            }
        }

        edge_detected = false;
        // x is searched only within rows y0..y1.
        for (x0 = 0; x0 < slice[0].length - 1; x0++) {
            for (int r = y0; r <= y1; r++) {
                edge_detected = (slice[r][x0] > 0);
                if (edge_detected) {
                    break;
                }
            }
            if (edge_detected) {
                break;
            }
        }
        edge_detected = false;
        for (x1 = slice[0].length - 1; x1 > x0; x1--) {
            for (int r = y0; r <= y1; r++) {
                edge_detected = (slice[r][x1] > 0);
                if (edge_detected) {
                    break;
                }
            }
            if (edge_detected) {
                break;
            }
        }

        return new extents2D(x0, y0, x1, y1);
    }

    /**
     * Float form of the same > 0 scan.
     */
    public static extents2D getExtents2D(float[][] slice) {
        int x0 = 0, x1 = 0, y0 = 0, y1 = 0;
        boolean edge_detected = false;

        for (y0 = 0; y0 < slice.length - 1; y0++) {
            for (int c = 0; c < slice[0].length; c++) {
                edge_detected = (slice[y0][c] > 0);
                if (edge_detected) {
                    break;
                }
            }
            if (edge_detected) {
                break;
            }
        }
        edge_detected = false;
        for (y1 = slice.length - 1; y1 > y0; y1--) {
            for (int c = 0; c < slice[0].length; c++) {
                edge_detected = (slice[y1][c] > 0);
                if (edge_detected) {
                    break;
                }
            }
            if (edge_detected) {
                break;
            }
        }

        edge_detected = false;
        for (x0 = 0; x0 < slice[0].length - 1; x0++) {
            for (int r = y0; r <= y1; r++) {
                edge_detected = (slice[r][x0] > 0);
                if (edge_detected) {
                    break;
                }
            }
            if (edge_detected) {
                break;
            }
        }
        edge_detected = false;
        for (x1 = slice[0].length - 1; x1 > x0; x1--) {
            for (int r = y0; r <= y1; r++) {
                edge_detected = (slice[r][x1] > 0);
                if (edge_detected) {
                    break;
                }
            }
            if (edge_detected) {
                break;
            }
        }

        return new extents2D(x0, y0, x1, y1);
    }

    /**
     * Returns the stored plane itself, not a copy. Writing to the result changes the volume.
     */
    public static double[][] getAxialPlane(double[][][] volume, final int slicenum) {
        return volume[slicenum];
    }

    public static boolean[][] getAxialPlane(boolean[][][] volume, final int slicenum) {
        return volume[slicenum];
    }

    /**
     * Result is indexed [z][y] at a fixed x = slicenum. Its height is the depth and its width is
     * the row count. slicenum must be below volume[0][0].length.
     */
    public static double[][] getSagitalPlane(double[][][] volume, final int slicenum) {
        int w = volume[0].length;
        int h = volume.length;
        double[][] slice = new double[h][w];
        for (int Y = 0; Y < slice.length; Y++) {
            for (int X = 0; X < slice[0].length; X++) {
                slice[Y][X] = volume[Y][X][slicenum];
            }
        }
        return slice;
    }

    /**
     * Boolean form. The layout and the slicenum range are the same as for the double form.
     */
    public static boolean[][] getSagitalPlane(boolean[][][] volume, final int slicenum) {
        int w = volume[0].length;
        int h = volume.length;
        boolean[][] slice = new boolean[h][w];
        for (int Y = 0; Y < slice.length; Y++) {
            for (int X = 0; X < slice[0].length; X++) {
                slice[Y][X] = volume[Y][X][slicenum];
            }
        }
        return slice;
    }

    /**
     * Result is indexed [z][x] at a fixed y = slicenum. Each row is copied, so the result does not
     * share storage with the volume.
     */
    public static double[][] getCoronalPlane(double[][][] volume, final int slicenum) {
        int w = volume[0][0].length;
        int h = volume.length;
        double[][] slice = new double[h][w];
        for (int Y = 0; Y < slice.length; Y++) {
            System.arraycopy(volume[Y][slicenum], 0, slice[Y], 0, slice[0].length);
        }
        return slice;
    }

    /**
     * Boolean form. Rows are copied the same way.
     */
    public static boolean[][] getCoronalPlane(boolean[][][] volume, final int slicenum) {
        int w = volume[0][0].length;
        int h = volume.length;
        boolean[][] slice = new boolean[h][w];
        for (int Y = 0; Y < slice.length; Y++) {
            System.arraycopy(volume[Y][slicenum], 0, slice[Y], 0, slice[0].length);
        }
        return slice;
    }

    /**
     * The origin is added to each output index, so the extents must lie inside src or indexing
     * throws. The output size comes from extents.getDepth/getHeight/getWidth.
     */
    public static double[][][] crop(double[][][] src, extents3D extents) {
        coords3D origin = extents.getUpperLeft();

        double[][][] result = createDoubles(extents.getDepth(), extents.getHeight(), extents.getWidth(), 0.0);
        for (int z = 0; z < result.length; z++) {
            for (int y = 0; y < result[0].length; y++) {
                for (int x = 0; x < result[0][0].length; x++) {
                    result[z][y][x] = src[z + origin.getZ()][y + origin.getY()][x + origin.getX()];
                }
            }
        }
        return result;
    }

    public static boolean[][][] crop(boolean[][][] src, extents3D extents) {
        coords3D origin = extents.getUpperLeft();

        boolean[][][] result = createBooleans(extents.getDepth(), extents.getHeight(), extents.getWidth());
        for (int z = 0; z < result.length; z++) {
            for (int y = 0; y < result[0].length; y++) {
                for (int x = 0; x < result[0][0].length; x++) {
                    result[z][y][x] = src[z + origin.getZ()][y + origin.getY()][x + origin.getX()];
                }
            }
        }
        return result;
    }

    /**
     * Crops to the box of non-zero voxels found by getExtents3D(double[][][]).
     */
    public static double[][][] crop(double[][][] src) {
        extents3D extents = getExtents3D(src);
        coords3D origin = extents.getUpperLeft();

        double[][][] result = createDoubles(extents.getDepth(), extents.getHeight(), extents.getWidth(), 0.0);
        for (int z = 0; z < result.length; z++) {
            for (int y = 0; y < result[0].length; y++) {
                for (int x = 0; x < result[0][0].length; x++) {
                    result[z][y][x] = src[z + origin.getZ()][y + origin.getY()][x + origin.getX()];
                }
            }
        }
        return result;
    }

    //misc
    public static int countTrues(boolean[] vector) {
        int count = 0;
        for (boolean b : vector) {
            if (b) count++;
        }
        return count;
    }

    public static int countTrues(boolean[][] plane) {
        int count = 0;
        for (boolean[] v : plane) {
            count += countTrues(v);
        }
        return count;
    }

    public static int countTrues(boolean[][][] volume) {
        int count = 0;
        for (boolean[][] p : volume) {
            count += countTrues(p);
        }
        return count;
    }

    /**
     * Any value other than 0.0 sets the mask, including negatives and NaN. -0.0 compares equal to
     * 0.0 and stays false.
     */
    public static boolean[][][] mask(double[][][] src) {
        boolean[][][] mask = new boolean[src.length][src[0].length][src[0][0].length];
        for (int z = 0; z < src.length; z++) {
            for (int y = 0; y < src[0].length; y++) {
                for (int x = 0; x < src[0][0].length; x++) {
                    mask[z][y][x] = (src[z][y][x] != 0.0);
                }
            }
        }
        return mask;
    }

    /**
     * The threshold is inclusive. NaN never passes because every comparison with it is false.
     */
    public static boolean[][][] mask(double[][][] src, double threshold) {
        boolean[][][] mask = new boolean[src.length][src[0].length][src[0][0].length];
        for (int z = 0; z < src.length; z++) {
            for (int y = 0; y < src[0].length; y++) {
                for (int x = 0; x < src[0][0].length; x++) {
                    mask[z][y][x] = (src[z][y][x] >= threshold);
                }
            }
        }
        return mask;
    }

    public static boolean[][][] mask(float[][][] src, float threshold) {
        boolean[][][] mask = new boolean[src.length][src[0].length][src[0][0].length];
        for (int z = 0; z < src.length; z++) {
            for (int y = 0; y < src[0].length; y++) {
                for (int x = 0; x < src[0][0].length; x++) {
                    mask[z][y][x] = (src[z][y][x] >= threshold);
                }
            }
        }
        return mask;
    }

    public static boolean[][][] mask(int[][][] src, int threshold) {
        boolean[][][] mask = new boolean[src.length][src[0].length][src[0][0].length];
        for (int z = 0; z < src.length; z++) {
            for (int y = 0; y < src[0].length; y++) {
                for (int x = 0; x < src[0][0].length; x++) {
                    mask[z][y][x] = (src[z][y][x] >= threshold);
                }
            }
        }
        return mask;
    }

    public static boolean[][][] mask(short[][][] src, short threshold) {
        boolean[][][] mask = new boolean[src.length][src[0].length][src[0][0].length];
        for (int z = 0; z < src.length; z++) {
            for (int y = 0; y < src[0].length; y++) {
                for (int x = 0; x < src[0][0].length; x++) {
                    mask[z][y][x] = (src[z][y][x] >= threshold);
                }
            }
        }
        return mask;
    }

    /**
     * The comparison is on signed bytes, so stored values 128..255 read as negative and fall below
     * a positive threshold.
     */
    public static boolean[][][] mask(byte[][][] src, byte threshold) {
        boolean[][][] mask = new boolean[src.length][src[0].length][src[0][0].length];
        for (int z = 0; z < src.length; z++) {
            for (int y = 0; y < src[0].length; y++) {
                for (int x = 0; x < src[0][0].length; x++) {
                    mask[z][y][x] = (src[z][y][x] >= threshold);
                }
            }
        }
        return mask;
    }

    /**
     * Output is one voxel larger on every side than src, including z. So contours[z+1][y+1][x+1]
     * corresponds to src[z][y][x]. It marks zero voxels that have a non-zero 8-neighbour in the
     * same plane, so the contour lies just outside the object.
     */
    public static boolean[][][] getContours(double[][][] src) {
        boolean[][][] contours = new boolean[src.length + 2][src[0].length + 2][src[0][0].length + 2];
        final int[] steps = {-1, 0, 1};
        // The zero border keeps an object touching the array edge from being cut open. Its outer
        // rim is still found as background next to foreground.
        double[][][] buffer = new double[src.length + 2][src[0].length + 2][src[0][0].length + 2];
        for (int z = 0; z < src.length; z++) {
            for (int y = 0; y < src[0].length; y++) {
                System.arraycopy(src[z][y], 0, buffer[z + 1][y + 1], 1, src[0][0].length);
            }
        }

        class EdgeEroderClass {
            /**
             * Only x and y are bounded because neighbours are looked up within one plane. Slices
             * never affect one another.
             */
            public boolean isValid(int x, int y) {
                return (x >= 0) && (x < contours[0][0].length) && (y >= 0) && (y < contours[0].length);
            }

            public boolean isEdge(int x, int y, double[][] plane) {
                // The centre offset (0,0) is tested too, but the centre is zero here, so it never
                // triggers.
                if (plane[y][x] == 0) {
                    for (int dx : steps) {
                        for (int dy : steps) {
                            if (isValid(x + dx, y + dy)) {
                                if (plane[y + dy][x + dx] != 0) {
                                    return true;
                                }
                            }
                        }
                    }
                }
                return false;
            }

            public void erodeEdge() {
                // The padding planes at z=0 and the last z are all zero, so they come out all
                // false.
                for (int z = 0; z < buffer.length; z++) {
                    double[][] plane = buffer[z];
                    for (int y = 0; y < plane.length; y++) {
                        for (int x = 0; x < plane[0].length; x++) {
                            contours[z][y][x] = isEdge(x, y, plane);
                        }
                    }
                }
            }
        }
        EdgeEroderClass edc = new EdgeEroderClass();
        edc.erodeEdge();

        return contours;
    }

    /**
     * Output has the same depth and is 2 larger in y and x, so contours[z][y][x] corresponds to
     * mask[z][y-1][x-1]. Example: a 3x3 plane gives a 5x5 contour plane.
     */
    public static boolean[][][] contour(boolean[][][] mask) {
        // Padding of 2 lets output cell (y,x) read mask2 at y+1±1 and x+1±1 without any bounds
        // tests.
        boolean[][][] mask2 = new boolean[mask.length][mask[0].length + 4][mask[0][0].length + 4];
        for (int z = 0; z < mask.length; z++) {
            for (int y = 0; y < mask[0].length; y++) {
                System.arraycopy(mask[z][y], 0, mask2[z][y + 2], 2, mask[0][0].length);
            }
        }

        boolean[][][] contours = new boolean[mask.length][mask[0].length + 2][mask[0][0].length + 2];
        final int[] steps = {-1, 0, 1};

        for (int z = 0; z < mask.length; z++) {
            for (int y = 0; y < mask[0].length + 2; y++) {
                for (int x = 0; x < mask[0][0].length + 2; x++) {
                    // Only background cells can become contour. The self term in the 3x3 loop is
                    // false here, so OR-ing it adds nothing.
                    if (!mask2[z][y + 1][x + 1]) {
                        for (int py : steps) {
                            for (int px : steps) {
                                contours[z][y][x] |= mask2[z][y + 1 + py][x + 1 + px];
                            }
                        }
                    }
                }
            }
        }
        return contours;
    }

    /**
     * Output has the same size as src. A zero voxel is marked only when one of its four diagonal
     * neighbours in the same plane is non-zero. A voxel with only side neighbours is not marked.
     */
    public static boolean[][][] contour(double[][][] src) {
        // The one-cell zero border lets the diagonal reads at ±1 stay in bounds for edge voxels.
        double[][][] src2 = new double[src.length][src[0].length + 2][src[0][0].length + 2];
        for (int z = 0; z < src.length; z++) {
            for (int y = 0; y < src[0].length; y++) {
                System.arraycopy(src[z][y], 0, src2[z][y + 1], 1, src[0][0].length);
            }
        }

        final boolean[][][] contours = new boolean[src.length][src[0].length][src[0][0].length];
        final int[] steps = {-1, 0, 1};

        class EdgeEroderClass {

            // only the diagonal neighbours are checked
            public boolean isEdge(int x, int y, double[][] plane) {
                for (int py : steps) {
                    for (int px : steps) {
                        if (!((py == 0) || (px == 0))) {
                            if (plane[y + py][x + px] != 0) {
                                return true;
                            }
                        }
                    }
                }
                return false;
            }

            public void erodeEdge() {
                for (int z = 0; z < src.length; z++) {
                    double[][] plane = src2[z];
                    for (int y = 0; y < src[0].length; y++) {
                        for (int x = 0; x < src[0][0].length; x++) {
                            // x+1 and y+1 move into the padded coordinates of src2.
                            contours[z][y][x] = ((plane[y + 1][x + 1] == 0) && (isEdge(x + 1, y + 1, plane)));
                        }
                    }
                }
            }
        }
        EdgeEroderClass edc = new EdgeEroderClass();
        edc.erodeEdge();

        return contours;
    }

    /**
     * Selects the path filter() takes on every call. It is static and shared by all callers.
     */
    private static boolean mp = true;

    /**
     * Weighted local mean. theFilter gives only the neighbourhood size, while densities supplies
     * the integer weights.
     */
    public static double[][][] filter(double[][][] src, double[][][] theFilter, int[][][] densities) {
        if (mp) {
            return filter_MP(src, theFilter, densities);
        } else {
            return filter_SP(src, theFilter, densities);
        }
    }

    /**
     * Each output voxel is sum(w*v)/sum(w) over neighbours inside the volume whose weight is > 0.
     * Out-of-range neighbours are dropped and the weight total shrinks with them, so edges are
     * averaged rather than zero-padded. Example: weights 1,2,1 over values 4,8,_ (the last lies
     * off the edge) give (4+16)/3 = 6.67.
     */
    private static double[][][] filter_SP(double[][][] src, double[][][] theFilter, int[][][] densities) {
        final long timer = System.nanoTime();
        double[][][] result = new double[src.length][src[0].length][src[0][0].length];

        // Half-widths use integer division, so the window runs -offs..offs, which is 2*offs+1
        // cells per axis. densities must be at least that large on each axis. With a filter of
        // length 4 that means 5 cells.
        final int zOffs = theFilter.length / 2;
        final int yOffs = theFilter[0].length / 2;
        final int xOffs = theFilter[0][0].length / 2;

        for (int z = 0; z < src.length; z++) {
            for (int y = 0; y < src[0].length; y++) {
                for (int x = 0; x < src[0][0].length; x++) {
                    double cumPixel = 0;
                    int cumDensity = 0;
                    int zp;
                    int yp;
                    int xp;
                    for (int fZ = -zOffs; fZ <= zOffs; fZ++) {
                        zp = z + fZ;
                        if ((zp >= 0) && (zp < src.length)) {
                            for (int fY = -yOffs; fY <= yOffs; fY++) {
                                yp = y + fY;
                                if ((yp >= 0) && (yp < src[0].length)) {
                                    for (int fX = -xOffs; fX <= xOffs; fX++) {
                                        xp = x + fX;
                                        if ((xp >= 0) && (xp < src[0][0].length)) {
                                            // Zero and negative weights are skipped, so they
                                            // neither contribute nor count toward the divisor.
                                            if (densities[fZ + zOffs][fY + yOffs][fX + xOffs] > 0) {
                                                cumPixel = cumPixel + (src[zp][yp][xp] * densities[fZ + zOffs][fY + yOffs][fX + xOffs]);
                                                cumDensity = cumDensity + densities[fZ + zOffs][fY + yOffs][fX + xOffs];
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // If no positive weight lands inside the volume, the voxel keeps the array
                    // default of 0.0. This also avoids dividing by zero.
                    if (cumDensity > 0) {
                        result[z][y][x] = (cumPixel / cumDensity);
                    }
                }
            }
        }
        LOGGER.log(Level.INFO, String.format("Runtime: %.5f seconds.", Double.valueOf((System.nanoTime() - timer) / 1E09)));

        return result;
    }



}
