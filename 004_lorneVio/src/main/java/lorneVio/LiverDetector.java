package lorneVio;

import Utilities.License;

import lorneVio.geom.coords2D;
import lorneVio.geom.coords3D;
import lorneVio.geom.extents2D;
import lorneVio.quant.statistics;

/**
 * The LiverDetector class implements the automatic liver detection methods as
 * used in the Automated-PERCIST application
 */
public class LiverDetector implements LiverAppInterface {

    /**
     * These statics hold the last run's results and are overwritten by every call, so concurrent
     * or interleaved calls share and clobber them.
     */
    public static statistics stats;
    public static double[][][] masked = null;
    public static double[][][] target3D = null;
    public static double[][] target2D = null;
    public static int iterations;
    private static boolean license_enabled = false;

    /**
     * Is the license enabled and thus methods available for use.
     *
     * @return true if the license is enabled
     */
    protected static boolean isLicenseEnabled() {
        return license_enabled;
    }

    /**
     * Verify license
     */
    public static boolean verifyLicense(License aLicense, long feature) {
        // Assigns and returns in one step, so a failed check also disables the methods afterwards,
        // not just on this call.
        return (license_enabled = aLicense.isValid(feature));
    }

    /**
     * Use a threshold-based approach to detect the left liver lobe in a 3D
     * volume. If the detection method is determines mixed (visual detection on
     * a slice followed by application of the 3D centroid), the z-coordinate of
     * the liver centre of mass is determined as the slice with the most pixels
     * above the selected threshold.
     *
     * @param src the input volume as a double[][][] array
     * @param initFloor the initial lower threshold (on iteration = 0)
     * @param termSD the termination criteria for the SD of the pixels in the
     * liver
     * @param detectMethod the detection method
     * @return a coords3D enclosing the center of mass of the left lobe of the
     * liver
     */
    public static coords3D detectLiver(double[][][] src, double initFloor, double termSD, DETECTMETHOD detectMethod) {
        // The ceiling starts at three times the floor, e.g. a floor of 2.0 gives the window 2.0 to
        // 6.0.
        double floor = initFloor;
        double ceiling = floor * 3;  // 3x the floor
        masked = MatrixOps.maskVolume(src, floor, ceiling);

        // get statistics of pixels over threshold across entire volume
        if (detectMethod.equals(DETECTMETHOD.VOLUME) || detectMethod.equals(DETECTMETHOD.MIXED)) {
            stats = MatrixOps.getStatistics(masked);
        } else {
            // For methods other than VOLUME and MIXED the statistics come from one slice only: the
            // slice with the most pixels above zero in the current mask.
            stats = MatrixOps.getStatistics(masked[getSliceWithMostPixels(masked)]);
        }
        iterations = 0;
        // Each pass refits the window to mean minus one SD up to mean plus two SD of the masked
        // pixels. For example, mean 5 and SD 1 give the window 4 to 7.
        while (stats.getStDev() > termSD) {
            // The lower bound is clamped at zero, so a wide spread can never push the floor
            // negative.
            double nFloor = Math.max(0.0d, stats.getMean() - stats.getStDev());
            double nCeiling = stats.getMean() + (2.0d * stats.getStDev());
            // Stops once the window no longer moves, because the same window would produce the
            // same mask and the same SD forever. The test uses exact floating-point equality.
            if (nFloor == floor && nCeiling == ceiling) {
                break;
            }
            floor = nFloor;
            ceiling = nCeiling;

            iterations++;
            masked = MatrixOps.maskVolume(src, floor, ceiling);

            // get statistics of pixels over threshold across entire volume
            if (detectMethod.equals(DETECTMETHOD.VOLUME) || detectMethod.equals(DETECTMETHOD.MIXED)) {
                stats = MatrixOps.getStatistics(masked);
            } else {
                stats = MatrixOps.getStatistics(masked[getSliceWithMostPixels(masked)]);
            }
        }

        // calculate the centroid of the masked volume
        if (detectMethod.equals(DETECTMETHOD.VOLUME)) {
            target3D = procTarget(masked);
            return MatrixOps.calcCentroidNew(target3D, 0.0d);
        } else {
            int maxSlice = getSliceWithMostPixels(masked);
            // The slice is reduced in place of the mask, so target3D keeps the full thresholded
            // volume while target2D holds the eroded slice.
            target3D = masked;
            target2D = masked[maxSlice];
            target2D = procTarget(target2D);
            coords2D centroid = MatrixOps.calcCentroid(target2D, 0.0d);
            return new coords3D(centroid.getX(), centroid.getY(), maxSlice);
        }
    }

    /**
     * Use a threshold-based approach to detect the left liver lobe in a 3D
     * volume. If the detection method is determined mixed (visual detection on
     * a slice followed by application of the 3D centroid), the z-coordinate of
     * the liver centre of mass is determined as the slice with the most pixels
     * above the selected threshold.
     *
     * @param src the input volume as a float[][][] array
     * @param initFloor the initial lower threshold (on iteration = 0)
     * @param termSD the termination criteria for the SD of the pixels in the
     * liver
     * @param detectMethod the detection method
     * @return a coords3D enclosing the center of mass of the left lobe of the
     * liver
     */
    public static coords3D detectLiver(float[][][] src, float initFloor, float termSD, DETECTMETHOD detectMethod) {
        float floor = initFloor;
        float ceiling = floor * 3;  // 3x the floor
        float[][][] fMasked = MatrixOps.maskVolume(src, floor, ceiling);

        // get statistics of pixels over threshold across entire volume
        if (detectMethod.equals(DETECTMETHOD.VOLUME) || detectMethod.equals(DETECTMETHOD.MIXED)) {
            stats = MatrixOps.getStatistics(fMasked);
        } else {
            stats = MatrixOps.getStatistics(fMasked[getSliceWithMostPixels(fMasked)]);
        }
        iterations = 0;
        while (stats.getStDev() > termSD) {
            // The statistics are in double and are cast to float and clamped before they are
            // compared with the float bounds, so the equality exit can match once the window
            // stops moving.
            float nFloor = Math.max(0.0f, (float) (stats.getMean() - stats.getStDev()));
            float nCeiling = (float) (stats.getMean() + (2.0d * stats.getStDev()));
            if (nFloor == floor && nCeiling == ceiling) {
                break;
            }
            floor = nFloor;
            ceiling = nCeiling;

            iterations++;
            fMasked = MatrixOps.maskVolume(src, floor, ceiling);

            // get statistics of pixels over threshold across entire volume
            if (detectMethod.equals(DETECTMETHOD.VOLUME) || detectMethod.equals(DETECTMETHOD.MIXED)) {
                stats = MatrixOps.getStatistics(fMasked);
            } else {
                stats = MatrixOps.getStatistics(fMasked[getSliceWithMostPixels(fMasked)]);
            }
        }

        // calculate the centroid of the masked volume
        if (detectMethod.equals(DETECTMETHOD.VOLUME)) {
            return null;
        } else {
            int maxSlice = getSliceWithMostPixels(fMasked);
            float[][][] fTarget3D = fMasked;
            float[][] fTarget2D = fMasked[maxSlice];
            fTarget2D = procTarget(fTarget2D);
            coords2D centroid = MatrixOps.calcCentroid(fTarget2D, 0.0f);
            return new coords3D(centroid.getX(), centroid.getY(), maxSlice);
        }
    }

    /**
     * Remove any contra-lateral side data from the detection routine.
     *
     * @param src the input volume
     * @return a processed volume
     */
    public static double[][][] removeContraLateralData(double[][][] src) {
        for (double[][] src1 : src) {
            double[][] plane = removeContraLateralData(src1);
            for (int y = 0; y < plane.length; y++) {
                // The slice method already zeroes src1 in place, so this copies each row onto
                // itself. Every row is assumed to be as long as the first.
                System.arraycopy(plane[y], 0, src1[y], 0, plane[0].length);
            }
        }
        return src;
    }

    /**
     * Remove any contra-lateral side data from the detection routine.
     *
     * @param src the input slice
     * @return a processed slice
     */
    private static double[][] removeContraLateralData(double[][] src) {
        extents2D extents = MatrixOps.getExtents2D(src);
        // The midline is halfway across the non-zero extents, not halfway across the array.
        // Columns to its right are zeroed, e.g. extents 10 to 50 keep x up to 30.
        int midx = (extents.getUpperLeft().getX() + extents.getLowerRight().getX()) / 2; // center-line
        for (double[] src1 : src) {
            for (int x = 0; x < src[0].length; x++) {
                /* removes the right part of the matrix, which is most likely to only contain contra-lateral data */
                src1[x] = (x <= midx) ? src1[x] : 0.0d;
            }
        }
        return src;
    }

    /**
     * Remove any contra-lateral side data from the detection routine.
     *
     * @param src the input volume
     * @return a processed volume
     */
    public static float[][][] removeContraLateralData(float[][][] src) {
        for (float[][] src1 : src) {
            float[][] plane = removeContraLateralData(src1);
            for (int y = 0; y < plane.length; y++) {
                System.arraycopy(plane[y], 0, src1[y], 0, plane[0].length);
            }
        }
        return src;
    }

    /**
     * Remove any contra-lateral side data from the detection routine.
     *
     * @param src the input slice
     * @return a processed slice
     */
    private static float[][] removeContraLateralData(float[][] src) {
        extents2D extents = MatrixOps.getExtents2D(src);
        int midx = (extents.getUpperLeft().getX() + extents.getLowerRight().getX()) / 2; // center-line
        for (float[] src1 : src) {
            for (int x = 0; x < src[0].length; x++) {
                /* removes the right part of the matrix, which is most likely to only contain contra-lateral data */
                src1[x] = (x <= midx) ? src1[x] : 0.0f;
            }
        }
        return src;
    }

    /**
     * Identify the slice in a volume with the most pixels above 0.0d
     *
     * @param volume the input volume
     * @return the z index of the slice with the most pixels above 0.0d
     */
    private static int getSliceWithMostPixels(double[][][] volume) {
        int maxSlice = 0;
        int maxCount = 0;
        // Ties keep the lower z. An all-zero volume returns 0.
        for (int z = 0; z < volume.length; z++) {
            int thisCount = MatrixOps.getPixelCount(volume[z], 0.0d);
            if (thisCount > maxCount) {
                maxSlice = z;
                maxCount = thisCount;
            }
        }
        return maxSlice;
    }

    /**
     * Identify the slice in a volume with the most pixels above 0.0f
     *
     * @param volume the input volume
     * @return the z index of the slice with the most pixels above 0.0f
     */
    private static int getSliceWithMostPixels(float[][][] volume) {
        int maxSlice = 0;
        int maxCount = 0;
        for (int z = 0; z < volume.length; z++) {
            int thisCount = MatrixOps.getPixelCount(volume[z], 0.0f);
            if (thisCount > maxCount) {
                maxSlice = z;
                maxCount = thisCount;
            }
        }
        return maxSlice;
    }

    /**
     * Iteratively erode a 2D target slice til one pixel remains.
     *
     * @param src the input slice
     * @return the processed target slice
     */
    private static double[][] procTarget(double[][] src) {
        double[][] target = src;
        int count = MatrixOps.getPixelCount(src, 0.0d);
        if (count > 0) {
            // nCount starts at -1 so the loop runs at least once. The loop ends when erosion
            // empties the slice or stops changing the pixel count.
            int nCount = -1;
            // The non-short-circuit & evaluates both sides, which is harmless here because both
            // are plain int comparisons.
            while ((nCount != 0) & (count != nCount)) {
                count = nCount;
                double[][] tmpTarget = MatrixOps.erode(target);    /* erode once and then count pixels*/
                nCount = MatrixOps.getPixelCount(tmpTarget, 0.0d);
                if (nCount > 0) {
                    target = tmpTarget;
                    // When one pixel is left, count is set to match nCount so the loop condition
                    // fails and it stops.
                    if (nCount == 1) {
                        count = nCount;
                    }
                }
            }
        }
        return target;
    }

    /**
     * Iteratively erode a 2D target slice til one pixel remains.
     *
     * @param src the input slice
     * @return the processed target slice
     */
    private static float[][] procTarget(float[][] src) {
        float[][] target = src;
        int count = MatrixOps.getPixelCount(src, 0.0f);
        if (count > 0) {
            int nCount = -1;
            while ((nCount != 0) & (count != nCount)) {
                count = nCount;
                float[][] tmpTarget = MatrixOps.erode(target);    /* erode once and then count pixels*/
                nCount = MatrixOps.getPixelCount(tmpTarget, 0.0f);
                if (nCount > 0) {
                    target = tmpTarget;
                    if (nCount == 1) {
                        count = nCount;
                    }
                }
            }
        }
        return target;
    }

    /**
     * Iteratively erode a 3D target volume til one pixel remains.
     *
     * @param src the input volume
     * @return the processed target volume
     */
    private static double[][][] procTarget(double[][][] src) {
        double[][][] target = src;
        int count = MatrixOps.getPixelCount(src, 0.0d);
        if (count > 0) {
            int nCount = -1;
            while ((nCount != 0) & (count != nCount)) {
                count = nCount;
                // Erodes in 3D with a background of 0 and an argument of 3; it otherwise behaves
                // like the 2D loop.
                double[][][] tmpTarget = MatrixOps.erode(target, 0.0d, 3);    /* erode once and then count pixels*/
                nCount = MatrixOps.getPixelCount(tmpTarget, 0.0d);
                if (nCount > 0) {
                    target = tmpTarget;
                    if (nCount == 1) {
                        count = nCount;
                    }
                }
            }
        }
        return target;
    }

    /**
     * Iteratively erode a 3D target volume til one pixel remains.
     *
     * @param src the input volume
     * @return the processed target volume
     */
    private static float[][][] procTarget(float[][][] src) {
        float[][][] target = src;
        int count = MatrixOps.getPixelCount(src, 0.0f);
        if (count > 0) {
            int nCount = -1;
            while ((nCount != 0) & (count != nCount)) {
                count = nCount;
                float[][][] tmpTarget = MatrixOps.erode(target, 0.0f, 3);    /* erode once and then count pixels*/
                nCount = MatrixOps.getPixelCount(tmpTarget, 0.0f);
                if (nCount > 0) {
                    target = tmpTarget;
                    if (nCount == 1) {
                        count = nCount;
                    }
                }
            }
        }
        return target;
    }

    /**
     * Creates a 3D Gaussian of the chosen FWHM and convolves the input with it
     *
     * @param volume the input volume
     * @param z the z-dimension FWHM (in voxels)
     * @param y the y-dimension FWHM (in voxels)
     * @param x the x-dimension FWHM (in voxels)
     * @return the filtered volume
     */
    public static double[][][] calcDensity(double[][][] volume, double z, double y, double x) {
        double[][][] result = (double[][][]) null;
        // The filter is built with threshold 6.5. If creating the filter fails, the method returns
        // null instead of a volume.
        double threshold = 6.5d;
        if (Filters.createGaussianFilter(x, y, z, threshold)) {
            result = MatrixOps.filter(volume, Filters.getFilter());
        }
        return result;
    }
}
