package lorneVio;
import lorneVio.geom.coords3D;
import java.util.ArrayDeque;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MatrixOps {

    private static final Logger LOGGER = Logger.getLogger(MatrixOps.class.getName());

    /**
     * The result is built in a scratch volume and copied into target only at the end. If the
     * recursive pass overflows, its partial result is thrown away and the second pass starts from
     * an all-zero volume. The copy uses target's shape, and the grow uses source's, so source and
     * target must have the same dimensions or an index will fall outside the array. Returns true
     * only when the seed voxel itself is accepted.
     */
    public static boolean growFromPoint(double[][][] source, double[][][] target,
                                        double threshold, int Z, int Y, int X, int growMethod) {
        boolean status;
        double[][][] dest;

        try {
            dest = new double[target.length][target[0].length][target[0][0].length];
            // Recursion depth grows with the size of the connected region, so a large region
            // throws StackOverflowError here rather than failing outright.
            status = growFromPointRecur(source, dest, threshold, Z, Y, X, growMethod);
        } catch (StackOverflowError soe) {
            // deep regions overflow the recursive version; fall back to an explicit stack
            String msg = "";
            if (soe.getStackTrace().length > 0) {
                StackTraceElement ste = soe.getStackTrace()[0];

                msg = String.format("%s(%d)", ste.getFileName(), ste.getLineNumber());
            }
            msg = soe.getClass().getName().concat(":").concat(msg);
            msg = msg.concat("\nRe-running using slower, non-recursive algorithm");
            LOGGER.log(Level.WARNING,msg);
            LOGGER.log(Level.INFO,"Re-running using slower non-recursive algorithm");

            // A fresh volume is needed because the overflowed run already marked voxels, and
            // checkCoords would treat those voxels as done.
            dest = new double[target.length][target[0].length][target[0][0].length];
            status = growFromPointUnrolled(source,dest,threshold,Z,Y,X,growMethod);
        }

        // Rows are copied into the caller's existing arrays rather than replacing the target
        // reference, so any other holder of target sees the result.
        for (int z = 0 ; z < target.length ; z++) {
            for (int y = 0 ; y < target[0].length ; y++) {
                System.arraycopy(dest[z][y], 0, target[z][y], 0, target[0][0].length);
            }
        }

        return status;
    }

    /**
     * Float twin of the double version above, with the same shape rules, fallback and return
     * value.
     */
    public static boolean growFromPoint(float[][][] source, float[][][] target,
                                        float threshold, int Z, int Y, int X, int growMethod) {
        boolean status;
        float[][][] dest;

        try {
            dest = new float[target.length][target[0].length][target[0][0].length];
            status = growFromPointRecur(source, dest, threshold, Z, Y, X, growMethod);
        } catch (StackOverflowError soe) {
            String msg = "";
            if (soe.getStackTrace().length > 0) {
                StackTraceElement ste = soe.getStackTrace()[0];

                msg = String.format("%s(%d)", ste.getFileName(), ste.getLineNumber());
            }
            msg = soe.getClass().getName().concat(":").concat(msg);
            msg = msg.concat("\nRe-running using slower, non-recursive algorithm");
            LOGGER.log(Level.WARNING,msg);
            LOGGER.log(Level.INFO,"Re-running using slower non-recursive algorithm");

            dest = new float[target.length][target[0].length][target[0][0].length];
            status = growFromPointUnrolled(source,dest,threshold,Z,Y,X,growMethod);
        }

        for (int z = 0 ; z < target.length ; z++) {
            for (int y = 0 ; y < target[0].length ; y++) {
                System.arraycopy(dest[z][y], 0, target[z][y], 0, target[0][0].length);
            }
        }

        return status;
    }

    private static boolean growFromPointRecur(double[][][] input, double[][][] output,
                                              double threshold, int z, int y, int x, int growMethod) {
        final int method = growMethod;
        final double[][][] src;
        final double[][][] dst;
        final double thresh;
        final int maxX , maxY , maxZ;
        final int [] steps;

        src = input;
        dst = output;
        thresh = threshold;
        maxX = src[0][0].length;
        maxY = src[0].length;
        maxZ = src.length;
        steps = new int[]{-1, 0, 1};

        // A voxel counts as visited once dst holds the same value as src. dst starts at zero, so a
        // voxel whose source value is 0 always looks visited and is never grown into, even when
        // the threshold is 0 or below.
        class checkCoordsClass {
            // inside the volume, not yet copied to dst, and at or above the threshold
            public boolean checkCoords(int newX, int newY, int newZ) {
                return newX >= 0 && newY >= 0 && newZ >= 0 && newX < maxX && newY < maxY && newZ < maxZ &&
                        src[newZ][newY][newX] != dst[newZ][newY][newX] && src[newZ][newY][newX] >= thresh;
            }

            public boolean growVolumeFromPoint(int Z, int Y, int X) {
                boolean result;
                // checkCoords takes x, y, z while this method takes Z, Y, X, so the argument order
                // is reversed on purpose.
                if (result = checkCoords(X, Y, Z)) {
                    dst[Z][Y][X] = src[Z][Y][X];
                    // growMethod limits the neighbour distance (1 = faces, 2 = edges, 3 = corners)
                    for (int z : steps) {
                        for (int y : steps) {
                            for (int x : steps) {
                                // The distance is the count of non-zero offsets. growMethod 1
                                // reaches 6 neighbours, 2 reaches 18 and 3 reaches all 26. A value
                                // of 0 or less fills only the seed.
                                int distance = Math.abs(z) + Math.abs(y) + Math.abs(x);
                                if (distance <= method && distance > 0)
                                    growVolumeFromPoint(Z + z, Y + y, X + x);
                            }
                        }
                    }
                }
                return result;
            }

        };

        checkCoordsClass ccc = new checkCoordsClass();
        return ccc.growVolumeFromPoint(z, y, x);
    }

    private static boolean growFromPointRecur(float[][][] input, float[][][] output,
                                              float threshold, int z, int y, int x, int growMethod) {
        final int method = growMethod;
        final float[][][] src;
        final float[][][] dst;
        // The float threshold is widened to double. Every float is exactly representable as a
        // double, so the comparison gives the same result as it would in float.
        final double thresh;
        final int maxX , maxY , maxZ;
        final int [] steps;

        src = input;
        dst = output;
        thresh = threshold;
        maxX = src[0][0].length;
        maxY = src[0].length;
        maxZ = src.length;
        steps = new int[]{-1, 0, 1};

        class checkCoordsClass {
            public boolean checkCoords(int newX, int newY, int newZ) {
                return newX >= 0 && newY >= 0 && newZ >= 0 && newX < maxX && newY < maxY && newZ < maxZ &&
                        src[newZ][newY][newX] != dst[newZ][newY][newX] && src[newZ][newY][newX] >= thresh;
            }

            public boolean growVolumeFromPoint(int Z, int Y, int X) {
                boolean result;
                if (result = checkCoords(X, Y, Z)) {
                    dst[Z][Y][X] = src[Z][Y][X];
                    for (int z : steps) {
                        for (int y : steps) {
                            for (int x : steps) {
                                int distance = Math.abs(z) + Math.abs(y) + Math.abs(x);
                                if (distance <= method && distance > 0)
                                    growVolumeFromPoint(Z + z, Y + y, X + x);
                            }
                        }
                    }
                }
                return result;
            }

        };

        checkCoordsClass ccc = new checkCoordsClass();
        return ccc.growVolumeFromPoint(z, y, x);
    }

    /**
     * Explicit-stack equivalent of growFromPointRecur. It marks the same voxels but runs in heap
     * memory, so region size is bounded by the heap rather than the thread stack.
     */
    private static boolean growFromPointUnrolled(double[][][] input, double[][][] output,
                                                 double threshold, int z, int y, int x, int growMethod) {
        final int method = growMethod;
        final double[][][] src;
        final double[][][] dst;
        final double thresh;
        final int maxX , maxY , maxZ;
        final int [] steps;

        src = input;
        dst = output;
        thresh = threshold;
        maxX = src[0][0].length;
        maxY = src[0].length;
        maxZ = src.length;
        steps = new int[]{-1, 0, 1};

        class checkCoordsClass {
            public boolean checkCoords(int newX, int newY, int newZ) {
                return newX >= 0 && newY >= 0 && newZ >= 0 && newX < maxX && newY < maxY && newZ < maxZ &&
                        src[newZ][newY][newX] != dst[newZ][newY][newX] && src[newZ][newY][newX] >= thresh;
            }

            public boolean growVolumeFromPoint(int Z, int Y, int X) {
                final ArrayDeque<coords3D> stack;

                stack = new ArrayDeque<coords3D>();

                // The seed is tested first so the return value matches the recursive version:
                // false when the seed is out of bounds, below the threshold or already copied.
                if (checkCoords(X,Y,Z)) {
                    stack.push(new coords3D(X, Y, Z));

                    while (!stack.isEmpty()) {
                        final coords3D n;

                        n = stack.pop();

                        // Neighbours are pushed without being checked, and the same voxel may be
                        // pushed several times by different neighbours. This re-check on pop is
                        // what keeps each voxel from being copied and expanded more than once.
                        if (checkCoords(n.getX(),n.getY(),n.getZ())) {

                            dst[n.getZ()][n.getY()][n.getX()] = src[n.getZ()][n.getY()][n.getX()];

                            for (int z : steps) {
                                for (int y : steps) {
                                    for (int x : steps) {
                                        int distance = Math.abs(z) + Math.abs(y) + Math.abs(x);
                                        if (distance > 0 && distance <= method) {
                                            stack.push(new coords3D(n.getX(x), n.getY(y), n.getZ(z)));
                                        }
                                    }
                                }
                            }
                        }
                    }
                    return true;
                }

                return false;
            }
        }

        checkCoordsClass ccc = new checkCoordsClass();
        return ccc.growVolumeFromPoint(z,y,x);
    }

    /**
     * Float twin of the double explicit-stack version above.
     */
    private static boolean growFromPointUnrolled(float[][][] input, float[][][] output,
                                                 float threshold, int z, int y, int x, int growMethod) {
        final int method = growMethod;
        final float[][][] src;
        final float[][][] dst;
        final float thresh;
        final int maxX , maxY , maxZ;
        final int [] steps;

        src = input;
        dst = output;
        thresh = threshold;
        maxX = src[0][0].length;
        maxY = src[0].length;
        maxZ = src.length;
        steps = new int[]{-1, 0, 1};

        class checkCoordsClass {
            public boolean checkCoords(int newX, int newY, int newZ) {
                return newX >= 0 && newY >= 0 && newZ >= 0 && newX < maxX && newY < maxY && newZ < maxZ &&
                        src[newZ][newY][newX] != dst[newZ][newY][newX] && src[newZ][newY][newX] >= thresh;
            }

            public boolean growVolumeFromPoint(int Z, int Y, int X) {
                final ArrayDeque<coords3D> stack;

                stack = new ArrayDeque<coords3D>();

                if (checkCoords(X,Y,Z)) {
                    stack.push(new coords3D(X, Y, Z));

                    while (!stack.isEmpty()) {
                        final coords3D n;

                        n = stack.pop();

                        if (checkCoords(n.getX(),n.getY(),n.getZ())) {

                            dst[n.getZ()][n.getY()][n.getX()] = src[n.getZ()][n.getY()][n.getX()];

                            for (int z : steps) {
                                for (int y : steps) {
                                    for (int x : steps) {
                                        int distance = Math.abs(z) + Math.abs(y) + Math.abs(x);
                                        if (distance > 0 && distance <= method) {
                                            stack.push(new coords3D(n.getX(x), n.getY(y), n.getZ(z)));
                                        }
                                    }
                                }
                            }
                        }
                    }
                    return true;
                }

                return false;
            }
        }

        checkCoordsClass ccc = new checkCoordsClass();
        return ccc.growVolumeFromPoint(z,y,x);
    }

    /**
     * Unlike the array overloads, this one hands the newly built volume to target through setData
     * instead of copying into target's existing storage. It reads source through getData and sizes
     * the scratch volume from target's getZ, getY and getX.
     */
    public static boolean growFromPoint(VolumeWrapper source, VolumeWrapper target,
                                        double threshold, coords3D coords, int growMethod) {
        boolean status;
        double[][][] dest;

        try {
            dest = new double[target.getZ()][target.getY()][target.getX()];
            status = growFromPointRecur(source.getData(), dest, threshold, coords.getZ(), coords.getY(), coords.getX(), growMethod);
        } catch(StackOverflowError soe) {
            // The placeholder text is replaced whenever the error carries a stack trace.
            String msg = "dummy";
            if(soe.getStackTrace().length > 0) {
                StackTraceElement ste = soe.getStackTrace()[0];

                msg = String.format("%s(%d)",ste.getFileName(),ste.getLineNumber());
            }
            msg = soe.getClass().getName().concat(":").concat(msg);
            msg = msg.concat("\nRe-running using slower, non-recursive algorithm");
            LOGGER.log(Level.WARNING,msg);

            dest = new double[target.getZ()][target.getY()][target.getX()];
            status = growFromPointUnrolled(source.getData(), dest, threshold, coords.getZ(), coords.getY(), coords.getX(), growMethod);
        }

        target.setData(dest);

        return status;
    }

    /**
     * This only unpacks coords into Z, Y, X order for the array overload.
     */
    public static boolean growFromPoint(double[][][] input, double[][][] output, double threshold, coords3D coords, int growMethod) {
        return growFromPoint(input,output,threshold,coords.getZ(),coords.getY(),coords.getX(), growMethod);
    }

    /**
     * Treats the value at x as a peak and returns the mean of the two points where the values stop
     * falling on either side. For example, with source {1,3,5,9,5,3,1} and x=3, the right walk
     * ends at 6 and the left walk at 0, giving (1+1)/2 = 1. When x is the first or last index,
     * source[x] is returned unchanged.
     */
    private static double getGradient(double[] source, int x) {
        if (x > 0 && x < source.length - 1) {
            // Left of x, deltas[i] is the rise to the next element toward x. Right of x, it is the
            // drop from the previous element. In both cases a positive value means the series is
            // still falling away from x.
            double[] deltas = new double[source.length];

            for (int i = 0; i < source.length ; i++) {
                if (i == x) {
                    deltas[i] = 0.0;
                } else if (i < x) {
                    deltas[i] = source[i + 1] - source[i];
                } else {
                    deltas[i] = source[i - 1] - source[i];
                }
            }

            // walk outwards from x on both sides while the values keep falling
            int x1, x2;
            // The bounds stop at the first and last index, so both walks always end inside the
            // array, even when the series falls all the way to an edge.
            for (x1 = x + 1; x1 < (deltas.length-1) && deltas[x1] > 0.0; x1++);
            for (x2 = x - 1; x2 > 0 && deltas[x2] > 0.0; x2--);

            LOGGER.log(Level.INFO,String.format("\t%.4f, %.4f", source[x2], source[x1]));

            return (source[x2] + source[x1]) / 2.0;

        }
        return source[x];
    }

    /**
     * Mask variant: the target marks accepted voxels as true instead of copying their values.
     * Because the visited test is !dst, a voxel with source value 0 can be included when the
     * threshold allows it.
     */
    public static boolean growFromPoint(double[][][] source, boolean[][][] target, double threshold, coords3D coords, int growMethod) {
        boolean status;
        boolean[][][] dest;

        try {
            dest = new boolean[target.length][target[0].length][target[0][0].length];
            status = growFromPointRecur(source,dest,threshold,coords, growMethod);
        } catch(StackOverflowError soe) {
            String msg = "dummy";
            if(soe.getStackTrace().length > 0) {
                StackTraceElement ste = soe.getStackTrace()[0];
                msg = String.format("%s(%d)",ste.getFileName(),ste.getLineNumber());
            }

            LOGGER.log(Level.WARNING,String.format("%s:%s",soe.getClass().getName(),msg));
            LOGGER.log(Level.INFO,"Re-running using slower non-recursive algorithm");

            dest = new boolean[target.length][target[0].length][target[0][0].length];
            // The fallback gets a new mask because voxels already marked true by the failed run
            // would block the regrow.
            status = growFromPointUnrolled(source,dest,threshold,coords,growMethod);
        }

        for (int z = 0 ; z < target.length ; z++) {
            for (int y = 0 ; y < target[0].length ;  y++) {
                System.arraycopy(dest[z][y], 0, target[z][y], 0, target[0][0].length);
            }
        }

        return status;
    }

    /**
     * Unlike the value-copy versions, the seed here comes from coords. The visited flag is the
     * mask itself, so the grow does not depend on the source values being non-zero.
     */
    private static boolean growFromPointRecur(double[][][] src, boolean[][][] dst,double thresh,coords3D coords, int growMethod) {
        final int maxX,maxY,maxZ;
        final int[] steps;

        maxX = src[0][0].length;
        maxY = src[0].length;
        maxZ = src.length;
        steps = new int[] {-1,0,1};

        class checkCoordsClass {
            public boolean checkCoords(int newX, int newY, int newZ) {
                return newX >= 0 && newY >= 0 && newZ >= 0 && newX < maxX && newY < maxY && newZ < maxZ &&
                        !dst[newZ][newY][newX] && src[newZ][newY][newX] >= thresh;
            }

            public boolean growVolumeFromPoint(int Z, int Y, int X) {
                if (checkCoords(X, Y, Z)) {
                    dst[Z][Y][X] = true;
                    for (int z : steps)
                        for (int y : steps)
                            for (int x : steps) {
                                int distance = Math.abs(z) + Math.abs(y) + Math.abs(x);
                                if (distance > 0 && distance <= growMethod)
                                    growVolumeFromPoint(Z + z, Y + y, X + x);
                            }
                    return true;
                }

                return false;
            }
        }

        checkCoordsClass ccc = new checkCoordsClass();
        return ccc.growVolumeFromPoint(coords.getZ(),coords.getY(),coords.getX());
    }

    /**
     * Explicit-stack form of the mask grow. Duplicate pushes are filtered by the re-check on pop.
     */
    private static boolean growFromPointUnrolled(double[][][] src, boolean[][][] dst,
                                                 double thresh, coords3D coords, int growMethod) {
        final int maxX,maxY,maxZ;
        final int[] steps;

        maxX = src[0][0].length;
        maxY = src[0].length;
        maxZ = src.length;
        steps = new int[] {-1,0,1};

        class checkCoordsClass {
            public boolean checkCoords(int newX, int newY, int newZ) {
                return newX >= 0 && newY >= 0 && newZ >= 0 && newX < maxX && newY < maxY && newZ < maxZ &&
                        !dst[newZ][newY][newX] && src[newZ][newY][newX] >= thresh;
            }

            public boolean growVolumeFromPoint(int Z, int Y, int X) {
                final ArrayDeque<coords3D> stack;

                stack = new ArrayDeque<coords3D>();

                if (checkCoords(X,Y,Z)) {
                    stack.push(new coords3D(X,Y,Z));

                    while (!stack.isEmpty()) {
                        final coords3D n;

                        n = stack.pop();

                        if (checkCoords(n.getX(),n.getY(),n.getZ())) {
                            dst[n.getZ()][n.getY()][n.getX()] = true;

                            for (int z : steps)
                                for (int y: steps)
                                    for (int x : steps) {
                                        int distance = Math.abs(z) + Math.abs(y) + Math.abs(x);
                                        if (distance > 0 && distance <= growMethod) {
                                            stack.push(new coords3D(n.getX(x),n.getY(y),n.getZ(z)));
                                        }
                                    }
                        }
                    }

                    return true;
                }

                return false;
            }
        }

        checkCoordsClass ccc = new checkCoordsClass();
        return ccc.growVolumeFromPoint(coords.getZ(),coords.getY(),coords.getX());
    }

    /**
     * Grows through true voxels of the input mask. The output receives only voxels connected to
     * the seed under growMethod's neighbour rule. Input and output must have the same shape.
     */
    public static boolean growFromPoint(boolean[][][] input, boolean[][][] output, int Z, int Y, int X, int growMethod) {
        boolean status;
        boolean[][][] dest;

        try {
            dest = new boolean[output.length][output[0].length][output[0][0].length];
            status = growFromPointRecur(input,dest,Z,Y,X,growMethod);
        } catch(StackOverflowError soe) {
            String msg = "";
            if(soe.getStackTrace().length > 0) {
                StackTraceElement ste = soe.getStackTrace()[0];

                msg = String.format("%s(%d)",ste.getFileName(),ste.getLineNumber());
            }
            msg = soe.getClass().getName().concat(":").concat(msg);
            msg = msg.concat("\nRe-running using slower, non-recursive algorithm");
            LOGGER.log(Level.WARNING,msg);

            dest = new boolean[output.length][output[0].length][output[0][0].length];
            status = growFromPointUnrolled(input,dest,Z,Y,X,growMethod);
        }

        for (int z = 0 ; z < output.length ; z++) {
            for (int y = 0 ; y < output[0].length ;  y++) {
                System.arraycopy(dest[z][y], 0, output[z][y], 0, output[0][0].length);
            }
        }

        return status;
    }

    /**
     * Here the visited test is "src true and dst still false". A voxel is marked by copying src,
     * and that copied value is always true at this point.
     */
    private static boolean growFromPointRecur(boolean[][][] input, boolean[][][] output, int z, int y, int x, int growMethod) {
        final int method = growMethod;
        final boolean[][][] src;
        final boolean[][][] dst;
        final int maxX,maxY,maxZ;
        final int[] steps;

        src = input;
        dst = output;
        maxX = input[0][0].length;
        maxY = input[0].length;
        maxZ = input.length;
        steps = new int[]{-1, 0, 1};

        class checkCoordsClass {
            /**
             * The src and dst parameters shadow the captured finals of the same names. Callers
             * pass those same arrays.
             */
            public boolean checkCoords(int newX, int newY, int newZ, boolean[][][] src,boolean[][][] dst) {
                return newX >= 0 && newX < maxX && newY >= 0 && newY < maxY && newZ >= 0 && newZ < maxZ &&
                        src[newZ][newY][newX] && !dst[newZ][newY][newX];
            }

            public boolean growVolumeFromPoint(int Z, int Y, int X) {
                if (checkCoords(X, Y, Z,src,dst)) {
                    dst[Z][Y][X] = src[Z][Y][X];
                    for (int z : steps) {
                        for (int y : steps) {
                            for (int x : steps) {
                                int distance = Math.abs(z) + Math.abs(y) + Math.abs(x);
                                if (distance > 0 && distance <= method) {
                                    growVolumeFromPoint(Z + z, Y + y, X + x);
                                }
                            }
                        }
                    }

                    return true;
                }
                return false;
            }

        }

        checkCoordsClass ccc = new checkCoordsClass();
        return ccc.growVolumeFromPoint(z,y,x);
    }

    /**
     * Explicit-stack form of the mask-to-mask grow. It sets dst to true directly, which matches
     * copying src because checkCoords has already required src to be true.
     */
    private static boolean growFromPointUnrolled(boolean[][][] input, boolean[][][] output, int z, int y, int x, int growMethod) {
        final int method = growMethod;
        final boolean[][][] src;
        final boolean[][][] dst;
        final int maxX,maxY,maxZ;
        final int[] steps;

        src = input;
        dst = output;
        maxX = input[0][0].length;
        maxY = input[0].length;
        maxZ = input.length;
        steps = new int[]{-1, 0, 1};

        class checkCoordsClass {
            public boolean checkCoords(int newX, int newY, int newZ, boolean[][][] src,boolean[][][] dst) {
                return newX >= 0 && newX < maxX && newY >= 0 && newY < maxY && newZ >= 0 && newZ < maxZ &&
                        src[newZ][newY][newX] && !dst[newZ][newY][newX];
            }

            public boolean growVolumeFromPoint(int Z, int Y, int X) {
                final ArrayDeque<coords3D> stack;

                stack = new ArrayDeque<coords3D>();

                if (checkCoords(X,Y,Z,src,dst)) {
                    stack.push(new coords3D(X,Y,Z));

                    while (!stack.isEmpty()) {
                        final coords3D n;

                        n = stack.pop();

                        // This re-check drops voxels that were pushed more than once, or that were
                        // already filled after being pushed, before they are expanded again.
                        if (checkCoords(n.getX(),n.getY(),n.getZ(),src,dst)) {
                            dst[n.getZ()][n.getY()][n.getX()] = true;

                            for (int z : steps)
                                for (int y: steps)
                                    for (int x : steps) {
                                        int distance = Math.abs(z) + Math.abs(y) + Math.abs(x);
                                        if (distance > 0 && distance <= method) {
                                            stack.push(new coords3D(n.getX(x),n.getY(y),n.getZ(z)));
                                        }
                                    }
                        }
                    }

                    return true;
                }

                return false;
            }

        }

        checkCoordsClass ccc = new checkCoordsClass();
        return ccc.growVolumeFromPoint(z,y,x);
    }

}
