package lorneVio;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import jcuda.runtime.JCuda;

/**
 * Provides high level manipulation functions for vectors, planes and volumes.<br>
 * There are functions to create, mask, threshold, convert and run basic calculations on<br>
 * arrays of arbitrary dimension (though at this moment the highest implemented are 3 dimensions).<br>
 * <br>
 * The functions provided can be conditionally implemented with either multiprocessors or with CUDA processors.<br>
 * This can be set with {@link #setMP} and {@link #setGPU}
 *
 */
public class MatrixOps {
	private final static Logger LOGGER = Logger.getLogger(MatrixOps.class.getName());
	private static boolean mp = true;
	private static boolean gpu = false;
	
	/**
	 * Enables multiprocessor implementation of supporting functions
	 */
	public synchronized static boolean setMP(boolean multiprocessor_enabled)
	{
		mp = multiprocessor_enabled;
		return multiprocessor_enabled;
	}

	public static boolean getMP()
	{
		return mp;
	}

	/**
	 * Enables gpu implementation of supporting functions if a CUDA device is available
	 */
	public synchronized static boolean setGPU(boolean gpu_enabled) 
	{
		// The flag is cleared first, so a failed or skipped check always leaves the GPU path
		// disabled. It becomes true only when initialization reports no error and the queried
		// value is above 0.
		gpu = false;
		if(gpu_enabled)	{
			JCuda.initialize();
			int jcudaErr = JCuda.cudaGetLastError();
			if (jcudaErr == 0){
				int[] cudaDeviceCount = new int[1];
				JCuda.cudaGetDevice(cudaDeviceCount);
				if (cudaDeviceCount[0] > 0){
					gpu = true;
				}
			}
		}
		return gpu;
	}

	/**
	 * Creates an array of doubles of length "length"
	 */
	public static double[] createDoubles(int length)
	{
		return new double[length];
	}

	/**
	 * Creates an array of doubles of length "length"<br>
	 * If value is not 0 it fills the array with value
	 */
	public static double[] createDoubles(int length, double value)
	{
		// A fill with 0 would repeat the zeroing Java already does on allocation, so it is
		// skipped. The same holds for the other create overloads that test value against 0 or
		// false.
		return (value != 0) ? setTo(createDoubles(length), value) : createDoubles(length);
	}

	/**
	 * Creates an array of doubles with dimensions of  [height]x[width]
	 */
	public static double[][] createDoubles(int height, int width)
	{
		return new double[height][width];
	}

	/**
	 * Creates an array of doubles with dimensions of  [height]x[width]<br>
	 * If value is not 0 it fills the array with value
	 */
	public static double[][] createDoubles(int height, int width, double value)
	{
		return (value != 0) ? setTo(createDoubles(height, width), value) : createDoubles(height, width);
	}

	/**
	 * Creates an array of doubles with dimensions of  [slices]x[height]x[width]
	 */
	public static double[][][] createDoubles(int slices, int height, int width)
	{
		return new double[slices][height][width];
	}

	/**
	 * Creates an array of doubles with dimensions of  [slices]x[height]x[width]<br>
	 * If value is not 0 it fills the array with value
	 */
	public static double[][][] createDoubles(int slices, int height, int width, double value)
	{
		return (value != 0) ? setTo(createDoubles(slices, height, width), value) : createDoubles(slices, height, width);
	}

	/**
	 * Creates an array of floats of length "length"
	 */
	public static float[] createFloats(int length)
	{
		return new float[length];
	}

	/**
	 * Creates an array of floats of length "length" filled with value
	 */
	public static float[] createFloats(int length, float value)
	{
		return setTo(createFloats(length), value);
	}


	/**
	 * Creates an array of floats with dimensions of  [height]x[width]
	 */
	public static float[][] createFloats(int height, int width)
	{
		return new float[height][width];
	}

	/**
	 * Creates an array of floats with dimensions of  [height]x[width]<br>
	 * If value is not 0 it fills the array with value
	 */
	public static float[][] createFloats(int height, int width, float value)
	{
		return (value != 0) ? setTo(createFloats(height, width), value) : createFloats(height, width);
	}


	/**
	 * Creates an array of floats with dimensions of  [slices]x[height]x[width]
	 */
	public static float[][][] createFloats(int slices, int height, int width)
	{
		return new float[slices][height][width];
	}

	/**
	 * Creates an array of floats with dimensions of  [slices]x[height]x[width]<br>
	 * If value is not 0 it fills the array with value
	 */
	public static float[][][] createFloats(int slices, int height, int width, float value)
	{
		return (value != 0) ? setTo(createFloats(slices, height, width), value) : createFloats(slices, height, width);
	}

	/**
	 * Creates an array of ints of length "length"
	 */
	public static int[] createInts(int length)
	{
		return new int[length];
	}

	/**
	 * Creates an array of ints of length "length" filled with value
	 */
	public static int[] createInts(int length, long value)
	{
		// The long value is narrowed to int. Values outside the int range wrap, for example
		// 4294967297L becomes 1. The byte overloads narrow the same way, for example 300 becomes
		// 44.
		return setTo(createInts(length), (int)value);
	}


	/**
	 * Creates an array of ints with dimensions of [height]x[width]
	 */
	public static int[][] createInts(int height, int width)
	{
		return new int[height][width];
	}

	/**
	 * Creates an array of ints with dimensions of [height]x[width]<br>
	 * If value is not 0 it fills the array with value
	 */
	public static int[][] createInts(int height, int width, long value)
	{
		return (value != 0) ? setTo(createInts(height, width), (int)value) : createInts(height, width);
	}

	/**
	 * Creates an array of ints with dimensions of [slices]x[height]x[width]
	 */
	public static int[][][] createInts(int slices, int height, int width)
	{
		return new int[slices][height][width];
	}

	/**
	 * Creates an array of ints with dimensions of [slices]x[height]x[width]<br>
	 * If value is not 0 it fills the array with value
	 */
	public static int[][][] createInts(int slices, int height, int width, long value)
	{
		return (value != 0) ? setTo(createInts(slices, height, width), (int)value) : createInts(slices, height, width);
	}

	/**
	 * Creates an array of bytes of length "length"
	 */
	public static byte[] createBytes(int length)
	{
		return new byte[length];
	}

	/**
	 * Creates an array of bytes of length "length" filled with value
	 */
	public static byte[] createBytes(int length, long value)
	{
		return setTo(createBytes(length), (byte)value);
	}


	/**
	 * Creates an array of bytes with dimensions of  [height]x[width]
	 */
	public static byte[][] createBytes(int height, int width)
	{
		return new byte[height][width];
	}

	/**
	 * Creates an array of bytes with dimensions of  [height]x[width]<br>
	 * If value is not 0 it fills the array with value
	 */
	public static byte[][] createBytes(int height, int width, long value)
	{
		return (value != 0) ? setTo(createBytes(height, width), (byte)value) : createBytes(height, width);
	}


	/**
	 * Creates an array of bytes with dimensions of  [slices]x[height]x[width]
	 */
	public static byte[][][] createBytes(int slices, int height, int width)
	{
		return new byte[slices][height][width];
	}

	/**
	 * Creates an array of bytes with dimensions of  [slices]x[height]x[width]<br>
	 * If value is not 0 it fills the array with value
	 */
	public static byte[][][] createBytes(int slices, int height, int width, long value)
	{
		return (value != 0) ? setTo(createBytes(slices, height, width), (byte)value) : createBytes(slices, height, width);
	}
	/**
	 * Creates an array of booleans of length "length"
	 */
	public static boolean[] createBooleans(int length)
	{
		return new boolean[length];
	}

	/**
	 * Creates an array of booleans of length "length"<br>
	 * If value is true it fills the array with value
	 */
	public static boolean[] createBooleans(int length, boolean value)
	{
		return (value) ? setTo(createBooleans(length), value) : createBooleans(length);
	}


	/**
	 * Creates an array of booleans with dimensions of  [height]x[width]
	 */
	public static boolean[][] createBooleans(int height, int width)
	{
		return new boolean[height][width];
	}

	/**
	 * Creates an array of booleans with dimensions of  [height]x[width]<br>
	 * If value is true it fills the array with value
	 */
	public static boolean[][] createBooleans(int height, int width, boolean value)
	{
		return (value) ? setTo(createBooleans(height, width), value) : createBooleans(height, width);
	}


	/**
	 * Creates an array of booleans with dimensions of  [slices]x[height]x[width]
	 */
	public static boolean[][][] createBooleans(int slices, int height, int width)
	{
		return new boolean[slices][height][width];
	}

	/**
	 * Creates an array of booleans with dimensions of  [slices]x[height]x[width]<br>
	 * If value is true it fills the array with value
	 */
	public static boolean[][][] createBooleans(int slices, int height, int width, boolean value)
	{
		return (value) ? setTo(createBooleans(slices, height, width), value) : createBooleans(slices, height, width);
	}
	/**
	 * Returns the 3D boolean array with each element of the array the opposite boolean that was contained previously in that position.
	 */
	public static boolean[][][] invert(boolean[][][] src)
	{
		// Inverts in place and returns the same array rather than a copy. Every slice and row is
		// assumed to match the size of src[0] and src[0][0]. The same rule applies to the copy,
		// mask, threshold and quantize methods.
		for (int z = 0; z < src.length; z++) {
			for (int y = 0; y < src[0].length; y++) {
				for (int x = 0; x < src[0][0].length; x++) {
					src[z][y][x] = !(src[z][y][x]);
				}
			}
		}
		return src;
	}
	
	public static double[] copy(double[] src)
	{
		double[] theCopy = createDoubles(src.length);
		System.arraycopy(src, 0, theCopy, 0, src.length);
		return theCopy;
	}
	
	public static double[][] copy(double[][] src)
	{
		// Only rectangular arrays are supported. Every row is copied with the length of row 0. An
		// empty outer array throws at src[0].
		double[][] theCopy = createDoubles(src.length, src[0].length);
		for(int y = 0; y < theCopy.length; y++)
		{
			System.arraycopy(src[y], 0, theCopy[y],0, theCopy[0].length);
		}
		return theCopy;
	}
	
	public static double[][][] copy(double[][][] src)
	{
		double[][][] theCopy = createDoubles(src.length, src[0].length, src[0][0].length);
		for(int z = 0; z < theCopy.length; z++ ){
			for(int y = 0; y < theCopy[0].length; y++){
				System.arraycopy(src[z][y], 0, theCopy[z][y], 0, theCopy[0][0].length);
			}
		}
		return theCopy;
	}
	public static float[][][] copy(float[][][] src)
	{
		float[][][] theCopy = createFloats(src.length, src[0].length, src[0][0].length);
		for(int z = 0; z < theCopy.length; z++ ){
			for(int y = 0; y < theCopy[0].length; y++){
				System.arraycopy(src[z][y], 0, theCopy[z][y], 0, theCopy[0][0].length);
			}
		}
		return theCopy;
	}
	public static int[][][] copy(int[][][] src)
	{
		int[][][] theCopy = createInts(src.length, src[0].length, src[0][0].length);
		for(int z = 0; z < theCopy.length; z++ ){
			for(int y = 0; y < theCopy[0].length; y++){
				System.arraycopy(src[z][y], 0, theCopy[z][y], 0, theCopy[0][0].length);
			}
		}
		return theCopy;
	}
	
	public static byte[] copy(byte[] src)
	{
		byte[] theCopy = createBytes(src.length);
		System.arraycopy(src, 0, theCopy, 0, src.length);
		return theCopy;
	}
	
	public static byte[][] copy(byte[][] src)
	{
		byte[][] theCopy = createBytes(src.length, src[0].length);
		for(int y = 0; y < theCopy.length; y++)
		{
			System.arraycopy(src[y], 0, theCopy[y],0, theCopy[0].length);
		}
		return theCopy;
	}
	
	public static byte[][][] copy(byte[][][] src)
	{
		byte[][][] theCopy = createBytes(src.length, src[0].length, src[0][0].length);
		for(int z = 0; z < theCopy.length; z++ ){
			for(int y = 0; y < theCopy[0].length; y++){
				System.arraycopy(src[z][y], 0, theCopy[z][y], 0, theCopy[0][0].length);
			}
		}
		return theCopy;
	}
	
	public static boolean[] copy(boolean[] src)
	{
		boolean[] theCopy = createBooleans(src.length);
		System.arraycopy(src, 0, theCopy, 0, src.length);
		return theCopy;
	}
	
	public static boolean[][] copy(boolean[][] src)
	{
		boolean[][] theCopy = createBooleans(src.length, src[0].length);
		for(int y = 0; y < theCopy.length; y++)
		{
			System.arraycopy(src[y], 0, theCopy[y],0, theCopy[0].length);
		}
		return theCopy;
	}
	
	public static boolean[][][] copy(boolean[][][] src)
	{
		boolean[][][] theCopy = createBooleans(src.length, src[0].length, src[0][0].length);
		for(int z = 0; z < theCopy.length; z++ ){
			for(int y = 0; y < theCopy[0].length; y++){
				System.arraycopy(src[z][y], 0, theCopy[z][y], 0, theCopy[0][0].length);
			}
		}
		return theCopy;
	}

	/**
	 * Sets every element inside a 1D array to value
	 */
	public static double[] setTo(double[] vector, double value)
	{
		Arrays.fill(vector, value);
		return vector;
	}

	/**
	 * Sets every element inside a 2D array to value
	 */
	public static double[][] setTo(double[][] plane, double value)
	{

		for (double[] vector : plane) {
			// Assigning to the loop variable has no effect. The fill happens in place inside the
			// 1D setTo.
			vector = setTo(vector, value);
		}
		return plane;
	}

	/**
	 * Sets every element inside a 3D array to value
	 */
	public static double[][][] setTo(double[][][] volume, double value)
	{
		for (double[][] plane : volume) {
			plane = setTo(plane, value);
		}
		return volume;
	}

	/**
	 * Sets every element inside a 1D array to value
	 */
	public static float[] setTo(float[] vector, float value)
	{
		Arrays.fill(vector, value);
		return vector;
	}

	/**
	 * Sets every element inside a 2D array to value
	 */
	public static float[][] setTo(float[][] plane, float value)
	{

		for (float[] vector : plane) {
			vector = setTo(vector, value);
		}
		return plane;
	}

	/**
	 * Sets every element inside a 3D array to value
	 */
	public static float[][][] setTo(float[][][] volume, float value)
	{

		for (float[][] plane : volume) {
			plane = setTo(plane, value);
		}
		return volume;
	}

	/**
	 * Sets every element inside a 1D array to value
	 */
	public static int[] setTo(int[] vector, int value)
	{
		Arrays.fill(vector, value);
		return vector;
	}

	/**
	 * Sets every element inside a 2D array to value
	 */
	public static int[][] setTo(int[][] plane, int value)
	{
		for (int[] vector : plane) {
			vector = setTo(vector, value);
		}
		return plane;
	}

	/**
	 * Sets every element inside a 3D array to value
	 */
	public static int[][][] setTo(int[][][] volume, int value)
	{
		for (int[][] plane : volume) {
			plane = setTo(plane, value);
		}
		return volume;
	}

	/**
	 * Sets every element inside a 1D array to value
	 */
	public static byte[] setTo(byte[] vector, byte value)
	{
		Arrays.fill(vector, value);
		return vector;
	}

	/**
	 * Sets every element inside a 2D array to value
	 */
	public static byte[][] setTo(byte[][] plane, byte value)
	{
		for (byte[] vector : plane) {
			vector = setTo(vector, value);
		}
		return plane;
	}

	/**
	 * Sets every element inside a 3D array to value
	 */
	public static byte[][][] setTo(byte[][][] volume, byte value)
	{
		for (byte[][] plane : volume) {
			plane = setTo(plane, value);
		}
		return volume;
	}

	/**
	 * Sets every element inside a 1D array to value
	 */
	public static boolean[] setTo(boolean[] vector, boolean value)
	{
		Arrays.fill(vector, value);
		return vector;
	}

	/**
	 * Sets every element inside a 2D array to value
	 */
	public static boolean[][] setTo(boolean[][] plane, boolean value)
	{
		for (boolean[] vector : plane) {
			vector = setTo(vector, value);
		}
		return plane;
	}

	/**
	 * Sets every element inside a 3D array to value
	 */
	public static boolean[][][] setTo(boolean[][][] volume, boolean value)
	{
		for (boolean[][] plane : volume) {
			plane = setTo(plane, value);
		}
		return volume;
	}

	/**
	 * Keeps the elements within [floor, ceiling], all others are 0
	 */
	public static double[][][] maskVolume(double[][][] volume, double floor, double ceiling)
	{
		// This do-while loop runs its body before it checks any bound. An array with a zero-length
		// dimension therefore throws instead of returning an empty result. The other maskVolume
		// overloads use for loops and have no such problem.
		double[][][] result = createDoubles(volume.length, volume[0].length, volume[0][0].length);

		int slice = 0;
		do {
			int row = 0;
			do {
				int col = 0;
				do {
					// The range is inclusive at both ends. Values outside [floor, ceiling] keep
					// the 0 that came from allocation, and so does NaN, because every comparison
					// with it is false.
					if (volume[slice][row][col] >= floor && volume[slice][row][col] <= ceiling) {
						result[slice][row][col] = volume[slice][row][col];
					}
					col++;
				} while (col < volume[0][0].length);
				row++;
			} while (row < volume[0].length);
			slice++;
		} while (slice < volume.length);
		return result;
	}
	
	public static float[][][] maskVolume(float[][][] volume, float floor, float ceiling)
	{
		float[][][] result = createFloats(volume.length, volume[0].length, volume[0][0].length);

		for (int slice = 0; slice < volume.length; slice++) {
			for (int row = 0; row < volume[0].length; row++) {
				for (int col = 0; col < volume[0][0].length; col++) {
					if (volume[slice][row][col] >= floor && volume[slice][row][col] <= ceiling) {
						result[slice][row][col] = volume[slice][row][col];
					}
				}
			}
		}
		return result;
	}
	
	public static int[][][] maskVolume(int[][][] volume, int floor, int ceiling)
	{
		int[][][] result = createInts(volume.length, volume[0].length, volume[0][0].length);

		for (int slice = 0; slice < volume.length; slice++) {
			for (int row = 0; row < volume[0].length; row++) {
				for (int col = 0; col < volume[0][0].length; col++) {
					if (volume[slice][row][col] >= floor && volume[slice][row][col] <= ceiling) {
						result[slice][row][col] = volume[slice][row][col];
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Copies src where the mask is true and writes 0 elsewhere, one task per slice. Each task
	 * writes only its own slice z, so tasks never touch the same row. The mask must have at least
	 * the shape of src or an index goes out of bounds inside a worker thread.
	 */
	public static double[][][] maskVolume_MP(final double[][][] src, final boolean[][][] mask)
	{
		final double[][][] result = createDoubles(src.length, src[0].length, src[0][0].length);
		ExecutorService exec = Executors.newCachedThreadPool();
		
		for (int zIdx = 0; zIdx < src.length; zIdx++) {
			final int z = zIdx; // To make the internal parameter "final" in the JAVA way
			Runnable task = new Runnable() {
				@Override
				public void run() {
					for (int y = 0; y < src[0].length; y++) {
						for (int x = 0; x < src[0][0].length; x++) {
							result[z][y][x] = (mask[z][y][x]) ? src[z][y][x] : 0;
						}
					} 				
				}
			};
			exec.execute(task);
		}
		// shutdown() only stops new tasks from being accepted. The loop below spins until every
		// slice task has finished, so the result is fully written before it is returned. An
		// exception in a task ends that task only, and its slice stays at 0.
		exec.shutdown();
		while(!exec.isTerminated()){
			// wait
		}
		return result;
	}
	
	public static double[][][] maskVolume_SP(final double[][][] src, final boolean[][][] mask)
	{
		final double[][][] result = createDoubles(src.length, src[0].length, src[0][0].length);
		
		for (int z = 0; z < src.length; z++) {
			for (int y = 0; y < src[0].length; y++) {
				for (int x = 0; x < src[0][0].length; x++) {
					result[z][y][x] = (mask[z][y][x]) ? src[z][y][x] : 0;
				}
			} 				
		}

		return result;
	}

	/**
	 * Chooses the threaded or the single thread version from the static mp flag. Both produce the
	 * same result for the same input.
	 */
	public static double[][][] maskVolume(final double[][][] src, final boolean[][][] mask)
	{		
		return (mp) ? maskVolume_MP(src, mask) : maskVolume_SP(src, mask);
	}

	public static double[] getMinMax(double[] vector)
	{
		double [] minmax = new double[2];
		// The starting values are set up so that the first element replaces both of them. For an
		// empty vector the result stays {MAX_VALUE, -MAX_VALUE}, so min is greater than max.
		// Math.min and Math.max return NaN when a NaN is present, and that NaN then carries
		// through.
		minmax[0] = Double.MAX_VALUE;
		minmax[1] = -Double.MAX_VALUE;
		for (double cell : vector)
		{
			minmax[0] = Math.min(minmax[0], cell);
			minmax[1] = Math.max(minmax[1], cell);
		}
		return minmax;
	}

	/**
	 * Quantizes the volume into a fixed number of gray levels over [min, max]
	 */
	public static short[][][] getGLCMFixedDouble(double[][][] src, double min, double max, short levels)
	{
		short[][][] dVolume = new short[src.length][src[0].length][src[0][0].length];
		// Maps [min, max) linearly onto levels 0 to levels-1 and truncates toward zero. For
		// example, with min 0, max 100 and levels 8, the value 50 gives (50/100)*7 = 3.5, which
		// becomes 3. Values below min become 0 and values at or above max become levels-1. When
		// max equals min, every value falls into the first two branches, so the division by the
		// zero range is never reached.
		double range = max - min;
		for (int slice = 0; slice < dVolume.length; slice++) {
			for (int row = 0; row < dVolume[0].length; row++) {
				for (int col = 0; col < dVolume[0][0].length; col++) {
					if (src[slice][row][col] < min) {
						dVolume[slice][row][col] = 0;
					} else if (src[slice][row][col] >= max) {
						dVolume[slice][row][col] = (short)(levels - 1);
					} else {
						dVolume[slice][row][col] = (short)(((src[slice][row][col] - min) / range) * (levels - 1));
					}
				}
			}
		}
		return dVolume;
	}
	
	public static short[][][] getGLCMFixedFloat(float[][][] src, float min, float max, short levels)
	{
		short[][][] dVolume = new short[src.length][src[0].length][src[0][0].length];
		float range = max - min;
		for (int slice = 0; slice < dVolume.length; slice++) {
			for (int row = 0; row < dVolume[0].length; row++) {
				for (int col = 0; col < dVolume[0][0].length; col++) {
					if (src[slice][row][col] < min) {
						dVolume[slice][row][col] = 0;
					} else if (src[slice][row][col] >= max) {
						dVolume[slice][row][col] = (short)(levels - 1);
					} else {
						dVolume[slice][row][col] = (short)(((src[slice][row][col] - min) / range) * (levels - 1));
					}
				}
			}
		}
		return dVolume;
	}
	
	public static short[][][] getGLCMFixedwithMaskFloat(float[][][] src, boolean[][][] mask, float min, float max, short levels)
	{
		short[][][] dVolume = new short[src.length][src[0].length][src[0][0].length];
		float range = max - min;
		for (int slice = 0; slice < dVolume.length; slice++) {
			for (int row = 0; row < dVolume[0].length; row++) {
				for (int col = 0; col < dVolume[0][0].length; col++) {
					// Voxels outside the mask are left at 0, which cannot be told apart from the
					// lowest gray level.
					if(mask[slice][row][col])
					{
						if (src[slice][row][col] < min) {
							dVolume[slice][row][col] = 0;
						} else if (src[slice][row][col] >= max) {
							dVolume[slice][row][col] = (short)(levels - 1);
						} else {
							dVolume[slice][row][col] = (short)(((src[slice][row][col] - min) / range) * (levels - 1));
						}
					}
				}
			}
		}
		return dVolume;
	}
	public static short[][][] getGLCMFixedwithMaskDouble(double[][][] src, boolean[][][] mask, double min, double max, short levels)
	{
		short[][][] dVolume = new short[src.length][src[0].length][src[0][0].length];
		double range = max - min;
		for (int slice = 0; slice < dVolume.length; slice++) {
			for (int row = 0; row < dVolume[0].length; row++) {
				for (int col = 0; col < dVolume[0][0].length; col++) {
					if(mask[slice][row][col])
					{
						if (src[slice][row][col] < min) {
							dVolume[slice][row][col] = 0;
						} else if (src[slice][row][col] >= max) {
							dVolume[slice][row][col] = (short)(levels - 1);
						} else {
							dVolume[slice][row][col] = (short)(((src[slice][row][col] - min) / range) * (levels - 1));
						}
					}
				}
			}
		}
		return dVolume;
	}
	

	/**
	 * Quantizes the volume into gray levels of a fixed bin width over [min, max]
	 */
	public static short[][][] getGLCMDynamicDouble(double[][][] src, double min, double max, double width)
	{
		short[][][] dVolume = new short[src.length][src[0].length][src[0][0].length];
		// The level count is used only for the log message. With min 0, max 100 and width 30 it is
		// (int)3.33 = 3. A value of max or above is given (max-min)/width truncated, which is 3
		// here. A value just below max gives 99/30 = 3.3, which also becomes 3. So the indices can
		// reach the logged count itself and are not capped at count-1.
		int levels = (int)((max - min) / width);
		LOGGER.log(Level.INFO, String.format("Dynamic GLCM: Width= %.2f, Levels= %d", width, levels));
		for (int slice = 0; slice < dVolume.length; slice++) {
			for (int row = 0; row < dVolume[0].length; row++) {
				for (int col = 0; col < dVolume[0][0].length; col++) {
					double voxel = src[slice][row][col];
					if (voxel < min) {
						dVolume[slice][row][col] = 0;
					} else if (voxel >= max) {
						dVolume[slice][row][col] = (short)((max - min) / width);
					} else {
						// The voxel is placed in bin (voxel-min)/width, truncated toward zero. For
						// example, with min 0 and width 25, the value 60 lands in bin 2.
						dVolume[slice][row][col] = (short)((voxel - min) / width);
					}
				}
			}
		}
		return dVolume;
	}

	public static short[][][] getGLCMDynamicwithMaskDouble(double[][][] src, boolean[][][] mask, double min, double max, double width)
	{
		short[][][] dVolume = new short[src.length][src[0].length][src[0][0].length];
		int levels = (int)((max - min) / width);
		LOGGER.log(Level.INFO, String.format("Dyanamic GLCM: Width= %.2f, Levels= %d", width, levels));
		for (int slice = 0; slice < dVolume.length; slice++) {
			for (int row = 0; row < dVolume[0].length; row++) {
				for (int col = 0; col < dVolume[0][0].length; col++) {
					if(mask[slice][row][col])
					{
						double voxel = src[slice][row][col];
						if (voxel < min) {
							dVolume[slice][row][col] = 0;
						} else if (voxel >= max) {
							dVolume[slice][row][col] = (short)((max - min) / width);
						} else {
							dVolume[slice][row][col] = (short)((voxel - min) / width);
						}
					}
				}
			}
		}
		return dVolume;
	}
	
	/**
	 * The bounds and each voxel are scaled by normalizer before binning, while width is applied
	 * unscaled. For example, with normalizer 10, min 0, max 10 and width 25, a voxel of 6 becomes
	 * 60 and lands in bin 2. Values at or above the scaled max are given 100/25 = 4.
	 */
	public static short[][][] getGLCMDynamic(float[][][] src, float normalizer, float min, float max, float width)
	{
		short[][][] dVolume = new short[src.length][src[0].length][src[0][0].length];
		float _min = min * normalizer;
		float _max = max * normalizer;
		int levels = (int)((_max - _min) / width);
		LOGGER.log(Level.INFO, String.format("Dyanamic GLCM: Width= %.2f, Levels= %d", width, levels));
		for (int slice = 0; slice < dVolume.length; slice++) {
			for (int row = 0; row < dVolume[0].length; row++) {
				for (int col = 0; col < dVolume[0][0].length; col++) {
					float voxel = src[slice][row][col] * normalizer;
					if (voxel < _min) {
						dVolume[slice][row][col] = 0;
					} else if (voxel >= _max) {
						dVolume[slice][row][col] = (short)((_max - _min) / width);
					} else {
						dVolume[slice][row][col] = (short)((voxel - _min) / width);
					}
				}
			}
		}
		return dVolume;
	}

	public static double[][][] threshVolume(double[][][] volume, double threshold)
	{
		double[][][] result = createDoubles(volume.length, volume[0].length, volume[0][0].length);

		for (int slice = 0; slice < volume.length; slice++) {
			for (int row = 0; row < volume[0].length; row++) {
				for (int col = 0; col < volume[0][0].length; col++) {
					// Values at or above the threshold are kept and all others stay at 0.
					if (volume[slice][row][col] >= threshold) {
						result[slice][row][col] = volume[slice][row][col];
					}
				}
			}
		}
		return result;
	}
	
	public static float[][][] threshVolume(float[][][] volume, float threshold)
	{
		float[][][] result = createFloats(volume.length, volume[0].length, volume[0][0].length);

		for (int slice = 0; slice < volume.length; slice++) {
			for (int row = 0; row < volume[0].length; row++) {
				for (int col = 0; col < volume[0][0].length; col++) {
					if (volume[slice][row][col] >= threshold) {
						result[slice][row][col] = volume[slice][row][col];
					}
				}
			}
		}
		return result;
	}
	
	public static int[][][] threshVolume(int[][][] volume, int threshold)
	{
		int[][][] result = createInts(volume.length, volume[0].length, volume[0][0].length);

		for (int slice = 0; slice < volume.length; slice++) {
			for (int row = 0; row < volume[0].length; row++) {
				for (int col = 0; col < volume[0][0].length; col++) {
					if (volume[slice][row][col] >= threshold) {
						result[slice][row][col] = volume[slice][row][col];
					}
				}
			}
		}
		return result;
	}

	


	public static double getMax(double[][][] volume)
	{
		// The array overloads of getMinMax used by these getters return {min, max}, with the
		// minimum at index 0 and the maximum at index 1.
		return getMinMax(volume)[1];
	}

	public static double getMin(double[][][] volume)
	{
		return getMinMax(volume)[0];
	}

	public static double getMax(double[][] plane)
	{
		return getMinMax(plane)[1];
	}

	public static double getMin(double[][] plane)
	{
		return getMinMax(plane)[0];
	}

	public static double getMax(double[] vector)
	{
		return getMinMax(vector)[1];
	}

	public static double getMin(double[] vector)
	{
		return getMinMax(vector)[0];
	}
}
