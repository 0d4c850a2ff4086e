/*
 * Builds rotating maximum intensity projections of a 3D volume indexed [z][y][x]. For each of a
 * given number of frames, the y-x plane is turned about its centre by an equal angle step, and
 * each output pixel [frame][z][x] takes the largest sample found along the rotated y direction.
 * Each element type (int, float, double) has a public createMIP entry that reads the shared static
 * mp flag and picks either a single-thread version or a version that runs one pool task per frame;
 * both return the same shape of result. Masked overloads also track where the maximum lies along
 * the ray, and write -1 when a masked sample lies in front of it, or anywhere on the ray when
 * shineThrough is set. rotatePoint applies the same rotation to a single point.
 */
package lorneVio;

import lorneVio.geom.coords2D;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Maximum Intensity Projection
 *
 */
public class MIP {

    private static final Logger LOGGER = Logger.getLogger(MIP.class.getName());

    /**
     * Shared switch read by every createMIP overload to choose between the thread-pool and
     * single-thread version. It starts true, so the pool is used until setMP says otherwise, even
     * on a single-processor machine.
     */
    private static boolean mp = true;

    /**
     * Enables the thread-pool path only when the caller asks for it and the JVM reports more than
     * one available processor. It stores and returns the resulting value, so setMP(true) on a
     * one-processor machine returns false.
     */
    public static synchronized boolean setMP(boolean multiprocessor_enabled){
        return mp = Runtime.getRuntime().availableProcessors() > 1 && multiprocessor_enabled;
    }

    /**
     * Reflects the last setMP result, or the initial true if setMP was never called.
     */
    public static boolean getMP(){
        return mp;
    }

    /**
     * Angle step in radians between consecutive frames, so the frames together cover one full
     * turn. For example, 36 frames give 2π/36 ≈ 0.1745 rad (10°), and frame k is drawn at k times
     * this step. With NumFrames 0 the double division yields positive infinity rather than
     * throwing.
     */
    public static Double calcTheta(int NumFrames){
        return (2*Math.PI) / NumFrames;
    }

    /**
     * Int entry point; the result has shape [frames][src.length][width], one projected z-x image
     * per angle. src must be rectangular and non-empty in all three dimensions, because every size
     * is read from src[0] and src[0][0].
     */
    public static int[][][] createMIP(int[][][] src,int frames){
        // The flag is read on each call, so a setMP call between calls switches the path used by
        // later projections; both paths return a newly allocated array.
        return mp ? createMIP_MP(src,frames) : createMIP_SP(src,frames);
    }

    /**
     * Single-thread int projection. For each frame it first builds a lookup from every (y, x)
     * position to the rounded rotated source position, then for each (z, x) walks all y and keeps
     * the largest in-bounds source value.
     */
    private static int[][][] createMIP_SP(int[][][] src,int frames) {
        long timer = System.nanoTime();

        // Java zero-fills the result, and each pixel is only ever raised by the max test below, so
        // an output never falls below 0. A ray whose samples are all negative, or that never lands
        // inside the image, stays 0.
        int[][][] theMIP = new int[frames][src.length][src[0][0].length];
        double theta = calcTheta(frames);
        // Rotation centre; dividing by 2f keeps the half pixel, so a height of 5 gives 2.5, not 2.
        double yOffs = src[0].length / 2f;
        double xOffs = src[0][0].length / 2f;
        double theta4Frame;
        double cosTheta, sinTheta;
        // One pair of lookup tables is reused for every frame. This works because frames run one
        // after another, and each frame overwrites every entry before reading any.
        int[][] tRotX   = new int[src[0].length][src[0][0].length];
        int[][] tRotY   = new int[src[0].length][src[0][0].length];

        for(int frame = 0;frame < frames; frame++){
            // Frame 0 has angle 0, so cos 1 and sin 0 turn the lookup into the identity, and frame
            // 0 is the plain maximum over y for each (z, x).
            theta4Frame = frame * theta;
            cosTheta    = Math.cos(theta4Frame);
            sinTheta    = Math.sin(theta4Frame);
            for (int y = 0; y < src[0].length; y++) {
                for (int x = 0; x < src[0][0].length; x++) {
                    // Standard 2D rotation of (x, y) about (xOffs, yOffs), rounded to the nearest
                    // pixel. Example with a 4x4 plane (centre 2, 2) and angle π/2 (cos ≈ 0, sin
                    // 1): x = 1, y = 1 gives tRotX = round(-1*0 - (-1)*1 + 2) = 3 and tRotY =
                    // round(-1*1 + (-1)*0 + 2) = 1.
                    tRotX[y][x] = (int) Math.round(((x - xOffs) * cosTheta - (y - yOffs) * sinTheta + xOffs));
                    tRotY[y][x] = (int) Math.round(((x - xOffs) * sinTheta + (y - yOffs) * cosTheta + yOffs));
                }
            }

            // The plane lookup does not depend on z, so the same rotated positions serve every
            // slice; the inner y loop is the ray for output column x.
            for(int z = 0;z < src.length; z++) {
                for (int x = 0; x < src[0][0].length; x++) {
                    for (int y = 0; y < src[0].length; y++) {
                        // Rotated positions that fall outside the plane are skipped, so each ray
                        // only sees samples inside the image. For example, with a 4x4 plane turned
                        // 45°, the corner x = 0, y = 0 maps to row -1.
                        if(
                                tRotX[y][x] < 0 ||
                                        tRotX[y][x] >= src[0][0].length ||
                                        tRotY[y][x] < 0 ||
                                        tRotY[y][x] >= src[0].length
                        ){
                            continue;
                        }
                        // Keeps the larger of the running value and the sampled voxel. src is
                        // indexed [z][y][x], so the rotated row and column pick the sample within
                        // slice z.
                        theMIP[frame][z][x] = theMIP[frame][z][x] > src[z][tRotY[y][x]][tRotX[y][x]] ?
                                theMIP[frame][z][x] : src[z][tRotY[y][x]][tRotX[y][x]];
                    }
                }
            }
        }

        // Logs the elapsed wall-clock time in seconds; 1,500,000,000 ns prints as 1.50000 seconds.
        LOGGER.log(Level.INFO, String.format("Runtime: %.5f seconds.",((System.nanoTime() - timer) / 1E9) ));

        return theMIP;
    }

    /**
     * Thread-pool int projection: one task per frame computes the same lookup and maximum as the
     * single-thread version. Each task writes only its own theMIP[frame] slice and uses its own
     * lookup arrays, so no two tasks write the same output element.
     */
    private static int[][][] createMIP_MP(int[][][] src,int frames){
        long timer = System.nanoTime();

        int[][][] theMIP = new int[frames][src.length][src[0][0].length];
        double theta = calcTheta(frames);
        double dyOffs = src[0].length / 2f;
        double dxOffs = src[0][0].length / 2f;
        // A work-stealing pool sets its parallelism to the number of processors available to the
        // JVM. A new pool is created on every call and shut down before returning.
        ExecutorService exec = Executors.newWorkStealingPool();

        for(int frame = 0;frame < frames; frame++){
            // Lambdas may only capture effectively final locals, hence these copies of the loop
            // counter and angle, taken before the task is submitted.
            final int curFrame = frame;
            final double theta4Frame = curFrame * theta;
            // Each lambda derives cos and sin itself from its captured angle, so the submitting
            // loop does no trigonometry.
            exec.execute(() -> {

                final double cosTheta = Math.cos(theta4Frame);
                final double sinTheta = Math.sin(theta4Frame);
                final double xOffs = dxOffs;
                final double yOffs = dyOffs;
                final int myCurFrame = curFrame;
                // Lookup tables are allocated inside each task, unlike the single-thread version,
                // because tasks for different frames run at the same time and would otherwise
                // overwrite each other's entries.
                int[][] tRotX = new int[src[0].length][src[0][0].length];
                int[][] tRotY = new int[src[0].length][src[0][0].length];

                for (int y = 0; y < src[0].length; y++) {
                    for (int x = 0; x < src[0][0].length; x++) {
                        tRotX[y][x] = (int) Math.round(((x - xOffs) * cosTheta - (y - yOffs) * sinTheta + xOffs));
                        tRotY[y][x] = (int) Math.round(((x - xOffs) * sinTheta + (y - yOffs) * cosTheta + yOffs));
                    }
                }

                for (int z = 0; z < src.length; z++) {
                    for (int x = 0; x < src[0][0].length; x++) {
                        for (int y = 0; y < src[0].length; y++) {
                            if (
                                    tRotX[y][x] < 0 ||
                                            tRotX[y][x] >= src[0][0].length ||
                                            tRotY[y][x] < 0 ||
                                            tRotY[y][x] >= src[0].length
                                            ) {
                                continue;
                            }
                            theMIP[myCurFrame][z][x] = theMIP[myCurFrame][z][x] > src[z][tRotY[y][x]][tRotX[y][x]] ?
                                    theMIP[myCurFrame][z][x] : src[z][tRotY[y][x]][tRotX[y][x]];
                        }
                    }
                }

            });
        }

        // shutdown stops new submissions but lets queued frames finish. The loop then spins
        // without sleeping until every task has ended, so theMIP is fully filled when it is
        // returned.
        exec.shutdown();
        while(!exec.isTerminated()){}

        LOGGER.log(Level.INFO, String.format("MIP.createMIP_MP-Runtime: %.5f seconds.",((System.nanoTime() - timer) / 1E9) ));
        return theMIP;

    }

    /**
     * Float entry point, with the same result shape and dispatch as the int version.
     */
    public static float[][][] createMIP(float[][][] src,int frames){
        return mp ? createMIP_MP(src,frames) : createMIP_SP(src,frames);
    }

    private static float[][][] createMIP_SP(float[][][] src,int frames) {
        long timer = System.nanoTime();

        // float results are zero-filled too, so, as with the int version, each output pixel is at
        // least 0.0.
        float[][][] theMIP = new float[frames][src.length][src[0][0].length];
        // The angle step is narrowed to float, and the boxed Float values below are unboxed, so
        // the rotation runs in float arithmetic.
        Float theta = calcTheta(frames).floatValue();
        Float yOffs = src[0].length / 2f;
        Float xOffs = src[0][0].length / 2f;
        Float theta4Frame;
        Float cosTheta, sinTheta;
        // Lookup tables are reused across frames, as in the int single-thread version.
        int[][] tRotX   = new int[src[0].length][src[0][0].length];
        int[][] tRotY   = new int[src[0].length][src[0][0].length];

        // do-while loops run their body before testing, so this version needs frames of at least 1
        // and every dimension of src at least 1. With frames 0, the first in-bounds write reaches
        // theMIP[0] and throws ArrayIndexOutOfBoundsException.
        int frame = 0;
        do {
            theta4Frame = frame * theta;
            cosTheta    = (float) Math.cos(theta4Frame);
            sinTheta    = (float) Math.sin(theta4Frame);
            int y=0;
            do {
                int x = 0;
                do {
                    // Math.round on a float returns an int directly, so no cast is needed here,
                    // unlike the double versions, where Math.round returns a long.
                    tRotX[y][x] = Math.round(((x - xOffs) * cosTheta - (y - yOffs) * sinTheta + xOffs));
                    tRotY[y][x] = Math.round(((x - xOffs) * sinTheta + (y - yOffs) * cosTheta + yOffs));
                } while(++x < src[0][0].length);
            } while(++y < src[0].length);

            // z, x and y all start at 0, and each body runs before its test, which is another
            // reason every dimension must be at least 1.
            int z = 0;
            do {
                int x = 0;
                do {
                    // y is declared in the frame body and shared with the lookup loop, so it must
                    // be reset to 0 before each ray.
                    y = 0;
                    do {
                        if(
                                tRotX[y][x] < 0 ||
                                        tRotX[y][x] >= src[0][0].length ||
                                        tRotY[y][x] < 0 ||
                                        tRotY[y][x] >= src[0].length
                        ){
                            // In a do-while, continue jumps to the while test, so ++y still runs
                            // and the ray moves past the skipped sample instead of repeating it.
                            continue;
                        }
                        theMIP[frame][z][x] = theMIP[frame][z][x] > src[z][tRotY[y][x]][tRotX[y][x]] ?
                                theMIP[frame][z][x] : src[z][tRotY[y][x]][tRotX[y][x]];
                    } while(++y < src[0].length);
                } while(++x < src[0][0].length);
            } while(++z < src.length);
        } while(++frame < frames);

        LOGGER.log(Level.INFO, String.format("Runtime: %.5f seconds.",((System.nanoTime() - timer) / 1E9)));

        return theMIP;
    }

    /**
     * Thread-pool float projection. cos and sin for each frame are computed on the submitting
     * thread and captured by the task, which then builds its own lookup and fills theMIP[frame].
     */
    private static float[][][] createMIP_MP(float[][][] src,int frames){
        long timer = System.nanoTime();

        final float[][][] theMIP = new float[frames][src.length][src[0][0].length];
        final Float theta = calcTheta(frames).floatValue();
        final Float yOffs = src[0].length / 2f;
        final Float xOffs = src[0][0].length / 2f;
        ExecutorService exec = Executors.newWorkStealingPool();

        int frame = 0;
        do {
            final int curFrame = frame;
            // The anonymous Runnable can only capture effectively final locals, so the frame
            // index, cos and sin are held in final variables for each iteration.
            Float theta4Frame = curFrame * theta;
            final Float cosTheta = (float) Math.cos(theta4Frame);
            final Float sinTheta = (float) Math.sin(theta4Frame);

            exec.execute(new Runnable() {
                @Override
                public void run() {
                    int myCurFrame = curFrame;
                    int[][] tRotX = new int[src[0].length][src[0][0].length];
                    int[][] tRotY = new int[src[0].length][src[0][0].length];

                    int y = 0;
                    do {
                        int x = 0;
                        do {
                            tRotX[y][x] = Math.round(((x - xOffs) * cosTheta - (y - yOffs) * sinTheta + xOffs));
                            tRotY[y][x] = Math.round(((x - xOffs) * sinTheta + (y - yOffs) * cosTheta + yOffs));
                        } while (++x < src[0][0].length);
                    } while (++y < src[0].length);


                    // Same ray scan as the single-thread float version, writing only this frame's
                    // slice.
                    int z = 0;
                    do {
                        int x = 0;
                        do {
                            y = 0;
                            do {
                                if (
                                        tRotX[y][x] < 0 ||
                                                tRotX[y][x] >= src[0][0].length ||
                                                tRotY[y][x] < 0 ||
                                                tRotY[y][x] >= src[0].length
                                                ) {
                                    // As in the single-thread loop, continue goes to the ++y test
                                    // of the do-while.
                                    continue;
                                }
                                theMIP[myCurFrame][z][x] = theMIP[myCurFrame][z][x] > src[z][tRotY[y][x]][tRotX[y][x]] ?
                                        theMIP[myCurFrame][z][x] : src[z][tRotY[y][x]][tRotX[y][x]];
                            } while (++y < src[0].length);
                        } while (++x < src[0][0].length);
                    } while (++z < src.length);

                }
            });

        } while(++frame < frames);

        // Waits for every frame task by spinning on isTerminated after shutdown. Returning earlier
        // would hand back frames that are still being filled.
        exec.shutdown();
        while(!exec.isTerminated()){}

        LOGGER.log(Level.INFO, String.format("MIP.createMIP_MP-Runtime: %.5f seconds.",((System.nanoTime() - timer) / 1E9)));

        return theMIP;

    }

    /**
     * Double entry point, dispatching like the other element types.
     */
    public static double[][][] createMIP(double[][][] src,int frames){
        return mp ? createMIP_MP(src,frames) : createMIP_SP(src,frames);
    }

    private static double[][][] createMIP_SP(double[][][] src,int frames) {
        long timer = System.nanoTime();

        double[][][] theMIP = new double[frames][src.length][src[0][0].length];
        double theta = calcTheta(frames);
        // Dividing by 2.0 keeps these offsets in double; a width of 7 gives 3.5.
        double yOffs = src[0].length / 2.0;
        double xOffs = src[0][0].length / 2.0;
        double theta4Frame;
        double cosTheta, sinTheta;
        int[][] tRotX   = new int[src[0].length][src[0][0].length];
        int[][] tRotY   = new int[src[0].length][src[0][0].length];

        int frame = 0;
        do {
            theta4Frame = frame * theta;
            cosTheta    = Math.cos(theta4Frame);
            sinTheta    = Math.sin(theta4Frame);
            int y=0;
            do {
                int x = 0;
                do {
                    // Math.round(double) returns a long, hence the cast to int. The rotated values
                    // stay within a few plane sizes of the centre, so they fit an int.
                    tRotX[y][x] = (int) Math.round(((x - xOffs) * cosTheta - (y - yOffs) * sinTheta + xOffs));
                    tRotY[y][x] = (int) Math.round(((x - xOffs) * sinTheta + (y - yOffs) * cosTheta + yOffs));
                } while(++x < src[0][0].length);
            } while(++y < src[0].length);

            int z = 0;
            do {
                int x = 0;
                do {
                    y = 0;
                    do {
                        if(
                                tRotX[y][x] < 0 ||
                                        tRotX[y][x] >= src[0][0].length ||
                                        tRotY[y][x] < 0 ||
                                        tRotY[y][x] >= src[0].length
                        ){
                            // continue hands control to the ++y test, so the next sample along the
                            // ray is taken.
                            continue;
                        }
                        theMIP[frame][z][x] = theMIP[frame][z][x] > src[z][tRotY[y][x]][tRotX[y][x]] ?
                                theMIP[frame][z][x] : src[z][tRotY[y][x]][tRotX[y][x]];
                    } while(++y < src[0].length);
                } while(++x < src[0][0].length);
            } while(++z < src.length);
        } while(++frame < frames);

        LOGGER.log(Level.INFO, String.format("Runtime: %.5f seconds.",((System.nanoTime() - timer) / 1E9)));

        return theMIP;
    }

    /**
     * Thread-pool double projection, one task per frame. The lookup and scan match the
     * single-thread version, except that the maximum is taken with Math.max.
     */
    private static double[][][] createMIP_MP(double[][][] src,int frames){
        long timer = System.nanoTime();

        final double[][][] theMIP = new double[frames][src.length][src[0][0].length];
        final double theta = calcTheta(frames);
        final double yOffs = src[0].length / 2.0;
        final double xOffs = src[0][0].length / 2.0;
        ExecutorService exec = Executors.newWorkStealingPool();

        int frame = 0;
        do {
            final int curFrame = frame;
            double theta4Frame = curFrame * theta;
            final double cosTheta = Math.cos(theta4Frame);
            final double sinTheta = Math.sin(theta4Frame);


            // The anonymous Runnable captures only final locals; its rotation matches the lambda
            // of the int version.
            exec.execute(new Runnable() {
                @Override
                public void run() {
                    int myCurFrame = curFrame;
                    int[][] tRotX = new int[src[0].length][src[0][0].length];
                    int[][] tRotY = new int[src[0].length][src[0][0].length];

                    int y = 0;
                    do {
                        int x = 0;
                        do {
                            tRotX[y][x] = (int)Math.round(((x - xOffs) * cosTheta - (y - yOffs) * sinTheta + xOffs));
                            tRotY[y][x] = (int)Math.round(((x - xOffs) * sinTheta + (y - yOffs) * cosTheta + yOffs));
                        } while (++x < src[0][0].length);
                    } while (++y < src[0].length);


                    int z = 0;
                    do {
                        int x = 0;
                        do {
                            y = 0;
                            do {
                                if (
                                        tRotX[y][x] < 0 ||
                                                tRotX[y][x] >= src[0][0].length ||
                                                tRotY[y][x] < 0 ||
                                                tRotY[y][x] >= src[0].length
                                                ) {
                                    continue;
                                }
                                // Math.max returns NaN when either argument is NaN, so a NaN voxel
                                // on the ray makes the output NaN. The ternary in the other
                                // versions instead lets a later sample replace a NaN.
                                theMIP[myCurFrame][z][x] = Math.max(theMIP[myCurFrame][z][x],src[z][tRotY[y][x]][tRotX[y][x]]);
                            } while (++y < src[0].length);
                        } while (++x < src[0][0].length);
                    } while (++z < src.length);

                }
            });

        } while(++frame < frames);

        exec.shutdown();
        // Blocks the caller until all frame tasks have ended, after which the array is returned.
        while(!exec.isTerminated()){}

        LOGGER.log(Level.INFO, String.format("MIP.createMIP_MP-Runtime: %.5f seconds.",((System.nanoTime() - timer) / 1E9)));

        return theMIP;

    }

    /**
     * Masked int entry point. mask must have the same [z][y][x] shape as in, since it is read at
     * the same rotated positions.
     */
    public static int[][][] createMIP(int[][][] in, boolean[][][] mask, int frames){
        return mp ? createMIP_MP(in,mask,frames) : createMIP_SP(in,mask,frames);
    }

    /**
     * Single-thread masked int projection. For each ray it finds the maximum and the first y at
     * which it occurs, then checks only the samples in front of that y for a set mask entry. If
     * any is set, the pixel is written as -1 instead of the maximum.
     */
    private static int[][][] createMIP_SP(int[][][] src, boolean[][][] mask, int frames) {
        long timer = System.nanoTime();

        int[][][] theMIP = new int[frames][src.length][src[0][0].length];
        double theta = calcTheta(frames);
        double yOffs = src[0].length / 2f;
        double xOffs = src[0][0].length / 2f;
        double cosTheta, sinTheta;
        int[][] tRotX   = new int[src[0].length][src[0][0].length];
        int[][] tRotY   = new int[src[0].length][src[0][0].length];


        for(int frame = 0;frame < frames; frame++) {
            double theta4Frame = frame * theta;
            cosTheta    = Math.cos(theta4Frame);
            sinTheta    = Math.sin(theta4Frame);

            for (int y = 0; y < src[0].length; y++) {
                for (int x = 0; x < src[0][0].length; x++) {
                    tRotX[y][x] = (int) Math.round(((x - xOffs) * cosTheta - (y - yOffs) * sinTheta + xOffs));
                    tRotY[y][x] = (int) Math.round(((x - xOffs) * sinTheta + (y - yOffs) * cosTheta + yOffs));
                }
            }

            // For each slice and output column there are two passes over the ray: the first finds
            // the maximum and its position, and the second looks in front of it for a mask hit.
            for(int z = 0; z < src.length; z++) {
                for (int x = 0; x < src[0][0].length; x++) {
                    // Starting at Integer.MIN_VALUE lets any larger in-bounds value win the first
                    // comparison, so negative data is kept, unlike the unmasked version. A ray
                    // with no in-bounds sample stores Integer.MIN_VALUE.
                    int max_pixel = Integer.MIN_VALUE;
                    // dCoord records the ray position of the maximum; it stays 0 when no sample is
                    // in bounds.
                    int dCoord = 0;
                    for (int y = 0; y < src[0].length; y++) {
                        // The strict > keeps the earliest y among equal maxima: samples 3, 7, 7 at
                        // y 0..2 leave dCoord at 1.
                        if(
                                tRotX[y][x] >= 0 &&
                                        tRotX[y][x] < src[0][0].length &&
                                        tRotY[y][x] >= 0 &&
                                        tRotY[y][x] < src[0].length &&
                                        src[z][tRotY[y][x]][tRotX[y][x]] > max_pixel
                        ) {
                            max_pixel = src[z][tRotY[y][x]][tRotX[y][x]];
                            dCoord = y;
                        }
                    }
                    // Only positions y < dCoord are tested, so a masked sample at or behind the
                    // maximum has no effect. When the maximum is at y = 0, the loop body never
                    // runs.
                    for (int y = 0; y < dCoord; y++) {
                        if(
                                tRotX[y][x] >= 0 &&
                                        tRotX[y][x] < src[0][0].length &&
                                        tRotY[y][x] >= 0 &&
                                        tRotY[y][x] < src[0].length &&
                                        mask[z][tRotY[y][x]][tRotX[y][x]]
                        ){
                            // -1 replaces the maximum as soon as one masked in-bounds sample lies
                            // in front of it; further hits change nothing.
                            max_pixel = -1;
                        }
                    }
                    // Every (z, x) is written directly here, so the zero fill of theMIP plays no
                    // part, unlike in the unmasked versions.
                    theMIP[frame][z][x] = max_pixel;
                }
            }
        }

        LOGGER.log(Level.INFO, String.format("Runtime: %.5f seconds.",((System.nanoTime() - timer) / 1E9)));

        return theMIP;
    }

    /**
     * Thread-pool masked int projection. Each frame task computes its own angle, lookup and rays,
     * and writes only theMIP[frame].
     */
    private static int[][][] createMIP_MP(int[][][] src,boolean[][][] mask,int frames){
        long timer = System.nanoTime();

        int[][][] theMIP = new int[frames][src.length][src[0][0].length];
        final double theta = calcTheta(frames);
        final double yOffs = src[0].length / 2f;
        final double xOffs = src[0][0].length / 2f;
        ExecutorService exec = Executors.newWorkStealingPool();


        // Tasks are submitted in frame order but may finish in any order; the captured index alone
        // decides which slice each task writes.
        for(int i = 0;i < frames; i++){
            final int curFrame = i;

            exec.execute(new Runnable() {
                @Override
                public void run() {
                    final int myCurFrame = curFrame;
                    // The angle is recomputed from the frame index inside the task, so only the
                    // index and the shared constants are captured.
                    final double cosTheta = Math.cos(myCurFrame * theta);
                    final double sinTheta = Math.sin(myCurFrame * theta);
                    int[][] tRotX = new int[src[0].length][src[0][0].length];
                    int[][] tRotY = new int[src[0].length][src[0][0].length];

                    for (int y = 0; y < src[0].length; y++) {
                        for (int x = 0; x < src[0][0].length; x++) {
                            tRotX[y][x] = (int) Math.round(((x - xOffs) * cosTheta - (y - yOffs) * sinTheta + xOffs));
                            tRotY[y][x] = (int) Math.round(((x - xOffs) * sinTheta + (y - yOffs) * cosTheta + yOffs));
                        }
                    }

                    for(int z = 0;z < src.length; z++) {
                        for (int x = 0; x < src[0][0].length; x++) {

                            int max_pixel = Integer.MIN_VALUE;

                            int dCoord = 0;
                            for (int y = 0; y < src[0].length; y++) {
                                if(
                                        tRotX[y][x] >= 0 &&
                                                tRotX[y][x] < src[0][0].length &&
                                                tRotY[y][x] >= 0 &&
                                                tRotY[y][x] < src[0].length &&
                                                src[z][tRotY[y][x]][tRotX[y][x]] > max_pixel
                                ){
                                    max_pixel = src[z][tRotY[y][x]][tRotX[y][x]];
                                    dCoord = y;
                                }
                            }

                            // Same front-of-maximum mask test as the single-thread version.
                            for (int y = 0; y < dCoord; y++) {
                                if(
                                        tRotX[y][x] >= 0 &&
                                                tRotX[y][x] < src[0][0].length &&
                                                tRotY[y][x] >= 0 &&
                                                tRotY[y][x] < src[0].length &&
                                                mask[z][tRotY[y][x]][tRotX[y][x]]
                                ){
                                    max_pixel = -1;
                                }
                            }
                            theMIP[myCurFrame][z][x] = max_pixel;
                        }
                    }
                }
            });

        }

        // Busy-waits until the pool reports that every frame task has finished.
        exec.shutdown();
        while(!exec.isTerminated()){}

        LOGGER.log(Level.INFO, String.format("Runtime: %.5f seconds.",((System.nanoTime() - timer) / 1E9)));

        return theMIP;

    }

    /**
     * Masked float entry point; mask must match the [z][y][x] shape of in.
     */
    public static float[][][] createMIP(float[][][] in, boolean[][][] mask, int frames){
        return mp ? createMIP_MP(in,mask,frames) : createMIP_SP(in,mask,frames);
    }

    /**
     * Single-thread masked float projection, with the same two-pass steps as the int version.
     * Values are read as float, but the rotation runs in double.
     */
    private static float[][][] createMIP_SP(float[][][] src, boolean[][][] mask, int frames) {
        long timer = System.nanoTime();

        float[][][] theMIP = new float[frames][src.length][src[0][0].length];
        double theta = calcTheta(frames);
        double yOffs = src[0].length / 2f;
        double xOffs = src[0][0].length / 2f;
        double cosTheta, sinTheta;
        int[][] tRotX   = new int[src[0].length][src[0][0].length];
        int[][] tRotY   = new int[src[0].length][src[0][0].length];


        for(int frame = 0;frame < frames; frame++) {
            double theta4Frame = frame * theta;
            cosTheta    = Math.cos(theta4Frame);
            sinTheta    = Math.sin(theta4Frame);

            for (int y = 0; y < src[0].length; y++) {
                for (int x = 0; x < src[0][0].length; x++) {
                    tRotX[y][x] = (int) Math.round(((x - xOffs) * cosTheta - (y - yOffs) * sinTheta + xOffs));
                    tRotY[y][x] = (int) Math.round(((x - xOffs) * sinTheta + (y - yOffs) * cosTheta + yOffs));
                }
            }

            for(int z = 0; z < src.length; z++) {
                for (int x = 0; x < src[0][0].length; x++) {
                    // -Float.MAX_VALUE is the most negative finite float, so any larger in-bounds
                    // sample replaces it. A ray with no in-bounds sample stores -Float.MAX_VALUE,
                    // and NaN samples never pass the > test.
                    float max_pixel = -Float.MAX_VALUE;
                    int dCoord = 0;
                    for (int y = 0; y < src[0].length; y++) {
                        if(
                                tRotX[y][x] >= 0 &&
                                        tRotX[y][x] < src[0][0].length &&
                                        tRotY[y][x] >= 0 &&
                                        tRotY[y][x] < src[0].length &&
                                        src[z][tRotY[y][x]][tRotX[y][x]] > max_pixel
                        ) {
                            max_pixel = src[z][tRotY[y][x]][tRotX[y][x]];
                            dCoord = y;
                        }
                    }
                    // Only samples before dCoord are tested; a set mask there turns the pixel into
                    // -1.0f.
                    for (int y = 0; y < dCoord; y++) {
                        if(
                                tRotX[y][x] >= 0 &&
                                        tRotX[y][x] < src[0][0].length &&
                                        tRotY[y][x] >= 0 &&
                                        tRotY[y][x] < src[0].length &&
                                        mask[z][tRotY[y][x]][tRotX[y][x]]
                        ){
                            max_pixel = -1;
                        }
                    }
                    theMIP[frame][z][x] = max_pixel;
                }
            }
        }

        LOGGER.log(Level.INFO, String.format("Runtime: %.5f seconds.",((System.nanoTime() - timer) / 1E9)));

        return theMIP;
    }

    /**
     * Thread-pool masked float projection, one task per frame, each with its own lookup tables and
     * output slice.
     */
    private static float[][][] createMIP_MP(float[][][] src,boolean[][][] mask,int frames){
        long timer = System.nanoTime();

        float[][][] theMIP = new float[frames][src.length][src[0][0].length];
        final double theta = calcTheta(frames);
        final double yOffs = src[0].length / 2f;
        final double xOffs = src[0][0].length / 2f;
        ExecutorService exec = Executors.newWorkStealingPool();


        for(int i = 0;i < frames; i++){
            final int curFrame = i;

            exec.execute(new Runnable() {
                @Override
                public void run() {
                    final int myCurFrame = curFrame;
                    final double cosTheta = Math.cos(myCurFrame * theta);
                    final double sinTheta = Math.sin(myCurFrame * theta);
                    int[][] tRotX = new int[src[0].length][src[0][0].length];
                    int[][] tRotY = new int[src[0].length][src[0][0].length];

                    for (int y = 0; y < src[0].length; y++) {
                        for (int x = 0; x < src[0][0].length; x++) {
                            tRotX[y][x] = (int) Math.round(((x - xOffs) * cosTheta - (y - yOffs) * sinTheta + xOffs));
                            tRotY[y][x] = (int) Math.round(((x - xOffs) * sinTheta + (y - yOffs) * cosTheta + yOffs));
                        }
                    }

                    for(int z = 0;z < src.length; z++) {
                        for (int x = 0; x < src[0][0].length; x++) {

                            float max_pixel = -Float.MAX_VALUE;

                            int dCoord = 0;
                            for (int y = 0; y < src[0].length; y++) {
                                if(
                                        tRotX[y][x] >= 0 &&
                                                tRotX[y][x] < src[0][0].length &&
                                                tRotY[y][x] >= 0 &&
                                                tRotY[y][x] < src[0].length &&
                                                src[z][tRotY[y][x]][tRotX[y][x]] > max_pixel
                                ){
                                    max_pixel = src[z][tRotY[y][x]][tRotX[y][x]];
                                    dCoord = y;
                                }
                            }

                            // Front-of-maximum mask test, as in the single-thread float version.
                            for (int y = 0; y < dCoord; y++) {
                                if(
                                        tRotX[y][x] >= 0 &&
                                                tRotX[y][x] < src[0][0].length &&
                                                tRotY[y][x] >= 0 &&
                                                tRotY[y][x] < src[0].length &&
                                                mask[z][tRotY[y][x]][tRotX[y][x]]
                                ){
                                    max_pixel = -1;
                                }
                            }
                            theMIP[myCurFrame][z][x] = max_pixel;
                        }
                    }
                }
            });

        }

        // The pool is drained before the result is logged and returned.
        exec.shutdown();
        while(!exec.isTerminated()){}

        LOGGER.log(Level.INFO, String.format("Runtime: %.5f seconds.",((System.nanoTime() - timer) / 1E9)));

        return theMIP;

    }

    /**
     * Masked double entry point, with the same mask shape rule as the other masked overloads.
     */
    public static double[][][] createMIP(double[][][] in, boolean[][][] mask, int frames){
        return mp ? createMIP_MP(in,mask,frames) : createMIP_SP(in,mask,frames);
    }

    /**
     * Single-thread masked double projection in do-while form. Like the other do-while versions,
     * it needs frames and every dimension of src to be at least 1.
     */
    private static double[][][] createMIP_SP(double[][][] src, boolean[][][] mask, int frames) {
        long timer = System.nanoTime();

        double[][][] theMIP = new double[frames][src.length][src[0][0].length];
        double theta = calcTheta(frames);
        double yOffs = src[0].length / 2.0;
        double xOffs = src[0][0].length / 2.0;
        double theta4Frame;
        double cosTheta, sinTheta;
        int[][] tRotX   = new int[src[0].length][src[0][0].length];
        int[][] tRotY   = new int[src[0].length][src[0][0].length];


        int frame = 0;
        do {
            theta4Frame = frame * theta;
            cosTheta    = Math.cos(theta4Frame);
            sinTheta    = Math.sin(theta4Frame);

            int y = 0;
            do {
                int x = 0;
                do {
                    tRotX[y][x] = (int) Math.round(((x - xOffs) * cosTheta - (y - yOffs) * sinTheta + xOffs));
                    tRotY[y][x] = (int) Math.round(((x - xOffs) * sinTheta + (y - yOffs) * cosTheta + yOffs));
                } while(++x < src[0][0].length);
            } while(++y < src[0].length);

            // For each (z, x) pixel, a maximum pass is followed by a mask pass, both as do-while
            // loops.
            int z = 0;
            do {
                int x = 0;
                do {
                    // -Double.MAX_VALUE lets any larger in-bounds sample win; it is also what a
                    // ray with no in-bounds sample stores.
                    double max_pixel = -Double.MAX_VALUE;
                    int dCoord = 0;
                    y = 0;
                    do {
                        if(
                                tRotX[y][x] >= 0 &&
                                        tRotX[y][x] < src[0][0].length &&
                                        tRotY[y][x] >= 0 &&
                                        tRotY[y][x] < src[0].length &&
                                        src[z][tRotY[y][x]][tRotX[y][x]] > max_pixel
                        ) {
                            max_pixel = src[z][tRotY[y][x]][tRotX[y][x]];
                            dCoord = y;
                        }
                    } while(++y < src[0].length);
                    // Because this is a do-while, position y = 0 is tested even when dCoord is 0,
                    // so a set mask at y = 0 gives -1 even if the maximum itself sits at y = 0.
                    // With dCoord = 3, positions 0, 1 and 2 are tested.
                    y = 0;
                    do {
                        if(
                                tRotX[y][x] >= 0 &&
                                        tRotX[y][x] < src[0][0].length &&
                                        tRotY[y][x] >= 0 &&
                                        tRotY[y][x] < src[0].length &&
                                        mask[z][tRotY[y][x]][tRotX[y][x]]
                        ){
                            max_pixel = -1;
                        }
                    } while(++y < dCoord);
                    theMIP[frame][z][x] = max_pixel;
                } while(++x < src[0][0].length);
            } while(++z < src.length);
        } while(++frame < frames);

        LOGGER.log(Level.INFO, String.format("Runtime: %.5f seconds.",((System.nanoTime() - timer) / 1E9)));

        return theMIP;
    }

    /**
     * Thread-pool masked double projection, one task per frame, with the same do-while scans as
     * the single-thread double version.
     */
    private static double[][][] createMIP_MP(double[][][] src,boolean[][][] mask,int frames){
        long timer = System.nanoTime();

        final double[][][] theMIP = new double[frames][src.length][src[0][0].length];
        final double theta = calcTheta(frames);
        final double yOffs = src[0].length / 2.0;
        final double xOffs = src[0][0].length / 2.0;
        ExecutorService exec = Executors.newWorkStealingPool();

        // The do-while submits frame 0 before testing, so frames must be at least 1. With 0, the
        // write for frame 0 fails on the worker thread, not on the caller's thread.
        int frame = 0;
        do {
            final int curFrame = frame;
            exec.execute(new Runnable() {
                @Override
                public void run() {
                    int myCurFrame = curFrame;
                    // cos and sin are derived inside the task from its frame index and the
                    // captured step.
                    double cosTheta = Math.cos(myCurFrame*theta);
                    double sinTheta = Math.sin(myCurFrame*theta);
                    int[][] tRotX = new int[src[0].length][src[0][0].length];
                    int[][] tRotY = new int[src[0].length][src[0][0].length];

                    int y = 0;
                    do {
                        int x = 0;
                        do {
                            tRotX[y][x] = (int)Math.round(((x - xOffs) * cosTheta - (y - yOffs) * sinTheta + xOffs));
                            tRotY[y][x] = (int)Math.round(((x - xOffs) * sinTheta + (y - yOffs) * cosTheta + yOffs));
                        } while (++x < src[0][0].length);
                    } while (++y < src[0].length);


                    int z = 0;
                    do {
                        int x = 0;
                        do {
                            double max_pixel = -Double.MAX_VALUE;
                            int dCoord = 0;
                            y = 0;
                            do {
                                if (
                                        tRotX[y][x] >= 0 &&
                                                tRotX[y][x] < src[0][0].length &&
                                                tRotY[y][x] >= 0 &&
                                                tRotY[y][x] < src[0].length &&
                                                src[z][tRotY[y][x]][tRotX[y][x]] > max_pixel
                                        ) {
                                    max_pixel = src[z][tRotY[y][x]][tRotX[y][x]];
                                    dCoord = y;
                                }
                            } while (++y < src[0].length);
                            // Same do-while mask scan as the single-thread double version, testing
                            // y = 0 first whatever dCoord is.
                            y = 0;
                            do {
                                if (
                                        tRotX[y][x] >= 0 &&
                                                tRotX[y][x] < src[0][0].length &&
                                                tRotY[y][x] >= 0 &&
                                                tRotY[y][x] < src[0].length &&
                                                mask[z][tRotY[y][x]][tRotX[y][x]]
                                        ) {
                                    max_pixel = -1;
                                }
                            } while (++y < dCoord);
                            theMIP[myCurFrame][z][x] = max_pixel;
                        } while (++x < src[0][0].length);
                    } while (++z < src.length);


                }
            });

        } while(++frame < frames);

        // Spins until termination so every slice of theMIP is filled before it is returned.
        exec.shutdown();
        while(!exec.isTerminated()){}

        LOGGER.log(Level.INFO, String.format("Runtime: %.5f seconds.",((System.nanoTime() - timer) / 1E9)));

        return theMIP;

    }




    /**
     * shineThrough sets how far the mask scan reaches: false stops it at the maximum, and true
     * makes it cover the whole ray.
     */
    public static double[][][] createMIP(double[][][] in, boolean[][][] mask, boolean shineThrough, int frames){
        return mp ? createMIP_MP(in,mask,shineThrough,frames) : createMIP_SP(in,mask,shineThrough,frames);
    }

    /**
     * Single-thread double projection with a switchable mask reach; otherwise it follows the
     * masked double version step by step.
     */
    private static double[][][] createMIP_SP(double[][][] src, boolean[][][] mask,boolean shineThrough, int frames) {
        long timer = System.nanoTime();

        double[][][] theMIP = new double[frames][src.length][src[0][0].length];
        double theta = calcTheta(frames);
        double yOffs = src[0].length / 2.0;
        double xOffs = src[0][0].length / 2.0;
        double theta4Frame;
        double cosTheta, sinTheta;
        int[][] tRotX   = new int[src[0].length][src[0][0].length];
        int[][] tRotY   = new int[src[0].length][src[0][0].length];


        int frame = 0;
        do {
            theta4Frame = frame * theta;
            cosTheta    = Math.cos(theta4Frame);
            sinTheta    = Math.sin(theta4Frame);

            int y = 0;
            do {
                int x = 0;
                do {
                    tRotX[y][x] = (int) Math.round(((x - xOffs) * cosTheta - (y - yOffs) * sinTheta + xOffs));
                    tRotY[y][x] = (int) Math.round(((x - xOffs) * sinTheta + (y - yOffs) * cosTheta + yOffs));
                } while(++x < src[0][0].length);
            } while(++y < src[0].length);

            int z = 0;
            do {
                int x = 0;
                do {

                    // The running maximum starts at the most negative finite double, which is also
                    // what a ray with no in-bounds sample stores.
                    double max_pixel = -Double.MAX_VALUE;

                    int dCoord = 0;

                    y = 0;
                    do {
                        if(
                                tRotX[y][x] >= 0 &&
                                        tRotX[y][x] < src[0][0].length &&
                                        tRotY[y][x] >= 0 &&
                                        tRotY[y][x] < src[0].length &&
                                        src[z][tRotY[y][x]][tRotX[y][x]] > max_pixel
                        ) {
                            max_pixel = src[z][tRotY[y][x]][tRotX[y][x]];
                            dCoord = y;
                        }
                    } while(++y < src[0].length);

                    // With shineThrough true, the scan covers every y, so a masked sample anywhere
                    // on the ray, even behind the maximum, yields -1. With it false, the scan
                    // stops before dCoord, but still tests y = 0 at least once.
                    y = 0;
                    do {
                        if(
                                tRotX[y][x] >= 0 &&
                                        tRotX[y][x] < src[0][0].length &&
                                        tRotY[y][x] >= 0 &&
                                        tRotY[y][x] < src[0].length &&
                                        mask[z][tRotY[y][x]][tRotX[y][x]]
                        ){
                            max_pixel = -1;
                        }
                    } while(++y < ( (shineThrough) ? src[0].length : dCoord));
                    theMIP[frame][z][x] = max_pixel;
                } while(++x < src[0][0].length);
            } while(++z < src.length);
        } while(++frame < frames);

        LOGGER.log(Level.INFO, String.format("Runtime: %.5f seconds.",((System.nanoTime() - timer) / 1E9)));

        return theMIP;
    }

    /**
     * Thread-pool version of the shineThrough projection, one task per frame, each with its own
     * lookup tables.
     */
    private static double[][][] createMIP_MP(double[][][] src,boolean[][][] mask,boolean shineThrough ,int frames){
        long timer = System.nanoTime();

        final double[][][] theMIP = new double[frames][src.length][src[0][0].length];
        final double theta = calcTheta(frames);
        final double yOffs = src[0].length / 2.0;
        final double xOffs = src[0][0].length / 2.0;
        // Final copy of the flag, captured by each anonymous Runnable.
        final boolean fShineThrough = shineThrough;
        ExecutorService exec = Executors.newWorkStealingPool();

        int frame = 0;
        do {
            final int curFrame = frame;
            exec.execute(new Runnable() {
                @Override
                public void run() {
                    final int myCurFrame = curFrame;
                    double cosTheta = Math.cos(myCurFrame*theta);
                    double sinTheta = Math.sin(myCurFrame*theta);
                    int[][] tRotX = new int[src[0].length][src[0][0].length];
                    int[][] tRotY = new int[src[0].length][src[0][0].length];

                    int y = 0;
                    do {
                        int x = 0;
                        do {
                            tRotX[y][x] = (int)Math.round(((x - xOffs) * cosTheta - (y - yOffs) * sinTheta + xOffs));
                            tRotY[y][x] = (int)Math.round(((x - xOffs) * sinTheta + (y - yOffs) * cosTheta + yOffs));
                        } while (++x < src[0][0].length);
                    } while (++y < src[0].length);


                    int z = 0;
                    do {
                        int x = 0;
                        do {
                            double max_pixel = -Double.MAX_VALUE;
                            int dCoord = 0;
                            y = 0;
                            do {
                                if (
                                        tRotX[y][x] >= 0 &&
                                                tRotX[y][x] < src[0][0].length &&
                                                tRotY[y][x] >= 0 &&
                                                tRotY[y][x] < src[0].length &&
                                                src[z][tRotY[y][x]][tRotX[y][x]] > max_pixel
                                        ) {
                                    max_pixel = src[z][tRotY[y][x]][tRotX[y][x]];
                                    dCoord = y;
                                }
                            } while (++y < src[0].length);
                            // The mask scan runs to the end of the ray when fShineThrough is true,
                            // otherwise up to dCoord; y = 0 is always tested.
                            y = 0;
                            do {
                                if (
                                        tRotX[y][x] >= 0 &&
                                                tRotX[y][x] < src[0][0].length &&
                                                tRotY[y][x] >= 0 &&
                                                tRotY[y][x] < src[0].length &&
                                                mask[z][tRotY[y][x]][tRotX[y][x]]
                                        ) {
                                    max_pixel = -1;
                                }
                            } while (++y < (fShineThrough ? src[0].length : dCoord));
                            theMIP[myCurFrame][z][x] = max_pixel;
                        } while (++x < src[0][0].length);
                    } while (++z < src.length);


                }
            });

        } while(++frame < frames);

        // Returns only after all frame tasks have ended.
        exec.shutdown();
        while(!exec.isTerminated()){}

        LOGGER.log(Level.INFO, String.format("Runtime: %.5f seconds.",((System.nanoTime() - timer) / 1E9)));

        return theMIP;

    }

    /**
     * Rotates one point about the centre of a width x height plane by theta radians, using the
     * same formula as the projection lookups, and returns the rounded result as a new coords2D.
     */
    public static coords2D rotatePoint(coords2D ptToRotate, int width, int height, double theta){

        double cosTheta = Math.cos(theta);
        double sinTheta = Math.sin(theta);
        // height and width are ints, so / 2 truncates before the value is widened: a height of 5
        // gives a centre of 2.0, whereas createMIP uses 2.5 for the same size.
        double yOffs = height / 2;
        double xOffs = width / 2;
        double dRotX,dRotY,yPos,xPos;
        int iRotX,iRotY;

        // Shifts to centre-relative coordinates, rotates, then shifts back, as in the createMIP
        // lookups.
        yPos    = ptToRotate.getY()-yOffs;
        xPos    = ptToRotate.getX()-xOffs;
        dRotX   = xPos * cosTheta - yPos * sinTheta;
        dRotY   = xPos * sinTheta + yPos * cosTheta;
        // Math.rint rounds halves to the even integer, so 2.5 becomes 2 and 3.5 becomes 4, while
        // the Math.round used in createMIP rounds halves up (2.5 becomes 3).
        iRotX   =  (int) Math.rint((dRotX+xOffs));
        iRotY   =  (int) Math.rint((dRotY+yOffs));

        // No bounds check is made, so the returned coordinates can lie outside 0..width-1 and
        // 0..height-1 when the turned point leaves the plane.
        return new coords2D(iRotX,iRotY);
    }

}
