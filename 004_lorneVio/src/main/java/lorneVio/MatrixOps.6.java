package lorneVio;

import lorneVio.geom.coords2D;
import lorneVio.geom.coords3D;
import lorneVio.quant.SetOfDoubles;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.geometry.Point3D;

/**
 * Static helpers for 3D and 2D voxel arrays. Arrays are indexed [z][y][x] and assumed rectangular.
 */
public class MatrixOps {

    private static final Logger LOGGER = Logger.getLogger(MatrixOps.class.getName());
    /**
     * Chooses the threaded filter path. It is shared by all callers.
     */
    private static boolean mp = true;

    /**
     * Median filter over a cubic window, with edges handled by mirroring. The result is a new
     * array and src is not modified. The dimensions are taken from src[0] and src[0][0], so src
     * must be a non-empty rectangular volume.
     */
    public static double[][][] filterMedian(double[][][] src, int kernel_size) {
        double[][][] result = new double[src.length][src[0].length][src[0][0].length];
        // An even size is raised to the next odd one so the window has a centre voxel. For
        // example, 4 becomes 5 and gives half_kernel 2.
        if (kernel_size % 2 == 0) {
            kernel_size++;
        }
        // The window spans from -half_kernel to +half_kernel. Size 5 gives half_kernel 2, or 5x5x5
        // = 125 samples per voxel.
        int half_kernel = kernel_size / 2;
        for (int z = 0; z < src.length; z++) {
            for (int y = 0; y < src[0].length; y++) {
                for (int x = 0; x < src[0][0].length; x++) {
                    // A fresh set is built for every output voxel, so no sample carries over
                    // between neighbouring positions.
                    voxelSet voxels = new voxelSet();
                    for (int zk = -half_kernel; zk <= half_kernel; zk++) {
                        for (int yk = -half_kernel; yk <= half_kernel; yk++) {
                            for (int xk = -half_kernel; xk <= half_kernel; xk++) {
                                int zIdx = z + zk;
                                if (zIdx < 0) {
                                    // Below zero the index mirrors without repeating the edge
                                    // voxel, so -1 reads index 1 and -2 reads index 2. Each axis
                                    // must therefore be longer than half_kernel.
                                    zIdx = -zIdx;
                                } else if (zIdx >= src.length) {
                                    // Past the upper edge the index reflects back, so with
                                    // half_kernel 1 at z = length-1 and zk = 1 the read comes from
                                    // length-2. This matches the lower edge, where z = 0 with zk =
                                    // -1 reads index 1.
                                    zIdx = src.length - (zk + 1);
                                }
                                int yIdx = y + yk;
                                if (yIdx < 0) {
                                    yIdx = -yIdx;
                                } else if (yIdx >= src[0].length) {
                                    yIdx = src[0].length - (yk + 1);
                                }
                                int xIdx = x + xk;
                                if (xIdx < 0) {
                                    xIdx = -xIdx;
                                } else if (xIdx >= src[0][0].length) {
                                    xIdx = src[0][0].length - (xk + 1);
                                }
                                voxels.addVoxel(src[zIdx][yIdx][xIdx]);
                            }
                        }
                    }
                    result[z][y][x] = voxels.getMedian();
                }
            }
        }
        return result;
    }

    public static float[][][] filterMedian(float[][][] src, int kernel_size) {
        float[][][] result = new float[src.length][src[0].length][src[0][0].length];
        if (kernel_size % 2 == 0) {
            kernel_size++;
        }
        int half_kernel = kernel_size / 2;
        for (int z = 0; z < src.length; z++) {
            for (int y = 0; y < src[0].length; y++) {
                for (int x = 0; x < src[0][0].length; x++) {
                    voxelSet voxels = new voxelSet();
                    for (int zk = -half_kernel; zk <= half_kernel; zk++) {
                        for (int yk = -half_kernel; yk <= half_kernel; yk++) {
                            for (int xk = -half_kernel; xk <= half_kernel; xk++) {
                                int zIdx = z + zk;
                                if (zIdx < 0) {
                                    zIdx = -zIdx;
                                } else if (zIdx >= src.length) {
                                    zIdx = src.length - (zk + 1);
                                }
                                int yIdx = y + yk;
                                if (yIdx < 0) {
                                    yIdx = -yIdx;
                                } else if (yIdx >= src[0].length) {
                                    yIdx = src[0].length - (yk + 1);
                                }
                                int xIdx = x + xk;
                                if (xIdx < 0) {
                                    xIdx = -xIdx;
                                } else if (xIdx >= src[0][0].length) {
                                    xIdx = src[0][0].length - (xk + 1);
                                }
                                voxels.addVoxel(src[zIdx][yIdx][xIdx]);
                            }
                        }
                    }
                    result[z][y][x] = (float) voxels.getMedian();
                }
            }
        }
        return result;
    }

    /**
     * Same window and edge handling as filterMedian, but each voxel takes the modal value of its
     * window.
     */
    public static float[][][] filterModal(float[][][] src, int kernel_size) {
        float[][][] result = new float[src.length][src[0].length][src[0][0].length];
        if (kernel_size % 2 == 0) {
            kernel_size++;
        }
        int half_kernel = kernel_size / 2;
        for (int z = 0; z < src.length; z++) {
            for (int y = 0; y < src[0].length; y++) {
                for (int x = 0; x < src[0][0].length; x++) {
                    voxelSet voxels = new voxelSet();
                    for (int zk = -half_kernel; zk <= half_kernel; zk++) {
                        for (int yk = -half_kernel; yk <= half_kernel; yk++) {
                            for (int xk = -half_kernel; xk <= half_kernel; xk++) {
                                int zIdx = z + zk;
                                if (zIdx < 0) {
                                    zIdx = -zIdx;
                                } else if (zIdx >= src.length) {
                                    zIdx = src.length - (zk + 1);
                                }
                                int yIdx = y + yk;
                                if (yIdx < 0) {
                                    yIdx = -yIdx;
                                } else if (yIdx >= src[0].length) {
                                    yIdx = src[0].length - (yk + 1);
                                }
                                int xIdx = x + xk;
                                if (xIdx < 0) {
                                    xIdx = -xIdx;
                                } else if (xIdx >= src[0][0].length) {
                                    xIdx = src[0][0].length - (xk + 1);
                                }
                                voxels.addVoxel(src[zIdx][yIdx][xIdx]);
                            }
                        }
                    }
                    result[z][y][x] = (float) voxels.getModal();
                }
            }
        }
        return result;
    }

    /**
     * Integer version of filterMedian. The median is cast back to int, which truncates any
     * fractional part.
     */
    public static int[][][] filterMedian(int[][][] src, int kernel_size) {
        int[][][] result = new int[src.length][src[0].length][src[0][0].length];
        if (kernel_size % 2 == 0) {
            kernel_size++;
        }
        int half_kernel = kernel_size / 2;
        for (int z = 0; z < src.length; z++) {
            for (int y = 0; y < src[0].length; y++) {
                for (int x = 0; x < src[0][0].length; x++) {
                    voxelSet voxels = new voxelSet();
                    for (int zk = -half_kernel; zk <= half_kernel; zk++) {
                        for (int yk = -half_kernel; yk <= half_kernel; yk++) {
                            for (int xk = -half_kernel; xk <= half_kernel; xk++) {
                                int zIdx = z + zk;
                                if (zIdx < 0) {
                                    zIdx = -zIdx;
                                } else if (zIdx >= src.length) {
                                    zIdx = src.length - (zk + 1);
                                }
                                int yIdx = y + yk;
                                if (yIdx < 0) {
                                    yIdx = -yIdx;
                                } else if (yIdx >= src[0].length) {
                                    yIdx = src[0].length - (yk + 1);
                                }
                                int xIdx = x + xk;
                                if (xIdx < 0) {
                                    xIdx = -xIdx;
                                } else if (xIdx >= src[0][0].length) {
                                    xIdx = src[0][0].length - (xk + 1);
                                }
                                voxels.addVoxel(src[zIdx][yIdx][xIdx]);
                            }
                        }
                    }
                    result[z][y][x] = (int) voxels.getMedian();
                }
            }
        }
        return result;
    }

    /**
     * This routine takes image data and applies spatial quantization to the set
     * of values of each pixel and its connected neighbors.
     *
     * @param src - a 3D array containing the source volume
     * @param sd - a 3D array that will be filled with the SD of the neighbor
     * values
     * @param cnt - a 3D array that will be filled with the number of neighbors
     * used for each pixel
     * @param threshold - all quantization on a pixel is bypassed if its value
     * is lower than this.
     * @param neighbors - specifies minimum number of neighbors that is required
     * to qualify a pixel
     * @param connectivity - specifies the definition of connectivity: 1 = Face
     * connectivity; 2 = Edge connectivity; 3 = Vertex connectivity
     * @param floatNeighbors - if true, all qualifying neighbors are used to
     * calculate the mean; otherwise only the top neighbors + 1 values
     * @return a 3D array where only values are recorded for those pixels that
     * have sufficient number of connected neighbors
     */
    public static double[][][] filterCluster(double[][][] src, double[][][] sd, int[][][] cnt,
            double threshold, int neighbors, int connectivity, boolean floatNeighbors) {
        // sd and cnt must have the same shape as src, because they are indexed with the same z, y
        // and x.
        double[][][] result = new double[src.length][src[0].length][src[0][0].length];
        for (int z = 0; z < src.length; z++) {
            for (int y = 0; y < src[0].length; y++) {
                for (int x = 0; x < src[0][0].length; x++) {
                    // Voxels below threshold are never examined and get 0 in result, sd and cnt.
                    if (src[z][y][x] >= threshold) {
                        SetOfDoubles sod = new SetOfDoubles();
                        for (int fZ = -1; fZ <= 1; fZ++) {
                            int zp = z + fZ;
                            if (zp < 0 || zp >= src.length) {
                                continue;
                            }
                            for (int fY = -1; fY <= 1; fY++) {
                                int yp = y + fY;
                                if (yp < 0 || yp >= src[0].length) {
                                    continue;
                                }
                                for (int fX = -1; fX <= 1; fX++) {
                                    int xp = x + fX;
                                    if (xp < 0 || xp >= src[0][0].length) {
                                        continue;
                                    }
                                    if (src[zp][yp][xp] >= threshold) {
                                        // The Manhattan offset of the neighbour: 1 for a shared
                                        // face, 2 for an edge, 3 for a corner. The centre voxel
                                        // has offset 0 and is always included.
                                        int distance = Math.abs(fZ) + Math.abs(fY) + Math.abs(fX);
                                        // With connectivity 1 up to 7 voxels enter the set (centre
                                        // plus 6 faces), with 2 up to 19, and with 3 or more up to
                                        // 27.
                                        if (distance <= connectivity) {
                                            sod.addEntry(src[zp][yp][xp]);
                                        }
                                    }
                                }
                            }
                        }
                        // Neighbours are already screened against threshold, so this count equals
                        // the number of entries added, including the centre.
                        int qualifyingNeighbors = sod.getNumOver(threshold);
                        // The +1 accounts for the centre voxel. For example, neighbors = 4
                        // requires 5 qualifying values.
                        if (qualifyingNeighbors >= (neighbors + 1)) {
                            // With floatNeighbors every qualifying value is averaged; otherwise
                            // only the neighbors+1 largest are. The same count is used for sd and
                            // cnt so the three outputs agree.
                            result[z][y][x]
                                    = sod.getMeanOfTop(floatNeighbors
                                            ? qualifyingNeighbors : neighbors + 1);
                            sd[z][y][x]
                                    = sod.getSdOfTop(floatNeighbors
                                            ? qualifyingNeighbors : neighbors + 1);
                            cnt[z][y][x]
                                    = floatNeighbors
                                            ? qualifyingNeighbors : neighbors + 1;
                        } else {
                            // sd and cnt are caller-owned arrays and are written for every voxel,
                            // so stale values from earlier use are always overwritten.
                            result[z][y][x] = 0.0;
                            sd[z][y][x] = 0.0;
                            cnt[z][y][x] = 0;
                        }
                    } else {
                        result[z][y][x] = 0.0;
                        sd[z][y][x] = 0.0;
                        cnt[z][y][x] = 0;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Convolve a 3D filter with a 3D image volume
     *
     * @param src - the 3D image volume
     * @param theFilter - a 3D array containing the filter
     * @return a 3D array containing the filtered image volume
     */
    public static double[][][] filter(double[][][] src, double[][][] theFilter) {
        // The static flag mp selects the threaded or the single-thread path. Both produce the same
        // sums.
        return mp ? filter_MP(src, theFilter) : filter_SP(src, theFilter);
    }

    private static double[][][] filter_MP(double[][][] src, double[][][] theFilter) {
        long timer = System.nanoTime();
        double[][][] result = new double[src.length][src[0].length][src[0][0].length];
        // Offsets assume odd filter sizes centred on the voxel. An even size such as 4 gives
        // offset 2 and reads index 4, beyond the filter.
        int zOffs = theFilter.length / 2;
        int yOffs = theFilter[0].length / 2;
        int xOffs = theFilter[0][0].length / 2;
        // One task per z plane. Each task writes only its own result[z] plane, so the tasks share
        // no output cells.
        ExecutorService exec = Executors.newCachedThreadPool();
        for (int zIdx = 0; zIdx < src.length; zIdx++) {
            // A final copy of the loop index is needed for the anonymous Runnable to capture it.
            final int z = zIdx;

            exec.execute(new Runnable() {

                @Override
                public void run() {
                    for (int y = 0; y < src[0].length; y++) {
                        for (int x = 0; x < src[0][0].length; x++) {
                            double cumPixel = 0.0;
                            for (int fZ = -zOffs; fZ <= zOffs; fZ++) {
                                int zp = z + fZ;
                                // Filter taps that fall outside the volume are skipped. Edges
                                // therefore sum fewer terms, which amounts to zero padding.
                                if (zp < 0 || zp >= src.length) {
                                    continue;
                                }
                                for (int fY = -yOffs; fY <= yOffs; fY++) {
                                    int yp = y + fY;
                                    if (yp < 0 || yp >= src[0].length) {
                                        continue;
                                    }
                                    for (int fX = -xOffs; fX <= xOffs; fX++) {
                                        int xp = x + fX;
                                        if (xp < 0 || xp >= src[0][0].length) {
                                            continue;
                                        }
                                        // The filter is applied without flipping, so this is a
                                        // correlation. It equals convolution for symmetric
                                        // filters.
                                        cumPixel += src[zp][yp][xp]
                                                * theFilter[fZ + zOffs][fY + yOffs][fX + xOffs];
                                    }
                                }
                            }
                            result[z][y][x] = cumPixel;
                        }
                    }
                }
            });
        }
        // shutdown accepts no new tasks. The loop below spins until all plane tasks have finished,
        // so result is complete on return.
        exec.shutdown();
        while (!exec.isTerminated()) {
            // wait to finish
        }
        // Elapsed nanoseconds are divided by 1e9. For example, 2,500,000,000 ns is logged as
        // 2.50000 seconds.
        LOGGER.log(Level.INFO, String.format("Runtime: %.5f seconds.", 
                (System.nanoTime() - timer) / (1000000000.0)));
        return result;
    }

    private static double[][][] filter_SP(double[][][] src, double[][][] theFilter) {
        double[][][] result = new double[src.length][src[0].length][src[0][0].length];
        int zOffs = theFilter.length / 2;
        int yOffs = theFilter[0].length / 2;
        int xOffs = theFilter[0][0].length / 2;

        for (int z = 0; z < src.length; z++) {
            for (int y = 0; y < src[0].length; y++) {
                for (int x = 0; x < src[0][0].length; x++) {
                    double cumPixel = 0.0;
                    for (int fZ = -zOffs; fZ <= zOffs; fZ++) {
                        int zp = z + fZ;
                        if (zp < 0 || zp >= src.length) {
                            continue;
                        }
                        for (int fY = -yOffs; fY <= yOffs; fY++) {
                            int yp = y + fY;
                            if (yp < 0 || yp >= src[0].length) {
                                continue;
                            }
                            for (int fX = -xOffs; fX <= xOffs; fX++) {
                                int xp = x + fX;
                                if (xp < 0 || xp >= src[0][0].length) {
                                    continue;
                                }
                                cumPixel += src[zp][yp][xp]
                                        * theFilter[fZ + zOffs][fY + yOffs][fX + xOffs];
                            }
                        }
                    }
                    result[z][y][x] = cumPixel;
                }
            }
        }
        return result;
    }

    public static double[][][] filter(double[][][] src, int[][][] theFilter) {
        return mp ? filter_MP(src, theFilter) : filter_SP(src, theFilter);
    }

    private static double[][][] filter_MP(double[][][] src, int[][][] theFilter) {
        long timer = System.nanoTime();
        double[][][] result = new double[src.length][src[0].length][src[0][0].length];
        int zOffs = theFilter.length / 2;
        int yOffs = theFilter[0].length / 2;
        int xOffs = theFilter[0][0].length / 2;
        ExecutorService exec = Executors.newCachedThreadPool();
        for (int zIdx = 0; zIdx < src.length; zIdx++) {
            final int z = zIdx;

            exec.execute(new Runnable() {

                @Override
                public void run() {
                    for (int y = 0; y < src[0].length; y++) {
                        for (int x = 0; x < src[0][0].length; x++) {
                            double cumPixel = 0.0;
                            for (int fZ = -zOffs; fZ <= zOffs; fZ++) {
                                int zp = z + fZ;
                                if (zp < 0 || zp >= src.length) {
                                    continue;
                                }
                                for (int fY = -yOffs; fY <= yOffs; fY++) {
                                    int yp = y + fY;
                                    if (yp < 0 || yp >= src[0].length) {
                                        continue;
                                    }
                                    for (int fX = -xOffs; fX <= xOffs; fX++) {
                                        int xp = x + fX;
                                        if (xp < 0 || xp >= src[0][0].length) {
                                            continue;
                                        }
                                        // The int filter acts as a mask counter: each positive
                                        // source voxel adds its filter weight, and the source
                                        // value itself is ignored.
                                        if ((src[zp][yp][xp] > 0.0)) {
                                            cumPixel += theFilter[fZ + zOffs][fY + yOffs][fX + xOffs];
                                        }
                                    }
                                }
                            }
                            result[z][y][x] = cumPixel;
                        }
                    }
                }
            });
        }
        exec.shutdown();
        while (!exec.isTerminated()) {
            // wait to finish
        }
        LOGGER.log(Level.INFO, String.format("Runtime: %.5f seconds.", 
                (System.nanoTime() - timer) / (1000000000.0)));
        return result;
    }

    private static double[][][] filter_SP(double[][][] src, int[][][] theFilter) {
        double[][][] result = new double[src.length][src[0].length][src[0][0].length];
        int zOffs = theFilter.length / 2;
        int yOffs = theFilter[0].length / 2;
        int xOffs = theFilter[0][0].length / 2;

        for (int z = 0; z < src.length; z++) {
            for (int y = 0; y < src[0].length; y++) {
                for (int x = 0; x < src[0][0].length; x++) {
                    double cumPixel = 0.0;
                    for (int fZ = -zOffs; fZ <= zOffs; fZ++) {
                        int zp = z + fZ;
                        if (zp < 0 || zp >= src.length) {
                            continue;
                        }
                        for (int fY = -yOffs; fY <= yOffs; fY++) {
                            int yp = y + fY;
                            if (yp < 0 || yp >= src[0].length) {
                                continue;
                            }
                            for (int fX = -xOffs; fX <= xOffs; fX++) {
                                int xp = x + fX;
                                if (xp < 0 || xp >= src[0][0].length) {
                                    continue;
                                }
                                if ((src[zp][yp][xp] > 0.0)) {
                                    cumPixel += theFilter[fZ + zOffs][fY + yOffs][fX + xOffs];
                                }
                            }
                        }
                    }
                    result[z][y][x] = cumPixel;
                }
            }
        }
        return result;
    }

    /**
     * Writes raw doubles in z, y, x order with no header. The reader must know the dimensions and
     * byte order. Errors are logged, not thrown.
     */
    public static void exportVolume(double[][][] data, ByteOrder bo, String fileName) {
        try (FileOutputStream fos = new FileOutputStream(fileName);
                FileChannel fChan = fos.getChannel()) {
            // 8 bytes per double. A 256^3 volume needs 134,217,728 bytes. The product is an int
            // and overflows once the volume exceeds about 268 million voxels.
            int SizeOfBuffer = data.length * data[0].length * data[0][0].length * 8;
            ByteBuffer bBuf = ByteBuffer.allocate(SizeOfBuffer);
            // The byte order is set before any put, so every double is written in the caller's
            // order.
            bBuf.order(bo);
            for (double[][] plane : data) {
                for (double[] vector : plane) {
                    for (double pixel : vector) {
                        bBuf.putDouble(pixel);
                    }
                }
            }
            // rewind moves the position back to 0 so the channel writes the whole buffer from the
            // start.
            bBuf.rewind();
            fChan.write(bBuf);
        } catch (FileNotFoundException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        } catch (IOException ioe) {
            LOGGER.log(Level.SEVERE, null, ioe);
        }

    }

    /**
     * Assumes a cube of side dim. The size is dim^3 * 8 bytes, for example dim 64 gives 2,097,152
     * bytes.
     */
    public static double[][][] importVolume(String filename, ByteOrder bo, int dim) {
        double[][][] data = new double[dim][dim][dim];
        try (FileInputStream fis = new FileInputStream(filename);
                FileChannel fChan = fis.getChannel()) {
            int sizeOfBuffer = dim * dim * dim * 8;
            ByteBuffer bBuf = ByteBuffer.allocate(sizeOfBuffer);
            bBuf.order(bo);
            fChan.read(bBuf);
        } catch (FileNotFoundException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        } catch (IOException ioe) {
            LOGGER.log(Level.SEVERE, null, ioe);
        }
        return data;
    }

    public static coords3D findMaxPixel(double[][][] volume) {
        // Starting from the first voxel means an all-negative volume still yields a real maximum.
        // Ties keep the first occurrence in z, y, x order.
        double max = volume[0][0][0];
        int X = 0;
        int Y = 0;
        int Z = 0;
        int z = 0;
        for (double[][] plane : volume) {
            int y = 0;
            for (double[] vector : plane) {
                int x = 0;
                for (double pixel : vector) {
                    if (pixel > max) {
                        max = pixel;
                        X = x;
                        Y = y;
                        Z = z;
                    }
                    x++;
                }
                y++;
            }
            z++;
        }
        return new coords3D(X, Y, Z);
    }

    public static coords2D findMaxPixel(double[][] plane) {
        coords2D pc = new coords2D();
        int y = 0;
        double max = Double.MIN_VALUE;
        for (double[] vector : plane) {
            int x = 0;
            for (double voxel : vector) {
                if (voxel > max) {
                    max = voxel;
                    pc.setCoords(x, y);
                }
                x++;
            }
            y++;
        }
        return pc;
    }

    public static int findMaxPixel(double[] vector) {
        int idx = 0;
        double max = Double.MIN_VALUE;
        int x = 0;
        for (double voxel : vector) {
            if (voxel > max) {
                max = voxel;
                idx = x;
            }
            x++;
        }
        return idx;
    }

    public static coords3D findMaxPixel(float[][][] volume) {
        float max = volume[0][0][0];
        int X = 0;
        int Y = 0;
        int Z = 0;
        int z = 0;
        for (float[][] plane : volume) {
            int y = 0;
            for (float[] vector : plane) {
                int x = 0;
                for (float pixel : vector) {
                    if (pixel > max) {
                        max = pixel;
                        X = x;
                        Y = y;
                        Z = z;
                    }
                    x++;
                }
                y++;
            }
            z++;
        }
        return new coords3D(X, Y, Z);
    }

    public static coords2D findMaxPixel(float[][] plane) {
        // Starting from -Float.MAX_VALUE lets any finite value replace it. An empty plane returns
        // (0,0).
        float max = -Float.MAX_VALUE;
        int X = 0;
        int Y = 0;
        int y = 0;
        for (float[] vector : plane) {
            int x = 0;
            for (float voxel : vector) {
                if (voxel > max) {
                    max = voxel;
                    X = x;
                    Y = y;
                }
                x++;
            }
            y++;
        }
        return new coords2D(X, Y);
    }

    public static int findMaxPixel(float[] vector) {
        float max = -Float.MAX_VALUE;
        int X = 0;
        int x = 0;
        for (float voxel : vector) {
            if (voxel > max) {
                max = voxel;
                X = x;
            }
            x++;
        }
        return X;
    }

    public static coords3D findMaxPixel(int[][][] volume) {
        // Starting from Integer.MIN_VALUE means the first voxel always wins the first comparison
        // unless it equals MIN_VALUE. Ties keep the earliest position.
        int max = Integer.MIN_VALUE;
        int X = 0, Y = 0, Z = 0;
        int z = 0;
        for (int[][] plane : volume) {
            int y = 0;
            for (int[] vector : plane) {
                int x = 0;
                for (int pixel : vector) {
                    if (pixel > max) {
                        max = pixel;
                        X = x;
                        Y = y;
                        Z = z;
                    }
                    x++;
                }
                y++;
            }
            z++;
        }
        return new coords3D(X, Y, Z);
    }

    public static coords2D findMaxPixel(int[][] plane) {
        int X = 0;
        int Y = 0;
        int max = Integer.MIN_VALUE;
        int y = 0;
        for (int[] vector : plane) {
            int x = 0;
            for (int voxel : vector) {
                if (voxel > max) {
                    max = voxel;
                    Y = y;
                    X = x;
                }
                x++;
            }
            y++;
        }
        return new coords2D(X, Y);
    }

    public static int findMaxPixel(int[] vector) {
        int max = Integer.MIN_VALUE;
        int X = 0;
        int x = 0;
        for (int voxel : vector) {
            if (voxel > max) {
                max = voxel;
                X = x;
            }
            x++;
        }
        return X;
    }

    /**
     * Extract individual 3D objects from an image volume
     *
     * @param input - the image volume
     * @param threshold - lower limit of the region-growing algorithm
     * @param growMethod - the region-growing method
     * @param minObjSize - minimum number of voxels that defines an object
     * @param minConnections - minimum number of connections between voxels
     * that defines an object
     * @param vDims - dimensions of a voxel
     * @param src - the original image volume where VOI values are obtained from
     * @param glcm - a gray-level co-occurrence matrix
     * @param ts - the TextureSettings object defining the texture parameters to
     * be calculated
     * @return a vector of 3D objects
     */
    public static VOIObjVector getObjects(double[][][] input, double threshold, int growMethod,
            int minObjSize, int minConnections, Point3D vDims, double[][][] src, short[][][] glcm, TextureSettings ts) {
        // find objects in 3D data set
        VOIObjVector voiObjects = new VOIObjVector();

        // Works on a copy, because the terrain is zeroed as objects are taken out and input must
        // stay unchanged.
        double[][][] terrain = MatrixOps.copy(input);
        // The mask is reused for each grow and reset after an accepted object.
        boolean[][][] objMask = MatrixOps.createBooleans(terrain.length, terrain[0].length, terrain[0][0].length);

        // grow objects from the highest point downward until no positive voxel remains
        coords3D dCrds = MatrixOps.findMaxPixel(terrain);
        // Loop ends once the highest remaining voxel is not positive. Every pass zeroes at least
        // the seed voxel or an object's region, so the positive count shrinks and the loop
        // terminates.
        while (dCrds.areValid() && terrain[dCrds.getZ()][dCrds.getY()][dCrds.getX()] > 0.0) {
            // grow object from maximum point (descending)
            if (MatrixOps.growFromPoint(terrain, objMask, threshold, dCrds, growMethod)) {
                // check whether the object is large enough
                VOIMask voiMask = new VOIMask(objMask);
                if (voiMask.isMaskValid(minObjSize, minConnections)) {
                    VOIObject vObj = voiMask.applyMask(terrain, vDims, src, glcm, ts);
                    vObj.setDetectorCoord(dCrds);
                    voiObjects.add(vObj);
                    // The mask is cleared before the next grow so voxels of this object do not
                    // leak into the next one.
                    objMask = MatrixOps.setTo(objMask, false);
                    // zero out the terrain occupied by the object by using the mask
                    voiMask.clearMask(terrain);
                } else {
                    // tag this point as unusable (to avoid an endless loop)
                    terrain[dCrds.getZ()][dCrds.getY()][dCrds.getX()] = 0.0;
                }
            } else {
                // tag this point as unusable (to avoid an endless loop)
                terrain[dCrds.getZ()][dCrds.getY()][dCrds.getX()] = 0.0;
            }
            // Recomputed after clearing, so the next seed is the highest voxel still left in the
            // terrain.
            dCrds = MatrixOps.findMaxPixel(terrain);
        }
        return voiObjects;
    }

}
