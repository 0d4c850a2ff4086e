package lorneVio;

import lorneVio.geom.coords2D;
import lorneVio.geom.coords3D;
import lorneVio.quant.statistics;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MatrixOps {
	
	private static final Logger LOGGER = Logger.getLogger(MatrixOps.class.getName());	
	
	/**
	 * Chooses between the single-threaded (_SP) and multi-threaded (_MP) paths for the double and
	 * int overloads that check it. getMinMax(float[][][]) and getHistogram do not read it.
	 */
	private static boolean mp = true;

	
	
	/**
	 * Returns {min, max} over every row of the plane. With no rows, the single-threaded path
	 * returns {Double.MAX_VALUE, -Double.MAX_VALUE} unchanged.
	 */
	public static double[] getMinMax(double[][] plane) {
		return (mp ? getMinMax_MP(plane) : getMinMax_SP(plane));
	}

	private static double[] getMinMax_SP(double[][] plane) {
		double[] minmax = new double[2];
		minmax[0] = Double.MAX_VALUE;
		minmax[1] = -Double.MAX_VALUE;

		// Each row is reduced on its own first, then folded into the running pair, so rows may
		// differ in length.
		for (double[] vector : plane) {
			double[] tmp = getMinMax(vector);

			minmax[0] = Math.min(minmax[0], tmp[0]);
			minmax[1] = Math.max(minmax[1], tmp[1]);
		}

		return minmax;
	}

	/**
	 * Runs one pool task per row. Each task writes only its own slot of tmpMinMax, so no slot is
	 * shared between tasks.
	 */
	private static double[] getMinMax_MP(double[][] plane) {
		double[] minmax = new double[2];
		minmax[0] = Double.MAX_VALUE;
		minmax[1] = -Double.MAX_VALUE;

		// Main MT Array
		final double[][] tmpMinMax = new double[plane.length][2];

		for (int i = 0; i < tmpMinMax.length; i++) {
			tmpMinMax[i][0] = Double.MAX_VALUE;
			tmpMinMax[i][1] = Double.MIN_VALUE;
		}

		// Threads
		ExecutorService exec = Executors.newCachedThreadPool();
		final double[][] src = plane;

		// Link threads with position
		for (int i = 0; i < tmpMinMax.length; i++) {
			final int index = i;

			// Run a new thread
			exec.execute(new Runnable() {
				public void run() {
					// Replaces the whole slot with the row result, so the seed values set above
					// are not read on this path.
					tmpMinMax[index] = MatrixOps.getMinMax(src[index]);
				}
			});

		}

		// Shutdown caller
		exec.shutdown();

		// Wait all threads to finish
		while (!exec.isTerminated()) {
			;
		}

		// Resolve min-max
		for (int i = 0; i < tmpMinMax.length; i++) {
			minmax[0] = Math.min(minmax[0], tmpMinMax[i][0]);
			minmax[1] = Math.max(minmax[1], tmpMinMax[i][1]);
		}

		return minmax;
	}

	/**
	 * Returns {min, max} over all planes of the volume.
	 */
	public static double[] getMinMax(double[][][] volume) {
		return (mp ? getMinMax_MP(volume) : getMinMax_SP(volume));
	}

	private static double[] getMinMax_SP(double[][][] volume) {

		// Local var for timer
		long timer = System.nanoTime();

		double[] minmax = new double[2];

		minmax[0] = Double.MAX_VALUE;
		minmax[1] = -Double.MAX_VALUE;

		// Planes are reduced one at a time through the plane overload, then folded together.
		for (double[][] plane : volume) {
			double[] tmp = getMinMax(plane);

			minmax[0] = Math.min(minmax[0], tmp[0]);
			minmax[1] = Math.max(minmax[1], tmp[1]);
		}

		LOGGER.log(Level.INFO, String.format("Runtime: %.5f seconds.", (System.nanoTime() - timer) / 1000000000.0));

		return minmax;
	}

	/**
	 * Runs one pool task per plane, with results gathered by plane index.
	 */
	private static double[] getMinMax_MP(double[][][] volume) {

		// Local var for timer
		long timer = System.nanoTime();

		double[] minmax = new double[2];
		minmax[0] = Double.MAX_VALUE;
		minmax[1] = -Double.MAX_VALUE;

		// Main MT Array
		final double[][] tmpMinMax = new double[volume.length][2];

		for (int i = 0; i < tmpMinMax.length; i++) {
			tmpMinMax[i][0] = Double.MAX_VALUE;
			tmpMinMax[i][1] = Double.MIN_VALUE;
		}

		// Threads
		ExecutorService exec = Executors.newCachedThreadPool();
		final double[][][] src = volume;

		// Link threads with position
		for (int i = 0; i < tmpMinMax.length; i++) {
			final int index = i;

			// Run a new thread
			exec.execute(new Runnable() {
				public void run() {
					// Uses the single-threaded plane reduction inside each task, so a task never
					// starts a second pool of its own.
					tmpMinMax[index] = MatrixOps.getMinMax_SP(src[index]);
				}
			});
		}
		exec.shutdown();

		// Wait all threads to finish
		while (!exec.isTerminated()) {
			;
		}

		// Resolve min-max
		for (int i = 0; i < tmpMinMax.length; i++) {
			minmax[0] = Math.min(minmax[0], tmpMinMax[i][0]);
			minmax[1] = Math.max(minmax[1], tmpMinMax[i][1]);
		}

		// Logs the elapsed wall time in seconds at INFO. For example, 2,500,000,000 ns logs as
		// 2.50000.
		LOGGER.log(Level.INFO, String.format("Runtime: %.5f seconds.", (System.nanoTime() - timer) / 1000000000.0));

		return minmax;
	}

	////////////// Float

	public static float getMax(float[][][] volume) {
		return MatrixOps.getMinMax(volume)[1];
	}

	public static float getMin(float[][][] volume) {
		return MatrixOps.getMinMax(volume)[0];
	}

	public static float getMax(float[][] plane) {
		return MatrixOps.getMinMax(plane)[1];
	}

	public static float getMin(float[][] plane) {
		return MatrixOps.getMinMax(plane)[0];
	}

	public static float getMax(float[] vector) {
		return MatrixOps.getMinMax(vector)[1];
	}

	public static float getMin(float[] vector) {
		return MatrixOps.getMinMax(vector)[0];
	}

	/**
	 * Seeds the pair with {Float.MAX_VALUE, -Float.MAX_VALUE}, so the first cell replaces both
	 * entries. An empty vector returns the seeds unchanged.
	 */
	public static float[] getMinMax(float[] vector) {
		float[] minmax = new float[2];

		minmax[0] = Float.MAX_VALUE;
		minmax[1] = -Float.MAX_VALUE;

		for (float cell : vector) {
			minmax[0] = Math.min(minmax[0], cell);
			minmax[1] = Math.max(minmax[1], cell);
		}

		return minmax;
	}

	public static float[] getMinMax(float[][] plane) {
		float[] minmax = new float[2];
		minmax[0] = Float.MAX_VALUE;
		minmax[1] = -Float.MAX_VALUE;

		for (float[] vector : plane) {
			float[] tmp = getMinMax(vector);

			minmax[0] = Math.min(minmax[0], tmp[0]);
			minmax[1] = Math.max(minmax[1], tmp[1]);
		}

		return minmax;
	}

	/**
	 * Always takes the single-threaded path, whatever the mp flag holds.
	 */
	public static float[] getMinMax(float[][][] volume) {
		return getMinMax_SP(volume);
	}

	private static float[] getMinMax_SP(float[][][] volume) {

		// Local var for timer
		long timer = System.nanoTime();

		float[] minmax = new float[2];

		minmax[0] = Float.MAX_VALUE;
		minmax[1] = -Float.MAX_VALUE;

		for (float[][] plane : volume) {
			float[] tmp = getMinMax(plane);

			minmax[0] = Math.min(minmax[0], tmp[0]);
			minmax[1] = Math.max(minmax[1], tmp[1]);
		}

		LOGGER.log(Level.INFO, String.format("Runtime: %.5f seconds.", (System.nanoTime() - timer) / 1000000000.0));

		return minmax;
	}

	/**
	 * Has the same layout as the double volume version: one task per plane, each writing only its
	 * own slot.
	 */
	private static float[] getMinMax_MP(float[][][] volume) {

		// Local var for timer
		long timer = System.nanoTime();

		float[] minmax = new float[2];
		minmax[0] = Float.MAX_VALUE;
		minmax[1] = -Float.MAX_VALUE;

		// Main MT Array
		final float[][] tmpMinMax = new float[volume.length][2];

		for (int i = 0; i < tmpMinMax.length; i++) {
			tmpMinMax[i][0] = Float.MAX_VALUE;
			tmpMinMax[i][1] = Float.MIN_VALUE;
		}

		// Threads
		ExecutorService exec = Executors.newCachedThreadPool();
		final float[][][] src = volume;

		// Link threads with position
		for (int i = 0; i < tmpMinMax.length; i++) {
			final int index = i;

			// Run a new thread
			exec.execute(new Runnable() {
				public void run() {
					tmpMinMax[index] = MatrixOps.getMinMax(src[index]);
				}
			});

		}

		// Shutdown caller
		exec.shutdown();

		// Wait all threads to finish
		while (!exec.isTerminated()) {
			;
		}

		// Resolve min-max
		for (int i = 0; i < tmpMinMax.length; i++) {
			minmax[0] = Math.min(minmax[0], tmpMinMax[i][0]);
			minmax[1] = Math.max(minmax[1], tmpMinMax[i][1]);
		}

		LOGGER.log(Level.INFO, String.format("Runtime: %.5f seconds.", (System.nanoTime() - timer) / 1000000000.0));

		return minmax;
	}

	////////////// Int

	public static int getMax(int[][][] volume) {
		return MatrixOps.getMinMax(volume)[1];
	}

	public static int getMin(int[][][] volume) {
		return MatrixOps.getMinMax(volume)[0];
	}

	public static int getMax(int[][] plane) {
		return MatrixOps.getMinMax(plane)[1];
	}

	public static int getMin(int[][] plane) {
		return MatrixOps.getMinMax(plane)[0];
	}

	public static int getMax(int[] vector) {
		return MatrixOps.getMinMax(vector)[1];
	}

	public static int getMin(int[] vector) {
		return MatrixOps.getMinMax(vector)[0];
	}

	/**
	 * Seeds with {Integer.MAX_VALUE, Integer.MIN_VALUE}, so any int value replaces both. An empty
	 * vector returns the seeds.
	 */
	public static int[] getMinMax(int[] vector) {
		int[] minmax = new int[2];

		minmax[0] = Integer.MAX_VALUE;
		minmax[1] = Integer.MIN_VALUE;

		for (int cell : vector) {
			minmax[0] = Math.min(minmax[0], cell);
			minmax[1] = Math.max(minmax[1], cell);
		}

		return minmax;
	}

	public static int[] getMinMax(int[][] plane) {
		int[] minmax = new int[2];
		minmax[0] = Integer.MAX_VALUE;
		minmax[1] = Integer.MIN_VALUE;

		for (int[] vector : plane) {
			int[] tmp = getMinMax(vector);

			minmax[0] = Math.min(minmax[0], tmp[0]);
			minmax[1] = Math.max(minmax[1], tmp[1]);
		}

		return minmax;
	}

	/**
	 * Excludes the closed range [ignoreValue, ignoreRangeLimit] from the search. A null ignore
	 * value means nothing is excluded. A null limit makes the range the single ignore value.
	 */
	public static int[] getMinMax(int[][][] volume, Integer _ignoreValue, Integer _ignoreRangeLimit) {
		// Check if invalid
		if (_ignoreValue == null) {
			return getMinMax(volume);
		}

		// Complete range determination
		final int ignoreValue, ignoreRangeLimit;
		int tmpIgnoreValue, tmpIgnoreRangeLimit;

		tmpIgnoreValue = _ignoreValue;
		// With ignore 0 and a null limit, only voxels equal to 0 are skipped.
		tmpIgnoreRangeLimit = (_ignoreRangeLimit != null ? _ignoreRangeLimit : tmpIgnoreValue);

		// The bounds are put in order, so (5, 2) becomes 2..5 and voxels 2, 3, 4 and 5 are all
		// skipped.
		if (tmpIgnoreRangeLimit < tmpIgnoreValue) {
			int t = tmpIgnoreValue;
			tmpIgnoreValue = tmpIgnoreRangeLimit;
			tmpIgnoreRangeLimit = t;
		}

		// Copied into final locals so they can be handed on unchanged.
		ignoreValue = tmpIgnoreValue;
		ignoreRangeLimit = tmpIgnoreRangeLimit;

		// Hand over
		return (mp ? getMinMax_MP(volume, ignoreValue, ignoreRangeLimit) : getMinMax_SP(volume, ignoreValue, ignoreRangeLimit));
	}

	private static int[] getMinMax_SP(int[][][] volume, int ignoreValue, int ignoreRangeLimit) {
		// Local var for timer
		long timer = System.nanoTime();

		int[] minmax = new int[2];

		minmax[0] = Integer.MAX_VALUE;
		minmax[1] = Integer.MIN_VALUE;

		for (int[][] plane : volume) {
			for (int[] vector : plane) {
				for (int voxel : vector) {
					// Counts a voxel only when it lies outside the ignored range. If every voxel
					// is ignored, the result stays {Integer.MAX_VALUE, Integer.MIN_VALUE}.
					if (voxel < ignoreValue || voxel > ignoreRangeLimit) {
						minmax[0] = Math.min(minmax[0], voxel);
						minmax[1] = Math.max(minmax[1], voxel);
					}
				}
			}
		}

		LOGGER.log(Level.INFO, String.format("Runtime: %.5f seconds.", (System.nanoTime() - timer) / 1000000000.0));

		return minmax;
	}

	/**
	 * Gives each plane its own task, and the task accumulates into its own slot. Here the seeded
	 * slot values are the starting point of that accumulation.
	 */
	private static int[] getMinMax_MP(int[][][] volume, int _ignoreValue, int _ignoreRangeLimit) {
		// Local var for timer
		long timer = System.nanoTime();

		int[] minmax = new int[2];
		minmax[0] = Integer.MAX_VALUE;
		minmax[1] = Integer.MIN_VALUE;

		// Main MT Array
		final int[][] tmpMinMax = new int[volume.length][2];

		for (int[] tmpMinMax1 : tmpMinMax) {
			tmpMinMax1[0] = Integer.MAX_VALUE;
			tmpMinMax1[1] = Integer.MIN_VALUE;
		}

		// Threads
		final int ignoreValue = _ignoreValue;
		final int ignoreRangeLimit = _ignoreRangeLimit;

		ExecutorService exec = Executors.newCachedThreadPool();
		final int[][][] src = volume;

		// Link threads with position
		for (int i = 0; i < tmpMinMax.length; i++) {
			final int index = i;

			// Run a new thread
			exec.execute(new Runnable() {
				public void run() {
					// Walks the plane inline rather than calling the plain overloads, because
					// those have no ignore range.
					for (int[] vector : src[index]) {
						for (int voxel : vector) {
							if (voxel < ignoreValue || voxel > ignoreRangeLimit) {
								tmpMinMax[index][0] = Math.min(tmpMinMax[index][0], voxel);
								tmpMinMax[index][1] = Math.max(tmpMinMax[index][1], voxel);
							}
						}
					}
				}
			});
		}
		exec.shutdown();

		// Wait all threads to finish
		while (!exec.isTerminated()) {
			;
		}

		// Resolve min-max
		for (int[] tmpMinMax1 : tmpMinMax) {
			minmax[0] = Math.min(minmax[0], tmpMinMax1[0]);
			minmax[1] = Math.max(minmax[1], tmpMinMax1[1]);
		}

		LOGGER.log(Level.INFO, String.format("Runtime: %.5f seconds.", (System.nanoTime() - timer) / 1000000000.0));

		return minmax;
	}

	/**
	 * Returns {min, max} over the whole int volume with no values excluded.
	 */
	public static int[] getMinMax(int[][][] volume) {
		return (mp ? getMinMax_MP(volume) : getMinMax_SP(volume));
	}

	private static int[] getMinMax_SP(int[][][] volume) {
		// Local var for timer
		long timer = System.nanoTime();

		int[] minmax = new int[2];

		minmax[0] = Integer.MAX_VALUE;
		minmax[1] = Integer.MIN_VALUE;

		for (int[][] plane : volume) {
			int[] tmp = getMinMax(plane);

			minmax[0] = Math.min(minmax[0], tmp[0]);
			minmax[1] = Math.max(minmax[1], tmp[1]);
		}

		LOGGER.log(Level.INFO, String.format("Runtime: %.5f seconds.", (System.nanoTime() - timer) / 1000000000.0));

		return minmax;
	}

	private static int[] getMinMax_MP(int[][][] volume) {
		// Local var for timer
		long timer = System.nanoTime();

		int[] minmax = new int[2];
		minmax[0] = Integer.MAX_VALUE;
		minmax[1] = Integer.MIN_VALUE;

		// Main MT Array
		final int[][] tmpMinMax = new int[volume.length][2];

		for (int[] tmpMinMax1 : tmpMinMax) {
			tmpMinMax1[0] = Integer.MAX_VALUE;
			tmpMinMax1[1] = Integer.MIN_VALUE;
		}

		// Threads
		ExecutorService exec = Executors.newCachedThreadPool();
		final int[][][] src = volume;

		// Link threads with position
		for (int i = 0; i < tmpMinMax.length; i++) {
			final int index = i;

			// Run a new thread
			exec.execute(new Runnable() {
				public void run() {
					tmpMinMax[index] = MatrixOps.getMinMax(src[index]);
				}
			});

		}

		// Shutdown caller
		exec.shutdown();

		// Wait all threads to finish
		while (!exec.isTerminated()) {
			;
		}

		// Resolve min-max
		for (int[] tmpMinMax1 : tmpMinMax) {
			minmax[0] = Math.min(minmax[0], tmpMinMax1[0]);
			minmax[1] = Math.max(minmax[1], tmpMinMax1[1]);
		}

		LOGGER.log(Level.INFO, String.format("Runtime: %.5f seconds.", (System.nanoTime() - timer) / 1000000000.0));

		return minmax;
	}

	/**
	 * Returns the histogram of the volume through the single-threaded path only.
	 */
	public static double[][] getHistogram(double[][][] volume) {
		return getHistogram_SP(volume);
	}

	/**
	 * Counts each plane into its own voxelSet in a separate task, then merges the sets once all
	 * tasks have finished.
	 */
	private static double[][] getHistogram_MP(double[][][] volume) {

		voxelSet[] voxelSets = new voxelSet[volume.length];

		for (int i = 0; i < voxelSets.length; ++i) {
			voxelSets[i] = new voxelSet();
		}

		// Threads
		ExecutorService exec = Executors.newCachedThreadPool();

		// Link threads with position
		int z = 0;
		for (double[][] plane : volume) {
			final int index = z;
			final voxelSet theSet = voxelSets[index];
			final double[][] theData = plane;

			// Run a new thread
			exec.execute(() -> {
				for (double[] theData11 : theData) {
					for (int x = 0; x < theData11.length; ++x) {
						theSet.addVoxel(theData11[x]);
					}
				}
			});

			++z;
		}
		exec.shutdown();

		// Wait all threads to finish
		while (!exec.isTerminated()) {
			;
		}

		// Resolve voxelSets
		voxelSet results = new voxelSet();

		for (voxelSet vSet : voxelSets) {
			double[][] pHistogram = vSet.getHistogram();

			for (double[] pHistogram1 : pHistogram) {
				// Each histogram row is read as {value, count}. The count is stored as a double
				// and cast back to long for the merge.
				results.addVoxel(pHistogram1[0], (long) pHistogram1[1]);
			}
		}

		// Get histogram as array
		return results.getHistogram();
	}

	private static double[][] getHistogram_SP(double[][][] volume) {
		voxelSet[] voxelSets = new voxelSet[volume.length];

		for (int i = 0; i < voxelSets.length; ++i) {
			voxelSets[i] = new voxelSet();
		}

		for (int z = 0; z < volume.length; ++z) {
			// Takes the y and x extents from the first plane and first row, so every plane is
			// expected to have those dimensions.
			for (int y = 0; y < volume[0].length; ++y) {
				for (int x = 0; x < volume[0][0].length; ++x) {
					voxelSets[z].addVoxel(volume[z][y][x]);
				}
			}
		}

		// Resolve voxelSets
		voxelSet results = new voxelSet();

		for (voxelSet vs : voxelSets) {
			double[][] pHistogram = vs.getHistogram();

			for (double[] pHistogram1 : pHistogram) {
				results.addVoxel(pHistogram1[0], (long) pHistogram1[1]);
			}
		}

		return results.getHistogram();
	}

	/**
	 * Includes only strictly positive values, so zeros and negatives do not affect mean or stdev.
	 * With no positive values, both are returned as 0.
	 */
	public static statistics getStatistics(double[][] slice) {

		int count = 0;
		double sum = 0.0, sumsqr = 0.0, mean, stdev;

		for (double[] vector : slice) {
			for (int x = 0; x < vector.length; ++x) {
				if (vector[x] > 0.0) {
					count++;
					sum += vector[x];
					sumsqr += vector[x] * vector[x];
				}
			}
		}

		if (count > 0) {
			mean = sum / count;
			// Computes the population stdev as sqrt(E[x²] − mean²). For values 1 and 3: sum = 4,
			// sumsqr = 10, mean = 2, and 10/2 − 4 = 1, giving stdev 1.
			stdev = Math.sqrt(sumsqr / count - mean * mean);
		} else {
			mean = stdev = 0.0;
		}

		return new statistics(mean, stdev);
	}

	public static statistics getStatistics(float[][] slice) {

		int count = 0;
		double sum = 0.0, sumsqr = 0.0, mean, stdev;

		for (float[] vector : slice) {
			for (int x = 0; x < vector.length; ++x) {
				if (vector[x] > 0.0) {
					count++;
					sum += (double) vector[x];
					// The square is formed in float and only then widened to double.
					sumsqr += (double) (vector[x] * vector[x]);
				}
			}
		}

		if (count > 0) {
			mean = sum / count;
			stdev = Math.sqrt(sumsqr / count - mean * mean);
		} else {
			mean = stdev = 0.0;
		}

		return new statistics(mean, stdev);
	}

	//////////// Statistics extraction
	public static statistics getStatistics(double[][][] volume) {
		int count = 0;
		double sum = 0.0, sumsqr = 0.0, mean, stdev;

		for (double[][] plane : volume) {
			for (int y = 0; y < plane.length; ++y) {
				// Takes the row length from the first row of each plane, so rows within a plane
				// are expected to be equal in length.
				for (int x = 0; x < plane[0].length; ++x) {
					if (plane[y][x] > 0.0) {
						count++;
						sum += plane[y][x];
						sumsqr += plane[y][x] * plane[y][x];
					}
				}
			}
		}

		if (count > 0) {
			mean = sum / count;
			stdev = Math.sqrt(sumsqr / count - mean * mean);
		} else {
			mean = stdev = 0.0;
		}

		return new statistics(mean, stdev);
	}

	public static statistics getStatistics(float[][][] volume) {
		int count = 0;
		double sum = 0.0, sumsqr = 0.0, mean, stdev;

		for (float[][] plane : volume) {
			for (int y = 0; y < plane.length; ++y) {
				for (int x = 0; x < plane[0].length; ++x) {
					if (plane[y][x] > 0.0) {
						count++;
						sum += (double) plane[y][x];
						sumsqr += (double) (plane[y][x] * plane[y][x]);
					}
				}
			}
		}

		if (count > 0) {
			mean = sum / count;
			stdev = Math.sqrt(sumsqr / count - mean * mean);
		} else {
			mean = stdev = 0.0;
		}

		return new statistics(mean, stdev);
	}

	/**
	 * Averages the x and y indices of cells strictly above the threshold. The result is truncated
	 * by integer division: sumX 7 over count 2 gives x = 3.
	 */
	public static coords2D calcCentroid(double[][] slice, double threshold) {
		int count = 0, sumX = 0, sumY = 0;

		for (int y = 0; y < slice.length; ++y) {
			for (int x = 0; x < slice[0].length; ++x) {
				if (slice[y][x] > threshold) {
					count++;
					sumX += x;
					sumY += y;
				}
			}
		}

		return new coords2D(sumX / count, sumY / count);
	}

	public static coords2D calcCentroid(float[][] slice, float threshold) {
		int count = 0, sumX = 0, sumY = 0;

		for (int y = 0; y < slice.length; ++y) {
			for (int x = 0; x < slice[0].length; ++x) {
				if (slice[y][x] > threshold) {
					count++;
					sumX += x;
					sumY += y;
				}
			}
		}

		return new coords2D(sumX / count, sumY / count);
	}

	/**
	 * Uses threshold 0.0, so only strictly positive cells are counted.
	 */
	public static coords2D calcCentroid(double[][] slice) {
		return calcCentroid(slice, 0.0);
	}

	/**
	 * Takes the y and x extents from volume[0] and volume[0][0] for every plane.
	 */
	public static coords3D calcCentroid(double[][][] volume, double threshold) {
		int count = 0, sumX = 0, sumY = 0, sumZ = 0;

		for (int z = 0; z < volume.length; ++z) {
			for (int y = 0; y < volume[0].length; ++y) {
				for (int x = 0; x < volume[0][0].length; ++x) {
					if (volume[z][y][x] > threshold) {
						sumZ += z;
						sumY += y;
						sumX += x;
						count++;
					}
				}
			}
		}

		return new coords3D(sumX / count, sumY / count, sumZ / count);
	}

	/**
	 * Returns the medoid: the above-threshold point whose summed Euclidean distance to all other
	 * such points is smallest. The result is always a real voxel position rather than an average.
	 * The cost grows with the square of the point count.
	 */
	public static coords3D calcCentroidNew(double[][][] volume, double threshold) {

		// Init
		ArrayList<coords3D> vOfCoords = new ArrayList<coords3D>();

		// Collect eligible points
		for (int z = 0; z < volume.length; ++z) {
			for (int y = 0; y < volume[0].length; ++y) {
				for (int x = 0; x < volume[0][0].length; ++x) {
					if (volume[z][y][x] > threshold) {
						vOfCoords.add(new coords3D(x, y, z));
					}
				}
			}
		}

		// Process array list
		if (vOfCoords.size() > 1) {
			// Each entry holds the summed distance from point i to all other points.
			double[] distances = new double[vOfCoords.size()];
			for (int d = 0; d < distances.length; ++d) {
				distances[d] = 0.0;
			}

			// Calculate distances
			for (int i = 0; i < vOfCoords.size(); ++i) {
				coords3D base = vOfCoords.get(i);

				// Inner loop
				for (int c = 0; c < vOfCoords.size(); ++c) {
					if (i != c) {
						coords3D alt = vOfCoords.get(c);

						distances[i] += Math.sqrt(
								((base.getZ() - alt.getZ()) * (base.getZ() - alt.getZ())) +
										((base.getY() - alt.getY()) * (base.getY() - alt.getY())) +
										((base.getX() - alt.getX()) * (base.getX() - alt.getX())));
					}
				}
			}

			// Get the point with the smallest summed distance
			double smallest = distances[0];
			int smallest_index = 0;

			// Uses a strict less-than, so on a tie the earliest point in z, y, x scan order is
			// kept.
			for (int i = 0; i < distances.length; i++) {
				if (distances[i] < smallest) {
					smallest = distances[i];
					smallest_index = i;
				}
			}

			return vOfCoords.get(smallest_index);

		} else {
			// With exactly one eligible point, that point is returned as is.
			return vOfCoords.get(0);
		}
	}

	/**
	 * Uses threshold 0.0 with the averaging centroid, not the medoid one.
	 */
	public static coords3D calcCentroid(double[][][] volume) {
		return calcCentroid(volume, 0.0);
	}
}
