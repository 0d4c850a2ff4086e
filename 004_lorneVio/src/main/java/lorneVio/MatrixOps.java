package lorneVio;

import lorneVio.geom.coords2D;
import lorneVio.geom.coords3D;
import lorneVio.geom.extents2D;
import lorneVio.geom.extents3D;
import lorneVio.quant.SetOfDoubles;
import lorneVio.quant.statistics;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.PriorityQueue;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.geometry.Point3D;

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
	/**
	 * Logger shared by every method here: INFO for runtimes of the min-max and filter paths and
	 * for GLCM level counts, WARNING for the stack-overflow fallback in region growing, and SEVERE
	 * for file errors in export and import.
	 */
	private final static Logger LOGGER = Logger.getLogger(MatrixOps.class.getName());
	/**
	 * Read at call time by the dispatching overloads (maskVolume with a mask, getMinMax on double
	 * planes and volumes, getMinMax on int volumes, and the double filter overloads) to pick the
	 * thread-pool path; it starts true, so those run per slice in parallel until setMP(false) is
	 * called. Being static, one setting applies to every caller in the JVM.
	 */
	private static boolean mp = true;
	/**
	 * Becomes true only inside setGPU, and only after JCuda initialises without an error code and
	 * reports at least one CUDA device.
	 */
	private static boolean gpu = false;
	
	/**
	 * Enables multiprocessor implementation of supporting functions
	 */
	public synchronized static boolean setMP(boolean multiprocessor_enabled)
	{
		// Later dispatching calls see the new value; a call already inside a _MP or _SP branch
		// finishes on the path it chose when it read the flag. The argument is returned unchanged,
		// not the previous setting.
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
		// Cleared before any check so that a false request, a CUDA error or a zero device count
		// all leave the flag off; the value returned is always the final state of the flag, which
		// may differ from the request.
		gpu = false;
		if(gpu_enabled)	{
			// JCuda.initialize loads the native CUDA bindings; the outcome is judged from the
			// error code read right after it.
			JCuda.initialize();
			// Any non-zero code reported after initialisation keeps gpu false and skips the device
			// query.
			int jcudaErr = JCuda.cudaGetLastError();
			if (jcudaErr == 0){
				int[] cudaDeviceCount = new int[1];
				// The device count comes back through a one-element int array used as an
				// out-parameter; a count of zero keeps gpu false.
				JCuda.cudaGetDeviceCount(cudaDeviceCount);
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
		// Java allocates numeric arrays already filled with zero, so setTo runs only when value
		// differs from 0; createDoubles(4, 2.5) returns {2.5, 2.5, 2.5, 2.5}. A NaN value is not
		// equal to 0, so it is filled in as NaN.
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
		// Same zero shortcut as the 1D overload; a non-zero value is written into every row by the
		// 2D setTo.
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
		// Allocates slices x height x width and fills through the 3D setTo only for a non-zero
		// value; new arrays already hold 0 everywhere.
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
		// Unlike the 2D and 3D float overloads, this one calls setTo even when value is 0, which
		// rewrites zeros that were already there.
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
		// A value of 0 skips filling, since the freshly allocated float rows are already zero.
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
		// Fills all slices with value through the 3D setTo, or returns the plain zeroed allocation
		// for 0.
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
		// The long value is narrowed with an int cast, which keeps only its low 32 bits:
		// 4294967301L (2^32 + 5) fills the array with 5.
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
		// The zero test runs on the long before the cast, so 4294967296L (2^32) counts as non-zero
		// but fills with 0 after narrowing.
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
		// Narrows value to int like the 1D overload and fills every slice only when the long is
		// non-zero.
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
		// The long is cast to byte, keeping its low 8 bits: 300 becomes 44 (300 - 256) and 200
		// becomes -56.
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
		// The non-zero test is made on the long, and then the byte cast applies, so 256 fills the
		// rows with 0.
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
		// Narrowed to byte like the other byte overloads; value 0 returns the zero-initialised
		// allocation.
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
		// false is the default for new boolean arrays, so only true needs an explicit fill.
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
		// Fills each row only for true; for false the fresh [height][width] allocation is returned
		// as is.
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
		// Same rule for three dimensions: only a true value triggers the fill.
		return (value) ? setTo(createBooleans(slices, height, width), value) : createBooleans(slices, height, width);
	}
	/**
	 * Returns the 3D boolean array with each element of the array the opposite boolean that was contained previously in that position.
	 */
	public static boolean[][][] invert(boolean[][][] src)
	{
		// Flips src in place and returns the same array object, so callers such as Exterior end up
		// holding one array under two names. Plane and row sizes come from src[0] and src[0][0];
		// every plane and row must be at least that large.
		for (int z = 0; z < src.length; z++) {
			for (int y = 0; y < src[0].length; y++) {
				for (int x = 0; x < src[0][0].length; x++) {
					// Each element is negated once; calling invert twice restores the original
					// contents.
					src[z][y][x] = !(src[z][y][x]);
				}
			}
		}
		// The returned reference is src itself, not a copy.
		return src;
	}
	
	public static double[] copy(double[] src)
	{
		// Produces a new array of the same length, so later writes to the copy never reach src; a
		// zero-length src gives a zero-length copy.
		double[] theCopy = createDoubles(src.length);
		System.arraycopy(src, 0, theCopy, 0, src.length);
		return theCopy;
	}
	
	public static double[][] copy(double[][] src)
	{
		// Row length is taken from src[0], and every row is copied into its own new row. An empty
		// outer array throws ArrayIndexOutOfBoundsException at src[0].
		double[][] theCopy = createDoubles(src.length, src[0].length);
		for(int y = 0; y < theCopy.length; y++)
		{
			// Each row is copied separately, so the result shares no row object with src.
			System.arraycopy(src[y], 0, theCopy[y],0, theCopy[0].length);
		}
		return theCopy;
	}
	
	public static double[][][] copy(double[][][] src)
	{
		// Dimensions come from src[0] and src[0][0]; every row is copied into a freshly allocated
		// [z][y] row, so writes to the result never affect src.
		double[][][] theCopy = createDoubles(src.length, src[0].length, src[0][0].length);
		for(int z = 0; z < theCopy.length; z++ ){
			for(int y = 0; y < theCopy[0].length; y++){
				// Copies one x-row per call; shorter rows in src would throw
				// ArrayIndexOutOfBoundsException because the length comes from the first row.
				System.arraycopy(src[z][y], 0, theCopy[z][y], 0, theCopy[0][0].length);
			}
		}
		return theCopy;
	}
	public static float[][][] copy(float[][][] src)
	{
		// Float volume copy with the same rectangular shape taken from the first plane and row.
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
		// Int volume copy; each row of the result is newly allocated and filled row by row.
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
		// Byte vector copy into a new array of equal length.
		byte[] theCopy = createBytes(src.length);
		System.arraycopy(src, 0, theCopy, 0, src.length);
		return theCopy;
	}
	
	public static byte[][] copy(byte[][] src)
	{
		// Byte plane copy; row length is taken from the first row.
		byte[][] theCopy = createBytes(src.length, src[0].length);
		for(int y = 0; y < theCopy.length; y++)
		{
			System.arraycopy(src[y], 0, theCopy[y],0, theCopy[0].length);
		}
		return theCopy;
	}
	
	public static byte[][][] copy(byte[][][] src)
	{
		// Byte volume copy in the same row-by-row way as the double version.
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
		// Boolean vector copy into a new array.
		boolean[] theCopy = createBooleans(src.length);
		System.arraycopy(src, 0, theCopy, 0, src.length);
		return theCopy;
	}
	
	public static boolean[][] copy(boolean[][] src)
	{
		// Boolean plane copy with row length taken from src[0].
		boolean[][] theCopy = createBooleans(src.length, src[0].length);
		for(int y = 0; y < theCopy.length; y++)
		{
			System.arraycopy(src[y], 0, theCopy[y],0, theCopy[0].length);
		}
		return theCopy;
	}
	
	public static boolean[][][] copy(boolean[][][] src)
	{
		// Boolean volume copy; getObjects and the erosion helpers do not share rows with the
		// result, because every row is fresh.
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
		// Arrays.fill writes the value into the given array in place; returning the same reference
		// lets the create* overloads allocate and fill in one expression.
		Arrays.fill(vector, value);
		return vector;
	}

	/**
	 * Sets every element inside a 2D array to value
	 */
	public static double[][] setTo(double[][] plane, double value)
	{

		// Each row is filled in place by the 1D overload; reassigning the loop variable does not
		// replace any row of plane.
		for (double[] vector : plane) {
			vector = setTo(vector, value);
		}
		return plane;
	}

	/**
	 * Sets every element inside a 3D array to value
	 */
	public static double[][][] setTo(double[][][] volume, double value)
	{
		// Every plane is filled through the 2D overload; the volume and its rows keep their
		// identity.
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
		// Float fill in place; the same array is returned.
		Arrays.fill(vector, value);
		return vector;
	}

	/**
	 * Sets every element inside a 2D array to value
	 */
	public static float[][] setTo(float[][] plane, float value)
	{

		// Fills each float row in place through the 1D overload.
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

		// Fills each float plane through the 2D overload and returns volume itself.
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
		// Int fill in place; createInts relies on the returned reference.
		Arrays.fill(vector, value);
		return vector;
	}

	/**
	 * Sets every element inside a 2D array to value
	 */
	public static int[][] setTo(int[][] plane, int value)
	{
		// Fills every int row in place.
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
		// Fills every int plane in place.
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
		// Byte fill in place.
		Arrays.fill(vector, value);
		return vector;
	}

	/**
	 * Sets every element inside a 2D array to value
	 */
	public static byte[][] setTo(byte[][] plane, byte value)
	{
		// Fills every byte row in place.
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
		// Fills every byte plane in place.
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
		// Boolean fill in place; getObjects uses the 3D form of this to clear its object mask
		// between objects.
		Arrays.fill(vector, value);
		return vector;
	}

	/**
	 * Sets every element inside a 2D array to value
	 */
	public static boolean[][] setTo(boolean[][] plane, boolean value)
	{
		// Fills every boolean row in place.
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
		// Fills every boolean plane in place and returns the same volume, so callers may keep or
		// reassign the reference.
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
		// The result starts at zero, so voxels outside the range need no write. The range is
		// inclusive at both ends: with floor 10 and ceiling 20, the values 10 and 20 are kept
		// while 9.9 and 20.1 become 0.
		double[][][] result = createDoubles(volume.length, volume[0].length, volume[0][0].length);

		// The do-while loops run their body once before testing, so every dimension must be at
		// least 1; reading volume[0][0].length above already requires that.
		int slice = 0;
		do {
			int row = 0;
			do {
				int col = 0;
				do {
					// A NaN voxel fails both comparisons and is left at 0.
					if (volume[slice][row][col] >= floor && volume[slice][row][col] <= ceiling) {
						result[slice][row][col] = volume[slice][row][col];
					}
					col++;
				} while (col < volume[0][0].length);
				row++;
			} while (row < volume[0].length);
			// The bounds come from the first plane and row, so planes and rows must all share
			// those sizes.
			slice++;
		} while (slice < volume.length);
		return result;
	}
	
	public static float[][][] maskVolume(float[][][] volume, float floor, float ceiling)
	{
		// Same inclusive [floor, ceiling] rule for floats, written with ordinary for loops that
		// accept an empty middle or inner dimension.
		float[][][] result = createFloats(volume.length, volume[0].length, volume[0][0].length);

		for (int slice = 0; slice < volume.length; slice++) {
			for (int row = 0; row < volume[0].length; row++) {
				for (int col = 0; col < volume[0][0].length; col++) {
					// Voxels inside the range are copied unchanged; every other position keeps the
					// 0 from allocation.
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
		// Int version: values equal to floor or ceiling are kept, everything outside becomes 0.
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
	
	public static double[][][] maskVolume_MP(final double[][][] src, final boolean[][][] mask)
	{
		// One Runnable per slice; each writes only result[z], so no two tasks ever write the same
		// row and no locking is needed.
		final double[][][] result = createDoubles(src.length, src[0].length, src[0][0].length);
		// A cached pool creates threads as tasks arrive, so up to one thread per slice may run at
		// the same time.
		ExecutorService exec = Executors.newCachedThreadPool();
		
		for (int zIdx = 0; zIdx < src.length; zIdx++) {
			final int z = zIdx; // To make the internal parameter "final" in the JAVA way
			Runnable task = new Runnable() {
				@Override
				public void run() {
					for (int y = 0; y < src[0].length; y++) {
						for (int x = 0; x < src[0][0].length; x++) {
							// Voxels where the mask is false become 0; mask must have at least the
							// dimensions of src or the task throws, and that exception stays
							// inside the pool.
							result[z][y][x] = (mask[z][y][x]) ? src[z][y][x] : 0;
						}
					} 				
				}
			};
			// Tasks start as soon as they are submitted; the loop does not wait for one slice
			// before submitting the next.
			exec.execute(task);
		}
		// shutdown lets the submitted slice tasks finish while refusing new ones; isTerminated
		// only becomes true after that call and after every task has ended.
		exec.shutdown();
		// Spins on a CPU core until all slices are done; result is complete only after this loop
		// exits.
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

	public static double[][][] maskVolume(final double[][][] src, final boolean[][][] mask)
	{		
		// Both branches produce a fresh array with masked voxels copied and the rest zero; the
		// choice only affects how the work is spread over threads.
		return (mp) ? maskVolume_MP(src, mask) : maskVolume_SP(src, mask);
	}

	public static double[] getMinMax(double[] vector)
	{
		// Result layout is {min, max}. An empty vector returns {Double.MAX_VALUE,
		// -Double.MAX_VALUE}, which the plane and volume reducers treat as having no effect.
		double [] minmax = new double[2];
		// Starting min at the largest finite double lets the first element replace it.
		minmax[0] = Double.MAX_VALUE;
		// -Double.MAX_VALUE is the most negative finite double, whereas Double.MIN_VALUE would be
		// the smallest positive one and could not serve as the lower start.
		minmax[1] = -Double.MAX_VALUE;
		for (double cell : vector)
		{
			// Math.min and Math.max return NaN when either argument is NaN, so one NaN cell makes
			// both entries NaN from then on.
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
		// Maps each voxel to a short level from 0 to levels-1. Values below min become 0, values
		// at or above max become levels-1, and values in between are scaled linearly and
		// truncated.
		short[][][] dVolume = new short[src.length][src[0].length][src[0][0].length];
		// When min equals max the range is 0, but every voxel then falls into the below-min or
		// at-or-above-max branch, so the division below is never reached.
		double range = max - min;
		for (int slice = 0; slice < dVolume.length; slice++) {
			for (int row = 0; row < dVolume[0].length; row++) {
				for (int col = 0; col < dVolume[0][0].length; col++) {
					// A NaN voxel fails both comparisons and reaches the scaling branch, where the
					// cast of NaN to short yields 0.
					if (src[slice][row][col] < min) {
						dVolume[slice][row][col] = 0;
					} else if (src[slice][row][col] >= max) {
						// Only voxels at or above max reach the top level; the scaled branch stops
						// below it.
						dVolume[slice][row][col] = (short)(levels - 1);
					} else {
						// The cast truncates toward zero. With min 0, max 100 and levels 8, voxel
						// 50 gives 0.5 x 7 = 3.5 and so level 3, while 99.9 gives 6.99, which is
						// 6.
						dVolume[slice][row][col] = (short)(((src[slice][row][col] - min) / range) * (levels - 1));
					}
				}
			}
		}
		return dVolume;
	}
	
	public static short[][][] getGLCMFixedFloat(float[][][] src, float min, float max, short levels)
	{
		// Float variant of the fixed-level quantiser, with the same three cases and float
		// arithmetic for the scaling.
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
						// With min 10, max 20 and levels 4, voxel 15 gives 0.5 x 3 = 1.5 and so
						// level 1.
						dVolume[slice][row][col] = (short)(((src[slice][row][col] - min) / range) * (levels - 1));
					}
				}
			}
		}
		return dVolume;
	}
	
	public static short[][][] getGLCMFixedwithMaskFloat(float[][][] src, boolean[][][] mask, float min, float max, short levels)
	{
		// Quantises only voxels where mask is true; unmasked voxels keep 0, which cannot be told
		// apart from in-mask values below min.
		short[][][] dVolume = new short[src.length][src[0].length][src[0][0].length];
		float range = max - min;
		for (int slice = 0; slice < dVolume.length; slice++) {
			for (int row = 0; row < dVolume[0].length; row++) {
				for (int col = 0; col < dVolume[0][0].length; col++) {
					// mask must cover every index of src, or ArrayIndexOutOfBoundsException is
					// thrown here.
					if(mask[slice][row][col])
					{
						if (src[slice][row][col] < min) {
							dVolume[slice][row][col] = 0;
						} else if (src[slice][row][col] >= max) {
							dVolume[slice][row][col] = (short)(levels - 1);
						} else {
							// Same truncating linear mapping as the unmasked variant, applied to
							// in-mask voxels only.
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
		// Double masked variant of the fixed-level quantiser; unmasked voxels stay at level 0.
		short[][][] dVolume = new short[src.length][src[0].length][src[0][0].length];
		double range = max - min;
		for (int slice = 0; slice < dVolume.length; slice++) {
			for (int row = 0; row < dVolume[0].length; row++) {
				for (int col = 0; col < dVolume[0][0].length; col++) {
					// The mask is indexed with the same [slice][row][col] as src, so both arrays
					// must have matching dimensions.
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
		// Bins voxels into levels of constant width starting at min, instead of a fixed level
		// count; the number of levels follows from (max - min) / width.
		short[][][] dVolume = new short[src.length][src[0].length][src[0][0].length];
		// Used only for the log line: with min 0, max 100 and width 10 this gives 10 levels.
		int levels = (int)((max - min) / width);
		LOGGER.log(Level.INFO, String.format("Dynamic GLCM: Width= %.2f, Levels= %d", width, levels));
		for (int slice = 0; slice < dVolume.length; slice++) {
			for (int row = 0; row < dVolume[0].length; row++) {
				for (int col = 0; col < dVolume[0][0].length; col++) {
					double voxel = src[slice][row][col];
					if (voxel < min) {
						dVolume[slice][row][col] = 0;
					} else if (voxel >= max) {
						// Voxels at or above max get (max - min) / width; with min 0, max 100 and
						// width 10 that is 10, one above the largest in-range index 9 (for 99.9),
						// so the top bin holds only clipped values.
						dVolume[slice][row][col] = (short)((max - min) / width);
					} else {
						// Truncation places 37 in bin 3 (37 / 10 = 3.7) with min 0 and width 10.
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
		// Same binning as getGLCMDynamicDouble, restricted to in-mask voxels; unmasked positions
		// stay 0.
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
	
	public static short[][][] getGLCMDynamic(float[][][] src, float normalizer, float min, float max, float width)
	{
		// Scales the bounds and every voxel by normalizer before binning, while width is used as
		// given.
		short[][][] dVolume = new short[src.length][src[0].length][src[0][0].length];
		// With normalizer 2, min 0, max 50 and width 10: _min 0, _max 100 and 10 levels are
		// logged.
		float _min = min * normalizer;
		float _max = max * normalizer;
		// The level count only feeds the log message; the binning below recomputes from _min, _max
		// and width.
		int levels = (int)((_max - _min) / width);
		LOGGER.log(Level.INFO, String.format("Dyanamic GLCM: Width= %.2f, Levels= %d", width, levels));
		for (int slice = 0; slice < dVolume.length; slice++) {
			for (int row = 0; row < dVolume[0].length; row++) {
				for (int col = 0; col < dVolume[0][0].length; col++) {
					// Continuing the example, a stored voxel of 18 becomes 36 after scaling and
					// lands in bin 3.
					float voxel = src[slice][row][col] * normalizer;
					if (voxel < _min) {
						dVolume[slice][row][col] = 0;
					} else if (voxel >= _max) {
						// Clipped voxels take the index (_max - _min) / width, which is 10 in the
						// example.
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
		// Keeps voxels at or above threshold and writes 0 elsewhere in a new array; src is not
		// changed. With threshold 5, the value 5 is kept and 4.99 becomes 0.
		double[][][] result = createDoubles(volume.length, volume[0].length, volume[0][0].length);

		for (int slice = 0; slice < volume.length; slice++) {
			for (int row = 0; row < volume[0].length; row++) {
				for (int col = 0; col < volume[0][0].length; col++) {
					// NaN voxels fail the comparison and come out 0.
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
		// Float version of the same inclusive lower threshold.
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
		// Int version; negative voxels survive only if threshold is at or below them.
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
		// Runs the full min-max reduction, with its mp dispatch and runtime log, and keeps the max
		// entry; calling getMin as well scans the volume a second time.
		return getMinMax(volume)[1];
	}

	public static double getMin(double[][][] volume)
	{
		// Uses entry 0 of the same {min, max} result.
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

	public static double[] getMinMax(double[][] plane) {
		// Chooses the per-row thread pool or the sequential loop by mp; both return {min, max} and
		// use the 1D routine on each row.
		return (mp ? getMinMax_MP(plane) : getMinMax_SP(plane));
	}

	private static double[] getMinMax_SP(double[][] plane) {
		// An empty plane leaves the {Double.MAX_VALUE, -Double.MAX_VALUE} start values in place.
		double[] minmax = new double[2];
		minmax[0] = Double.MAX_VALUE;
		minmax[1] = -Double.MAX_VALUE;

		for (double[] vector : plane) {
			// Each row is reduced by the 1D routine and folded into the running pair.
			double[] tmp = getMinMax(vector);

			minmax[0] = Math.min(minmax[0], tmp[0]);
			minmax[1] = Math.max(minmax[1], tmp[1]);
		}

		return minmax;
	}

	private static double[] getMinMax_MP(double[][] plane) {
		double[] minmax = new double[2];
		// The final pair starts at the extremes so the merge loop below can fold every row result
		// into it.
		minmax[0] = Double.MAX_VALUE;
		minmax[1] = -Double.MAX_VALUE;

		// Main MT Array
		final double[][] tmpMinMax = new double[plane.length][2];

		// These start values are replaced outright by the array each task returns; they only serve
		// as defaults until the row's task has run.
		for (int i = 0; i < tmpMinMax.length; i++) {
			tmpMinMax[i][0] = Double.MAX_VALUE;
			tmpMinMax[i][1] = Double.MIN_VALUE;
		}

		// Threads
		ExecutorService exec = Executors.newCachedThreadPool();
		// Copied into a final local so the anonymous Runnable can capture it.
		final double[][] src = plane;

		// Link threads with position
		for (int i = 0; i < tmpMinMax.length; i++) {
			// A separate final index per task, so every task reads and writes its own row slot.
			final int index = i;

			// Run a new thread
			exec.execute(new Runnable() {
				public void run() {
					// Each task replaces only tmpMinMax[index], so no two tasks write the same
					// slot.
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
			// Runs after termination, when every row's {min, max} is in place; the rows are merged
			// sequentially.
			minmax[0] = Math.min(minmax[0], tmpMinMax[i][0]);
			minmax[1] = Math.max(minmax[1], tmpMinMax[i][1]);
		}

		return minmax;
	}

	public static double[] getMinMax(double[][][] volume) {
		// Both branches return {min, max} for the whole volume and log their runtime at INFO.
		return (mp ? getMinMax_MP(volume) : getMinMax_SP(volume));
	}

	private static double[] getMinMax_SP(double[][][] volume) {

		// Local var for timer
		long timer = System.nanoTime();

		// The running pair starts at the extremes; an empty volume returns them unchanged.
		double[] minmax = new double[2];

		minmax[0] = Double.MAX_VALUE;
		minmax[1] = -Double.MAX_VALUE;

		for (double[][] plane : volume) {
			// The plane reducer itself checks mp, so in this single-threaded branch each plane is
			// still handled sequentially because mp is false.
			double[] tmp = getMinMax(plane);

			minmax[0] = Math.min(minmax[0], tmp[0]);
			minmax[1] = Math.max(minmax[1], tmp[1]);
		}

		// Elapsed time is converted from nanoseconds to seconds by dividing by 1e9.
		LOGGER.log(Level.INFO, String.format("Runtime: %.5f seconds.", (System.nanoTime() - timer) / 1000000000.0));

		return minmax;
	}

	private static double[] getMinMax_MP(double[][][] volume) {

		// Local var for timer
		long timer = System.nanoTime();

		double[] minmax = new double[2];
		minmax[0] = Double.MAX_VALUE;
		minmax[1] = -Double.MAX_VALUE;

		// Main MT Array
		final double[][] tmpMinMax = new double[volume.length][2];

		// Start values are replaced whole by each slice's result array, so they do not affect the
		// merge once every task has run.
		for (int i = 0; i < tmpMinMax.length; i++) {
			tmpMinMax[i][0] = Double.MAX_VALUE;
			tmpMinMax[i][1] = Double.MIN_VALUE;
		}

		// Threads
		ExecutorService exec = Executors.newCachedThreadPool();
		// Final alias so the Runnable can read the volume.
		final double[][][] src = volume;

		// Link threads with position
		for (int i = 0; i < tmpMinMax.length; i++) {
			final int index = i;

			// Run a new thread
			exec.execute(new Runnable() {
				public void run() {
					// Each slice goes straight to the private sequential plane reducer, so no
					// slice task opens a second pool of its own.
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
			// Merge of the per-slice pairs, done only after the wait loop has confirmed every task
			// ended.
			minmax[0] = Math.min(minmax[0], tmpMinMax[i][0]);
			minmax[1] = Math.max(minmax[1], tmpMinMax[i][1]);
		}

		// The logged runtime covers pool start-up, every slice and the merge.
		LOGGER.log(Level.INFO, String.format("Runtime: %.5f seconds.", (System.nanoTime() - timer) / 1000000000.0));

		return minmax;
	}

	////////////// Float

	public static float getMax(float[][][] volume) {
		// Goes through getMinMax(float[][][]), which always takes the single-threaded path.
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
	 * Float {min, max}, starting at Float.MAX_VALUE and -Float.MAX_VALUE; an empty vector returns
	 * those two values.
	 */
	public static float[] getMinMax(float[] vector) {
		float[] minmax = new float[2];

		minmax[0] = Float.MAX_VALUE;
		minmax[1] = -Float.MAX_VALUE;

		for (float cell : vector) {
			// A NaN cell turns both entries NaN, as Math.min and Math.max propagate NaN.
			minmax[0] = Math.min(minmax[0], cell);
			minmax[1] = Math.max(minmax[1], cell);
		}

		return minmax;
	}

	/**
	 * Sequential per-row fold for float planes; no mp dispatch exists for this overload.
	 */
	public static float[] getMinMax(float[][] plane) {
		float[] minmax = new float[2];
		minmax[0] = Float.MAX_VALUE;
		minmax[1] = -Float.MAX_VALUE;

		for (float[] vector : plane) {
			// Each row's pair is folded into the running min and max.
			float[] tmp = getMinMax(vector);

			minmax[0] = Math.min(minmax[0], tmp[0]);
			minmax[1] = Math.max(minmax[1], tmp[1]);
		}

		return minmax;
	}

	public static float[] getMinMax(float[][][] volume) {
		// Float volumes always take the sequential path whatever mp says, so every call logs a
		// single-threaded runtime.
		return getMinMax_SP(volume);
	}

	private static float[] getMinMax_SP(float[][][] volume) {

		// Local var for timer
		long timer = System.nanoTime();

		float[] minmax = new float[2];

		minmax[0] = Float.MAX_VALUE;
		minmax[1] = -Float.MAX_VALUE;

		for (float[][] plane : volume) {
			// Uses the float plane reducer for each slice and logs the elapsed seconds afterwards.
			float[] tmp = getMinMax(plane);

			minmax[0] = Math.min(minmax[0], tmp[0]);
			minmax[1] = Math.max(minmax[1], tmp[1]);
		}

		LOGGER.log(Level.INFO, String.format("Runtime: %.5f seconds.", (System.nanoTime() - timer) / 1000000000.0));

		return minmax;
	}

	/**
	 * Per-slice pool version for float volumes, built like the double one: one task per slice,
	 * wait, then merge.
	 */
	private static float[] getMinMax_MP(float[][][] volume) {

		// Local var for timer
		long timer = System.nanoTime();

		float[] minmax = new float[2];
		minmax[0] = Float.MAX_VALUE;
		minmax[1] = -Float.MAX_VALUE;

		// Main MT Array
		final float[][] tmpMinMax = new float[volume.length][2];

		// Each slot is overwritten by its task's returned array, so these start values only matter
		// before the task runs.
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
					// Each task reduces one slice with the sequential float plane reducer and
					// stores the pair in its own slot.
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
			// Merged after every task has finished.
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
	 * Int {min, max}; an empty vector returns {Integer.MAX_VALUE, Integer.MIN_VALUE}.
	 */
	public static int[] getMinMax(int[] vector) {
		int[] minmax = new int[2];

		minmax[0] = Integer.MAX_VALUE;
		// Integer.MIN_VALUE is exactly the lowest int, so every element can replace it.
		minmax[1] = Integer.MIN_VALUE;

		for (int cell : vector) {
			minmax[0] = Math.min(minmax[0], cell);
			minmax[1] = Math.max(minmax[1], cell);
		}

		return minmax;
	}

	/**
	 * Sequential per-row fold for int planes, with no mp dispatch.
	 */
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
	 * Finds {min, max} while skipping every voxel inside the inclusive range [ignoreValue,
	 * ignoreRangeLimit]. A null ignoreValue disables skipping; a null limit narrows the range to
	 * the single value.
	 */
	public static int[] getMinMax(int[][][] volume, Integer _ignoreValue, Integer _ignoreRangeLimit) {
		// Check if invalid
		if (_ignoreValue == null) {
			// With nothing to ignore, falls back to the plain int volume reduction, which also
			// dispatches on mp.
			return getMinMax(volume);
		}

		// Complete range determination
		final int ignoreValue, ignoreRangeLimit;
		int tmpIgnoreValue, tmpIgnoreRangeLimit;

		// Unboxing is safe here because the null case returned above.
		tmpIgnoreValue = _ignoreValue;
		// With the limit null, ignoring 0 skips only voxels equal to 0.
		tmpIgnoreRangeLimit = (_ignoreRangeLimit != null ? _ignoreRangeLimit : tmpIgnoreValue);

		// Reversed bounds are swapped, so ignoreValue 5 with limit 2 skips the range [2, 5].
		if (tmpIgnoreRangeLimit < tmpIgnoreValue) {
			int t = tmpIgnoreValue;
			tmpIgnoreValue = tmpIgnoreRangeLimit;
			tmpIgnoreRangeLimit = t;
		}

		// The ordered bounds are fixed in finals before being passed to either branch.
		ignoreValue = tmpIgnoreValue;
		ignoreRangeLimit = tmpIgnoreRangeLimit;

		// Hand over
		return (mp ? getMinMax_MP(volume, ignoreValue, ignoreRangeLimit) : getMinMax_SP(volume, ignoreValue, ignoreRangeLimit));
	}

	/**
	 * Sequential scan of every voxel; if all voxels fall inside the ignored range, the result
	 * stays {Integer.MAX_VALUE, Integer.MIN_VALUE}.
	 */
	private static int[] getMinMax_SP(int[][][] volume, int ignoreValue, int ignoreRangeLimit) {
		// Local var for timer
		long timer = System.nanoTime();

		int[] minmax = new int[2];

		minmax[0] = Integer.MAX_VALUE;
		minmax[1] = Integer.MIN_VALUE;

		for (int[][] plane : volume) {
			for (int[] vector : plane) {
				for (int voxel : vector) {
					// A voxel counts only when it lies strictly below the low bound or strictly
					// above the high one; with range [0, 0], the value 0 is skipped and -1 and 1
					// are both counted.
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
	 * Per-slice pool version of the ignore-range reduction; each task updates only its own slot of
	 * tmpMinMax.
	 */
	private static int[] getMinMax_MP(int[][][] volume, int _ignoreValue, int _ignoreRangeLimit) {
		// Local var for timer
		long timer = System.nanoTime();

		int[] minmax = new int[2];
		minmax[0] = Integer.MAX_VALUE;
		minmax[1] = Integer.MIN_VALUE;

		// Main MT Array
		final int[][] tmpMinMax = new int[volume.length][2];

		// Slots must start at the extremes because the tasks fold into them in place with Math.min
		// and Math.max rather than replacing them.
		for (int[] tmpMinMax1 : tmpMinMax) {
			tmpMinMax1[0] = Integer.MAX_VALUE;
			tmpMinMax1[1] = Integer.MIN_VALUE;
		}

		// Threads
		final int ignoreValue = _ignoreValue;
		// The bounds are copied into finals so the anonymous Runnable can capture them.
		final int ignoreRangeLimit = _ignoreRangeLimit;

		// One pool per call; it is shut down and waited on below before any result is read.
		ExecutorService exec = Executors.newCachedThreadPool();
		final int[][][] src = volume;

		// Link threads with position
		for (int i = 0; i < tmpMinMax.length; i++) {
			final int index = i;

			// Run a new thread
			exec.execute(new Runnable() {
				public void run() {
					// Each task walks one slice, applying the same strict outside-the-range test
					// as the sequential version.
					for (int[] vector : src[index]) {
						for (int voxel : vector) {
							if (voxel < ignoreValue || voxel > ignoreRangeLimit) {
								// Only tmpMinMax[index] is written, so tasks on different slices
								// never touch the same pair.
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
			// A slice with every voxel ignored keeps its extreme start values, which leave the
			// merge unchanged.
			minmax[0] = Math.min(minmax[0], tmpMinMax1[0]);
			minmax[1] = Math.max(minmax[1], tmpMinMax1[1]);
		}

		LOGGER.log(Level.INFO, String.format("Runtime: %.5f seconds.", (System.nanoTime() - timer) / 1000000000.0));

		return minmax;
	}

	/**
	 * mp chooses between the per-slice pool and the sequential fold; both log their runtime.
	 */
	public static int[] getMinMax(int[][][] volume) {
		return (mp ? getMinMax_MP(volume) : getMinMax_SP(volume));
	}

	/**
	 * Folds each plane's {min, max} sequentially; an empty volume returns the extreme start
	 * values.
	 */
	private static int[] getMinMax_SP(int[][][] volume) {
		// Local var for timer
		long timer = System.nanoTime();

		int[] minmax = new int[2];

		minmax[0] = Integer.MAX_VALUE;
		minmax[1] = Integer.MIN_VALUE;

		for (int[][] plane : volume) {
			// The plane reducer has no mp dispatch, so each plane is reduced sequentially.
			int[] tmp = getMinMax(plane);

			minmax[0] = Math.min(minmax[0], tmp[0]);
			minmax[1] = Math.max(minmax[1], tmp[1]);
		}

		LOGGER.log(Level.INFO, String.format("Runtime: %.5f seconds.", (System.nanoTime() - timer) / 1000000000.0));

		return minmax;
	}

	/**
	 * Per-slice pool version for int volumes without an ignore range.
	 */
	private static int[] getMinMax_MP(int[][][] volume) {
		// Local var for timer
		long timer = System.nanoTime();

		int[] minmax = new int[2];
		minmax[0] = Integer.MAX_VALUE;
		minmax[1] = Integer.MIN_VALUE;

		// Main MT Array
		final int[][] tmpMinMax = new int[volume.length][2];

		// Replaced by each task's returned array; these defaults only matter before a task has
		// run.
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
					// Each task stores its slice's pair in its own slot.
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
			// Merge of all slice pairs after the wait loop has finished.
			minmax[0] = Math.min(minmax[0], tmpMinMax1[0]);
			minmax[1] = Math.max(minmax[1], tmpMinMax1[1]);
		}

		LOGGER.log(Level.INFO, String.format("Runtime: %.5f seconds.", (System.nanoTime() - timer) / 1000000000.0));

		return minmax;
	}

	public static double[][] getHistogram(double[][][] volume) {
		// Always builds the histogram sequentially; the mp flag is not consulted here.
		return getHistogram_SP(volume);
	}

	private static double[][] getHistogram_MP(double[][][] volume) {

		// One voxelSet per slice, so each task adds to its own set and no set is shared between
		// threads.
		voxelSet[] voxelSets = new voxelSet[volume.length];

		// Sets must exist before any task starts, because the tasks receive them through the final
		// locals below.
		for (int i = 0; i < voxelSets.length; ++i) {
			voxelSets[i] = new voxelSet();
		}

		// Threads
		ExecutorService exec = Executors.newCachedThreadPool();

		// Link threads with position
		int z = 0;
		// The slice counter z is advanced by hand and copied into a final per task.
		for (double[][] plane : volume) {
			final int index = z;
			// The task adds only to theSet, which no other task receives.
			final voxelSet theSet = voxelSets[index];
			final double[][] theData = plane;

			// Run a new thread
			exec.execute(() -> {
				// Every value of every row in this plane is added, zeros included.
				for (double[] theData11 : theData) {
					for (int x = 0; x < theData11.length; ++x) {
						// Each addVoxel call passes a single voxel value.
						theSet.addVoxel(theData11[x]);
					}
				}
			});

			++z;
		}
		// No new tasks after this point; the loop below spins until the submitted ones are done.
		exec.shutdown();

		// Wait all threads to finish
		while (!exec.isTerminated()) {
			;
		}

		// Resolve voxelSets
		voxelSet results = new voxelSet();

		// Merging runs on the calling thread once every slice set is complete.
		for (voxelSet vSet : voxelSets) {
			double[][] pHistogram = vSet.getHistogram();

			for (double[] pHistogram1 : pHistogram) {
				// Each histogram row is passed on with its first entry as the value and its second
				// entry, cast to long, as the count, so the merged set gets the totals of all
				// slices.
				results.addVoxel(pHistogram1[0], (long) pHistogram1[1]);
			}
		}

		// Get histogram as array
		return results.getHistogram();
	}

	/**
	 * Sequential twin of getHistogram_MP: it fills one voxelSet per slice in a plain loop and
	 * merges them the same way.
	 */
	private static double[][] getHistogram_SP(double[][][] volume) {
		voxelSet[] voxelSets = new voxelSet[volume.length];

		// Every slice gets its own set before filling starts.
		for (int i = 0; i < voxelSets.length; ++i) {
			voxelSets[i] = new voxelSet();
		}

		for (int z = 0; z < volume.length; ++z) {
			for (int y = 0; y < volume[0].length; ++y) {
				for (int x = 0; x < volume[0][0].length; ++x) {
					// Voxels of slice z go into voxelSets[z]; sizes come from volume[0] and
					// volume[0][0].
					voxelSets[z].addVoxel(volume[z][y][x]);
				}
			}
		}

		// Resolve voxelSets
		voxelSet results = new voxelSet();

		// The per-slice sets are folded into a single set in slice order.
		for (voxelSet vs : voxelSets) {
			double[][] pHistogram = vs.getHistogram();

			for (double[] pHistogram1 : pHistogram) {
				// First entry as the value, second entry cast to long as the count, mirroring the
				// parallel merge.
				results.addVoxel(pHistogram1[0], (long) pHistogram1[1]);
			}
		}

		// The returned array is whatever getHistogram of the merged set produces.
		return results.getHistogram();
	}

	public static statistics getStatistics(double[][] slice) {

		// Mean and population standard deviation over strictly positive pixels only; zeros and
		// negatives are skipped entirely.
		int count = 0;
		double sum = 0.0, sumsqr = 0.0, mean, stdev;

		for (double[] vector : slice) {
			for (int x = 0; x < vector.length; ++x) {
				// The pixel 0.0 is not counted, so a plane of {0, 2, 4} is treated as the two
				// values 2 and 4.
				if (vector[x] > 0.0) {
					count++;
					sum += vector[x];
					sumsqr += vector[x] * vector[x];
				}
			}
		}

		// The guard avoids a division by zero when no pixel is positive; both results are then 0.
		if (count > 0) {
			mean = sum / count;
			// Uses E[x^2] - mean^2: for the values 2 and 4, the mean is 3, sumsqr / count is 10,
			// so the variance is 10 - 9 = 1 and the standard deviation is 1.
			stdev = Math.sqrt(sumsqr / count - mean * mean);
		} else {
			// With no positive pixel, mean and stdev are both reported as 0.
			mean = stdev = 0.0;
		}

		return new statistics(mean, stdev);
	}

	public static statistics getStatistics(float[][] slice) {

		int count = 0;
		// Sums are kept in double even for float input.
		double sum = 0.0, sumsqr = 0.0, mean, stdev;

		for (float[] vector : slice) {
			for (int x = 0; x < vector.length; ++x) {
				if (vector[x] > 0.0) {
					count++;
					sum += (double) vector[x];
					// The product vector[x] * vector[x] is computed in float and only then
					// widened, so its rounding follows float precision.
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
		// Volume version of the positive-only mean and standard deviation, scanned plane by plane.
		int count = 0;
		double sum = 0.0, sumsqr = 0.0, mean, stdev;

		for (double[][] plane : volume) {
			for (int y = 0; y < plane.length; ++y) {
				for (int x = 0; x < plane[0].length; ++x) {
					// Row length is taken from plane[0], so planes must be rectangular.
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
			// Population formula, the same as the plane overloads.
			stdev = Math.sqrt(sumsqr / count - mean * mean);
		} else {
			mean = stdev = 0.0;
		}

		return new statistics(mean, stdev);
	}

	public static statistics getStatistics(float[][][] volume) {
		// Float volume version; the sums are kept in double.
		int count = 0;
		double sum = 0.0, sumsqr = 0.0, mean, stdev;

		for (float[][] plane : volume) {
			for (int y = 0; y < plane.length; ++y) {
				for (int x = 0; x < plane[0].length; ++x) {
					if (plane[y][x] > 0.0) {
						count++;
						sum += (double) plane[y][x];
						// The square is computed in float before widening, as in the float plane
						// overload.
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

	public static coords2D calcCentroid(double[][] slice, double threshold) {
		// Averages the x and y indices of pixels strictly above threshold using int sums, so the
		// result is the integer part of the mean position.
		int count = 0, sumX = 0, sumY = 0;

		for (int y = 0; y < slice.length; ++y) {
			for (int x = 0; x < slice[0].length; ++x) {
				// Pixels equal to threshold are not counted.
				if (slice[y][x] > threshold) {
					count++;
					sumX += x;
					sumY += y;
				}
			}
		}

		// Integer division truncates: pixels at x 1 and 2 give 3 / 2 = 1. If no pixel exceeds
		// threshold, count is 0 and the division throws ArithmeticException.
		return new coords2D(sumX / count, sumY / count);
	}

	public static coords2D calcCentroid(float[][] slice, float threshold) {
		// Float version with the same strict comparison, integer sums and truncating division.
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

		// As in the double overload, a slice with no pixel above threshold throws
		// ArithmeticException here.
		return new coords2D(sumX / count, sumY / count);
	}

	public static coords2D calcCentroid(double[][] slice) {
		// Threshold 0.0 means only strictly positive pixels contribute.
		return calcCentroid(slice, 0.0);
	}

	public static coords3D calcCentroid(double[][][] volume, double threshold) {
		// 3D version: sums the z, y and x indices of voxels above threshold and divides each sum
		// by the voxel count.
		int count = 0, sumX = 0, sumY = 0, sumZ = 0;

		for (int z = 0; z < volume.length; ++z) {
			for (int y = 0; y < volume[0].length; ++y) {
				for (int x = 0; x < volume[0][0].length; ++x) {
					// Strictly greater than threshold, as in the 2D overloads.
					if (volume[z][y][x] > threshold) {
						sumZ += z;
						sumY += y;
						sumX += x;
						count++;
					}
				}
			}
		}

		// Truncating int division, arguments in x, y, z order; zero qualifying voxels throws
		// ArithmeticException.
		return new coords3D(sumX / count, sumY / count, sumZ / count);
	}

	/**
	 * Returns the qualifying voxel whose summed Euclidean distance to all other qualifying voxels
	 * is smallest, so the answer is always one of the voxels themselves. Work grows with the
	 * square of the voxel count.
	 */
	public static coords3D calcCentroidNew(double[][][] volume, double threshold) {

		// Init
		ArrayList<coords3D> vOfCoords = new ArrayList<coords3D>();

		// Collect eligible points
		for (int z = 0; z < volume.length; ++z) {
			for (int y = 0; y < volume[0].length; ++y) {
				for (int x = 0; x < volume[0][0].length; ++x) {
					if (volume[z][y][x] > threshold) {
						// coords3D is built in x, y, z order here, which matches the other
						// centroid methods.
						vOfCoords.add(new coords3D(x, y, z));
					}
				}
			}
		}

		// Process array list
		if (vOfCoords.size() > 1) {
			// With one qualifying voxel this block is skipped and that voxel is returned; with
			// none, the get(0) in the else branch throws IndexOutOfBoundsException.
			double[] distances = new double[vOfCoords.size()];
			for (int d = 0; d < distances.length; ++d) {
				distances[d] = 0.0;
			}

			// Calculate distances
			for (int i = 0; i < vOfCoords.size(); ++i) {
				// Outer loop over every candidate; its total distance accumulates in distances[i].
				coords3D base = vOfCoords.get(i);

				// Inner loop
				for (int c = 0; c < vOfCoords.size(); ++c) {
					// A point is not measured against itself.
					if (i != c) {
						coords3D alt = vOfCoords.get(c);

						// Straight-line distance from the integer coordinate differences. For
						// points (0,0,0), (1,0,0) and (3,0,0), the totals are 4, 3 and 5, so
						// (1,0,0) is picked.
						distances[i] += Math.sqrt(
								((base.getZ() - alt.getZ()) * (base.getZ() - alt.getZ())) +
										((base.getY() - alt.getY()) * (base.getY() - alt.getY())) +
										((base.getX() - alt.getX()) * (base.getX() - alt.getX())));
					}
				}
			}

			// Get the point with the smallest summed distance
			double smallest = distances[0];
			// Starts from index 0; the strict comparison below keeps the first of several equal
			// totals.
			int smallest_index = 0;

			for (int i = 0; i < distances.length; i++) {
				// Only a strictly smaller total replaces the current best.
				if (distances[i] < smallest) {
					smallest = distances[i];
					smallest_index = i;
				}
			}

			// The chosen voxel from the collected list; distances themselves are not returned.
			return vOfCoords.get(smallest_index);

		} else {
			// Reached for zero or one qualifying voxel; zero voxels makes get(0) throw.
			return vOfCoords.get(0);
		}
	}

	public static coords3D calcCentroid(double[][][] volume) {
		// Threshold 0.0 counts only strictly positive voxels.
		return calcCentroid(volume, 0.0);
	}

	/**
	 * Returns a mask of voxels that cannot be reached from outside the volume through false voxels
	 * of src: the true voxels plus any false cavities they fully enclose. The result has the same
	 * dimensions as src. growMethod sets the connectivity of the outside flood.
	 */
	public static boolean [][][] Exterior( boolean [][][] src, int growMethod ) {

		// Filled by the flood below and later inverted to give the enclosed region.
		boolean[][][] dst;
			//pad mask by 1 on every side
		boolean [][][] dSrc = dilate( src );

			//invert mask
		boolean [][][] iSrc = invert( dSrc );

			//destination for flood fill
		dst = new boolean[ iSrc.length ][ iSrc[0].length][ iSrc[0][0].length ];

			//flood outside of new mask, starting at (0, 0, 0)
		if( growFromPoint( iSrc, dst, 0, 0, 0, growMethod ) ) {

			//invert filled volume to contain interior + border
			boolean [][][] iDst = invert( dst );

			// Strips the one-voxel padding so the mask matches src exactly; iDst[z+1][y+1][x+1]
			// maps to mask[z][y][x]. invert works in place, so dSrc and iSrc are the same array,
			// as are dst and iDst.
			boolean [][][] mask = new boolean[ iDst.length - 2][ iDst[0].length -2 ][ iDst[0][0].length - 2];

			// Loop bounds come from src, which is the padded volume minus two on every axis.
			for(int z = 0; z < src.length; z++) {

				for( int y = 0; y < src[0].length; y++) {

					for(int x = 0; x < src[0][0].length; x++ ) {

						// A padded voxel stays true when the outside flood did not reach it.
						mask[z][y][x] = iDst[z+1][y+1][x+1];

					}

				}

			}

			// The returned array is new; src itself is not changed, because the inversions act on
			// the padded copy.
			return mask;

		}
		else {

			// Returned when growFromPoint reports that its seed at the padded corner was not
			// accepted.
			return (boolean[][][])null;

		}

	}


	/**
	 * Builds a mask of voxels strictly above bkgrnd and returns their enclosed region through
	 * Exterior, which may be null.
	 */
	public static boolean[][][] getExteriorEdgeMask( double[][][] src, double bkgrnd, int grow_method ) {

		// Math.nextUp turns the >= test in mask() into a strict > test: with bkgrnd 0, the
		// threshold becomes the smallest positive double, so voxels exactly equal to 0 are
		// excluded.
		boolean [][][] mask =  mask( src, Math.nextUp( bkgrnd ) );

		// grow_method is passed on as the connectivity of Exterior's outside flood.
		return Exterior( mask, grow_method );

	}


	/**
	 * Gathers the distinct src values at positions where mask is true, sorted ascending.
	 */
	public static SortedSet<Double> getMaskValues( boolean[][][] mask, double [][][] src ) {

		// TreeSet drops duplicate values and keeps ascending order, so first() is the smallest
		// masked value and last() the largest.
		TreeSet<Double> values = new TreeSet<Double>();

		for( int z = 0; z < mask.length; z++ ) {

			for( int y = 0; y < mask[0].length; y++ ) {

				for( int x = 0; x < mask[0][0].length; x++ ) {

					// mask dimensions drive the loops; src must be at least as large on every
					// axis.
					if( mask[z][y][x] ) {

						// Values are boxed into Double; NaN and -0.0 are ordered by
						// Double.compareTo.
						values.add( src[z][y][x] );

					}

				}

			}

		}

		// Empty when no mask voxel is true.
		return values;

	}


	/**
	 * Collects voxels above bkgrnd that have at least one face neighbour at or below bkgrnd, with
	 * the volume outside counted as zero.
	 */
	public static SortedSet<Voxel> getAllEdges( double[][][] src, double bkgrnd, int grow_method ) {

		// TreeSet orders the Voxel entries by their natural ordering, so two voxels comparing
		// equal keep only one entry.
		TreeSet<Voxel> edges = new TreeSet<Voxel>();

		// Pads src with one zero layer on every side, so each original voxel has six in-bounds
		// face neighbours and voxels on the volume faces see the padding zero.
		double [][][] buffer = dilate( src );


		// This fill is overwritten: growFromPoint copies its own freshly allocated result into
		// dest.
		double [][][] dest = createDoubles( buffer.length, buffer[0].length, buffer[0][0].length, bkgrnd );

		// The flood result is used only as a gate. It starts at padded (0,0,0), whose value is 0,
		// so with any bkgrnd above 0 the seed fails the threshold and no edges are collected.
		if( growFromPoint( buffer, dest, bkgrnd, new coords3D( 0, 0, 0), grow_method ) ) {


			// Iterates over original coordinates and reads buffer at +1 offsets.
			for( int z = 0; z < src.length; z++ ) {

				for( int y = 0; y < src[0].length; y++ ) {

					for( int x = 0; x < src[0][0].length; x++ ) {

						// Voxels at or below bkgrnd are never edges.
						if( buffer[ z + 1][y+1][x+1 ] > bkgrnd ) {

							// Only the six face neighbours are tested; diagonal neighbours do not
							// make a voxel an edge.
							if(		( buffer[z][y+1][x+1] <= bkgrnd ) ||
									( buffer[z+2][y+1][x+1] <= bkgrnd ) ||
									( buffer[z+1][y][x+1] <= bkgrnd ) ||
									( buffer[ z+1][y+2][x+1] <= bkgrnd ) ||
									( buffer[z+1][y+1][x]  <= bkgrnd  ) ||
									( buffer[z+1][y+1][x+2] <= bkgrnd ) ) {

								// Stored with unpadded coordinates z, y, x and the voxel value.
								edges.add( new Voxel(z, y, x, buffer[z+1][y+1][x+1] ) );

							}

						}

					}

				}

			}

		}

		// Empty when the gate above fails or when no voxel qualifies.
		return edges;

	}


	/**
	 * <p> <b><i> erode(slice):</i></b>
	 *		<br> <i>slice</i> == input array
	 *		<br> <i>returns:</i> An array that is the result of eroding the edge pixels from <i>slice</i>, if any.
	 *		<br><br>
	 *		This method zeroes every non-0 pixel that has a 0'ed neighbour (including diagonals)
	 *		inside <i>slice</i>. Internal 0'ed areas erode their borders as well.<br>
	 *		Positions outside of <i>slice</i> are not treated as background.
	 * </p>
	 *
	 * @param slice - <code>double[][] slice</code>
	 * @return the eroded slice
	 */
	public static double[][] erode( final double[][] slice ) {

		//result array
		double[][] result = new double[ slice.length ][ slice[0].length ];

		//scan the entire slice
		for( int y = 0; y < slice.length; y++ ) {

			// Reads only slice and writes only result, so a pixel zeroed in this pass does not
			// make its neighbours erode within the same call. A single row {0, 5, 5, 5} becomes
			// {0, 0, 5, 5}.
			for( int x = 0; x < slice[0].length; x++ ) {

				//'fill' result array
				result[y][x] = slice[y][x];

				//if this voxel is non-0, check neighbors
				if( slice[y][x] != 0 ) {

					//check neighbors
					for( int offsY = -1; offsY <= 1; offsY++) {

						// Neighbour rows outside the slice are skipped instead of counted as zero.
						int nY = y + offsY;

						//check for valid y
						if(( nY >= 0 ) && ( nY < slice.length)) {

							// The centre itself is visited too, but since it is non-zero it never
							// triggers erosion.
							for( int offsX = -1; offsX <= 1; offsX++ ) {

								// Neighbour columns outside the slice are also skipped.
								int nX = x + offsX;

								//check for valid x, & 0'ed value at [nY][nX]
								if( ( nX >= 0 ) && ( nX < slice[0].length ) && ( slice[nY][nX] == 0 ) ) {

									//we are on an edge, so kill this pixel
									result[y][x] = 0;

								}

							} //examine nearest neighbors along x-axis

						}

					} // examine nearest neighbors along y-axis

				}

			} // cycle across all rows in single slice

		} //cycle across all X & y-values in slice


		// A new array; slice is left unchanged.
		return result;

	}

	/**
	 * Float twin of the 2D erode: one pass over the 8 neighbours, reading only slice and writing
	 * only result.
	 */
	public static float[][] erode( final float[][] slice ) {

		//result array
		float[][] result = new float[ slice.length ][ slice[0].length ];

		//scan the entire slice
		for( int y = 0; y < slice.length; y++ ) {

			// Same rule as the double version: any in-bounds neighbour equal to 0 zeroes a
			// non-zero pixel.
			for( int x = 0; x < slice[0].length; x++ ) {

				//'fill' result array
				result[y][x] = slice[y][x];

				//if this voxel is non-0, check neighbors
				if( slice[y][x] != 0 ) {

					//check neighbors
					for( int offsY = -1; offsY <= 1; offsY++) {

						int nY = y + offsY;

						//check for valid y
						if(( nY >= 0 ) && ( nY < slice.length)) {

							for( int offsX = -1; offsX <= 1; offsX++ ) {

								int nX = x + offsX;

								//check for valid x, & 0'ed value at [nY][nX]
								if( ( nX >= 0 ) && ( nX < slice[0].length ) && ( slice[nY][nX] == 0 ) ) {

									//we are on an edge, so kill this pixel
									result[y][x] = 0;

								}

							} //examine nearest neighbors along x-axis

						}

					} // examine nearest neighbors along y-axis

				}

			} // cycle across all rows in single slice

		} //cycle across all X & y-values in slice


		// The new float array; the input is not changed.
		return result;

	}


	/**
	 * One erosion pass over a VolumeWrapper. Every voxel that is not an edge is copied into a new
	 * wrapper filled with null_value; edge voxels are left as null_value. Returns the new wrapper.
	 */
	public static VolumeWrapper erode( VolumeWrapper src, double null_value, int connectivity ) {

		// Neighbours count when the sum of absolute offsets is at most connectivity: 1 uses 6 face
		// neighbours, 2 adds 12 edge neighbours for 18, and 3 adds 8 corners for 26.
		final int max_distance = connectivity;
		final double background = null_value;
		final VolumeWrapper source = src;

		// Starting the destination at the background value makes every position not copied below
		// read as background.
		final VolumeWrapper dest = new VolumeWrapper( createDoubles( source.getZ(), source.getY(), source.getX(), background ) );


		// Offsets along each axis for the 3x3x3 neighbourhood.
		final int[] steps = { -1, 0, 1 };

		// Local class so its methods can share source, dest, background and max_distance through
		// the final locals.
		class EdgeEroderClass {

			/**
			 * Treats every voxel on the first or last index of any axis as an edge, along with
			 * every background voxel, so the outer faces of the volume always erode.
			 */
			public boolean OnEdge( int newX, int newY, int newZ ) {

				return  ( 	( newX <= 0 ) ||
							( newX >= ( source.getX()-1) ) ||
							( newY <= 0 ) ||
							( newY >= ( source.getY()-1) ) ||
							( newZ <= 0 ) |
							( newZ >= ( source.getZ() -1) ) ||
							( source.getVoxel( newZ, newY, newX ) == background ) );

			}

			/**
			 * A voxel is an edge when OnEdge holds or when any neighbour within max_distance is
			 * background. OnEdge has already excluded the border, so z±1, y±1 and x±1 stay inside
			 * the volume.
			 */
			public boolean isEdge( int newX, int newY, int newZ) {

				//early termination: if on an edge, we know it's an edge
				if( !OnEdge( newX, newY, newZ ) ) {

					// Walks the 27 offsets; the distance test below drops the centre and any
					// offsets beyond connectivity.
					for( int pz : steps ) {

						for( int py : steps ) {

							for( int px : steps ) {

								// Sum of absolute offsets: 1 for a face, 2 for an edge, 3 for a
								// corner.
								int distance = Math.abs( pz ) + Math.abs( py ) + Math.abs( px );

								// Distance 0 would be the voxel itself.
								if( ( distance != 0 ) &&
								    ( distance <= max_distance ) ) {

									// Background is matched with exact floating-point equality.
									if( source.getVoxel(newZ+pz, newY + py, newX + px ) == background ) {

										return true;

									}

								}

							}

						}

					}

					// No neighbour within range is background, so the voxel survives.
					return false;

				}
				else {

					// Border or background voxels are edges without any neighbour check.
					return true;

				}

			}

			/**
			 * Reads only source and writes only dest, so voxels exposed by this pass wait for the
			 * next call before they erode.
			 */
			public void erodeEdge() {

				for( int z = 0; z < source.getZ(); z++ ) {

					for( int y = 0; y < source.getY(); y++ ) {

						for( int x = 0; x < source.getX(); x++ ) {

							// Only surviving voxels are written; eroded ones keep the background
							// fill.
							if( !isEdge( x, y, z ) ) {

								// Copies the original value unchanged.
								dest.setVoxel( z, y, x, source.getVoxel( z, y, x ) );


							}

						}

					}

				}

			}

		}

		// The local class holds no state of its own; one instance runs the whole pass.
		EdgeEroderClass edc = new EdgeEroderClass();

		edc.erodeEdge();

		// source is left unchanged and returned dest is a new wrapper.
		return dest;

	}


	/**
	 * Array form of the same single-pass erosion: src is wrapped, eroded into a background-filled
	 * volume, and the raw array is returned.
	 */
	public static double [][][] erode( double [][][] src, double null_value, int connectivity ) {

		final int max_distance = connectivity;
		final double background = null_value;

		// The wrapper is built around src and is only read.
		final VolumeWrapper source = new VolumeWrapper( src );

		// Eroded positions read null_value in the result.
		final VolumeWrapper dest = new VolumeWrapper( createDoubles( source.getZ(), source.getY(), source.getX(), null_value ) );


		final int[] steps = { -1, 0, 1 };

		class EdgeEroderClass {

			/**
			 * Border and background voxels are edges, as in the wrapper overload.
			 */
			public boolean OnEdge( int newX, int newY, int newZ ) {

				return  ( 	( newX <= 0 ) ||
							( newX >= ( source.getX()-1) ) ||
							( newY <= 0 ) ||
							( newY >= ( source.getY()-1) ) ||
							( newZ <= 0 ) |
							( newZ >= ( source.getZ() -1) ) ||
							( source.getVoxel( newZ, newY, newX ) == background ) );

			}

			/**
			 * The neighbour scan stays in bounds because border voxels never reach it.
			 */
			public boolean isEdge( int newX, int newY, int newZ) {

				//early termination: if on an edge, we know it's an edge
				if( !OnEdge( newX, newY, newZ ) ) {

					for( int pz : steps ) {

						for( int py : steps ) {

							for( int px : steps ) {

								// Face, edge and corner neighbours have distances 1, 2 and 3 and
								// are limited by connectivity.
								int distance = Math.abs( pz ) + Math.abs( py ) + Math.abs( px );

								if( ( distance != 0 ) &&
								    ( distance <= max_distance ) ) {

									if( source.getVoxel(newZ+pz, newY + py, newX + px ) == background ) {

										return true;

									}

								}

							}

						}

					}

					return false;

				}
				else {

					return true;

				}

			}

			/**
			 * Copies survivors from source into dest with no in-pass cascading.
			 */
			public void erodeEdge() {

				for( int z = 0; z < source.getZ(); z++ ) {

					for( int y = 0; y < source.getY(); y++ ) {

						for( int x = 0; x < source.getX(); x++ ) {

							if( !isEdge( x, y, z ) ) {

								// Original value copied unchanged.
								dest.setVoxel( z, y, x, source.getVoxel( z, y, x ) );


							}

						}

					}

				}

			}

		}

		EdgeEroderClass edc = new EdgeEroderClass();

		edc.erodeEdge();


		// Returns the underlying array of the destination wrapper.
		return dest.getData();

	}


	/**
	 * Float erosion on plain arrays. Unlike the double overloads, dest starts at 0 rather than
	 * null_value, so eroded positions read 0 even when background is something else.
	 */
	public static float[][][] erode( float [][][] src, float null_value, int connectivity ) {

		int max_distance = connectivity;
		float background = null_value;

		// Plain alias of src; the local class reads it directly.
		float[][][] source = src;

		// New zero-filled float array; only surviving voxels are written.
		float[][][] dest = new float[ src.length][ src[0].length][ src[0][0].length ];


		final int[] steps = { -1, 0, 1 };

		class EdgeEroderClass {

			/**
			 * Border indices or a voxel equal to background make an edge.
			 */
			public boolean OnEdge( int newX, int newY, int newZ ) {

				return  ( 	( newX <= 0 ) ||
							( newX >= ( source[0][0].length-1) ) ||
							( newY <= 0 ) ||
							( newY >= ( source[0].length-1) ) ||
							( newZ <= 0 ) |
							( newZ >= ( source.length -1) ) ||
							( source[newZ][newY][newX] == background ) );

			}

			/**
			 * The neighbour test within max_distance runs only for interior voxels, so array
			 * indices stay in range.
			 */
			public boolean isEdge( int newX, int newY, int newZ) {

				//early termination: if on an edge, we know it's an edge
				if( !OnEdge( newX, newY, newZ ) ) {

					for( int pz : steps ) {

						for( int py : steps ) {

							for( int px : steps ) {

								int distance = Math.abs( pz ) + Math.abs( py ) + Math.abs( px );

								if( ( distance != 0 ) &&
								    ( distance <= max_distance ) ) {

									// Exact float equality with background.
									if( source[newZ+pz][newY + py][newX + px] == background ) {

										return true;

									}

								}

							}

						}

					}

					return false;

				}
				else {

					return true;

				}

			}

			/**
			 * Single pass from source into dest.
			 */
			public void erodeEdge() {

				for( int z = 0; z < source.length; z++ ) {

					for( int y = 0; y < source[0].length; y++ ) {

						for( int x = 0; x < source[0][0].length; x++ ) {

							if( !isEdge( x, y, z ) ) {

								// Survivors keep their original values.
								dest[z][y][x] = source[z][y][x];


							}

						}

					}

				}

			}

		}

		EdgeEroderClass edc = new EdgeEroderClass();

		edc.erodeEdge();

		// src is not changed.
		return dest;

	}


	/**
	 * Writes into out every voxel outside the region that getExteriorEdgeMask returns, and returns
	 * the largest src value found inside that region. out positions inside the region are not
	 * written and keep their earlier contents.
	 */
	public static double erodeExteriorEdge( double [][][] in, double [][][] out, double bkgrnd, int growMethod, int connectivity ) {


		final int max_distance = connectivity;
		final int grow_method = growMethod;
		final double background = bkgrnd;

		// Wraps in for reading.
		final VolumeWrapper source = new VolumeWrapper( in );

		// Wraps out so setVoxel writes go straight into the caller's array.
		final VolumeWrapper dest = new VolumeWrapper( out );

		final int[] steps = { -1, 0, 1 };

		// The local class computes its mask and value set once, at construction.
		class EdgeEroderClass {

			/**
			 * Distinct src values inside the mask, in ascending order.
			 */
			SortedSet<Double> edgeValues = null;
			/**
			 * Set in the constructor from getExteriorEdgeMask, which returns null when its flood
			 * fails.
			 */
			boolean[][][] edgeMask = (boolean [][][])null;

			/**
			 * Both fields depend on source and background, which the local class captures from the
			 * enclosing method.
			 */
			public EdgeEroderClass() {

				// The mask covers voxels above background together with any cavities they enclose.
				edgeMask = MatrixOps.getExteriorEdgeMask( source.getData(), background, grow_method );
				// Sorted distinct values at mask positions.
				edgeValues = MatrixOps.getMaskValues( edgeMask, source.getData() );

			}


			/**
			 * One pass that copies selected voxels into out, drops the largest value from the
			 * local set, and returns it.
			 */
			public double erodeEdge() {

				// The largest value inside the mask; an empty set makes last() throw
				// NoSuchElementException.
				double valueToRemove = edgeValues.last().doubleValue();

				// Scans the full volume in z, y, x order.
				for( int z = 0; z < source.getZ(); z++ ) {

					for( int y = 0; y < source.getY(); y++ ) {

						for( int x = 0; x < source.getX(); x++ ) {

							// valueToRemove is the maximum over this same mask, so no masked voxel
							// lies above it; in effect only voxels outside the mask are copied
							// into out.
							boolean isAnEdge = edgeMask[z][y][x];

							//if current voxel is not an edge, or is an edge with a value above the largest edge-value
							if( ( !isAnEdge ) ||
								( isAnEdge && ( source.getVoxel(z,y,x) > valueToRemove ) ) ) {
									//copy voxel value to new change volume
									dest.setVoxel( z, y, x, source.getVoxel( z, y, x ) );

							}

						}

					}

				}

				//now remove largest eroded value from the edge values
				edgeValues.remove( valueToRemove );

				//return the largest value to erode
				return valueToRemove;
			}

		} //end: inner class EdgeEroderClass

		// Building the instance computes the mask and value set.
		EdgeEroderClass edc = new EdgeEroderClass();

		// Returns the value chosen for removal.
		return edc.erodeEdge();

	}


	/**
	 * Copies every voxel of in into out except edge voxels equal to the value at the head of a
	 * priority queue of non-background edge voxels. Edges are border voxels, background voxels,
	 * and voxels with a background neighbour within L1 distance growMethod. Returns that head
	 * value.
	 */
	public static double erodeLowestEdge( double [][][] in, double [][][] out, double bkgrnd, int growMethod ) {


		final int grow_method = growMethod;
		final double background = bkgrnd;

		// Read-only wrapper around in.
		final VolumeWrapper source = new VolumeWrapper( in );

		// Writes go straight into out; positions that are skipped keep whatever out held.
		final VolumeWrapper dest = new VolumeWrapper( out );

		final int[] steps = { -1, 0, 1 };

		// The edge table is built once at construction and reused by both scans.
		class EdgeEroderClass {

			/**
			 * Precomputed: true for border and background voxels.
			 */
			boolean[][][] edges = (boolean [][][])null;

			/**
			 * The table must exist before isEdge is called.
			 */
			public EdgeEroderClass () {

				edges = createEdges();

			}

			/**
			 * Unlike the other erode variants, this uses short-circuit OR throughout, so the voxel
			 * is read only after all border tests fail.
			 */
			private boolean OnEdge( int newX, int newY, int newZ ) {

				//early termination: if new coordinate is on the array border, we know it's an edge
				//or if it is on the background
				return  ( 	( newX <= 0 )  ||
							( newX >= source.getX()-1 ) ||
							( newY <= 0 ) ||
							( newY >= source.getY()-1) ||
							( newZ <= 0 ) ||
							( newZ >= ( source.getZ() -1) ) ||
							( source.getVoxel( newZ, newY, newX ) == background ) );


			}

			/**
			 * One boolean per voxel, same dimensions as the source.
			 */
			private boolean[][][] createEdges() {

				// Java initialises the table to false; every entry is overwritten below.
				boolean [][][] buf = new boolean[ source.getZ() ][ source.getY() ][ source.getX() ];

				for( int z = 0; z < source.getZ(); z++ ) {

					for( int y = 0; y < source.getY(); y++ ) {

						for( int x = 0; x < source.getX(); x++ ) {

							// Note the argument order x, y, z.
							buf[z][y][x] = OnEdge( x, y, z );

						}

					}

				}

				// Returned once and stored in edges.
				return buf;

			}

			/**
			 * Checks the precomputed table first; interior voxels then test their neighbours
			 * within L1 distance grow_method for background. Border voxels are always in the
			 * table, so the neighbour indices cannot leave the volume.
			 */
			public boolean isEdge( int newX, int newY, int newZ) {

				//early termination: if on an edge, we know it's an edge
				if( !edges[ newZ ][ newY ][ newX ] ) {

					//not on an edge, check neighbors
					for( int pz : steps ) {

						for( int py : steps ) {

							for( int px : steps ) {

								//skip the center voxel and neighbours beyond the grow method distance
								int distance = Math.abs( pz ) + Math.abs( py ) + Math.abs( px );

								// Distances 1, 2 and 3 are face, edge and corner neighbours;
								// grow_method sets the limit.
								if( ( distance != 0 ) &&
								    ( distance <= grow_method ) ) {
									//check for background...
									if( source.getVoxel(newZ+pz, newY + py, newX + px ) == background ) {

										// One background neighbour is enough.
										return true;

									}

								}

							}

						}

					}

					// No background neighbour within range.
					return false;

				}
				else {

					return true;

				}

			}


			/**
			 * Two full scans: the first queues candidates, the second writes every voxel except
			 * edges holding the chosen value.
			 */
			public double erodeEdge() {

				//use a priority queue to sort
				Comparator<VoxelClass> comparator = new VoxelComparator();
				// Initial capacity 10 grows as needed; the head is the least element according to
				// VoxelComparator.
				PriorityQueue<VoxelClass> queue = new PriorityQueue<VoxelClass>(10, comparator);

				//cycle through entire volume
				for( int z = 0; z < source.getZ(); z++ ) {

					for( int y = 0; y < source.getY(); y++ ) {

						for( int x = 0; x < source.getX(); x++ ) {

							//if the current voxel is on the edge, and is not background, add to queue
							if(( isEdge( x, y, z ) ) && ( source.getVoxel(z, y, x) != background )) {

								// Background voxels always count as edges but are kept out of the
								// queue. If no voxel is queued, the remove() that follows throws
								// NoSuchElementException.
								queue.add( new VoxelClass(x, y, z, source.getVoxel( z, y, x)) );

							}

						}

					}

				}

				//now grab the value of the first edge voxel in the queue
				double valueToRemove = queue.remove().value;

				//scan entire volume a second time
				for( int z = 0; z < source.getZ(); z++ ) {

					for( int y = 0; y < source.getY(); y++ ) {

						for( int x = 0; x < source.getX(); x++ ) {

							// The edge test is recomputed for every voxel. Every edge voxel equal
							// to the head value is skipped at once, wherever it lies, while edge
							// voxels with other values, including background, are copied.
							boolean isAnEdge = isEdge( x, y, z );

							//if current voxel is not an edge, or is an edge and is not equal to the removed edge-value
							if( ( !isAnEdge ) ||
								( isAnEdge && ( source.getVoxel(z,y,x) != valueToRemove ) ) ) {
									//copy voxel value to new change volume
									dest.setVoxel( z, y, x, source.getVoxel( z, y, x ) );

							}

						}

					}

				}

				//now remove all other entries containing valueToRemove
				while( queue.peek() != null && queue.peek().value == valueToRemove ) {

					queue.remove();

				}

				// The value whose edge voxels were left out of out.
				return valueToRemove;

			}

		}

		// Building the instance fills the edge table.
		EdgeEroderClass edc = new EdgeEroderClass();

		// Runs one erosion step and returns the removed value.
		return edc.erodeEdge();

	}


	/**
	 * <p> <b><i> removeObject(terrain, src, background):</i></b>
	 *		<br> <i>terrain</i> == array to scrape from.
	 *		<br> <i>src</i> == array describing object to scrape out of terrain.
	 *		<br> <i>background</i> == value to replace <i>terrain</i> values with.
	 *		<br> <i>returns:</i> The result of component subtraction: <br>
	 *			  all voxel values of <i>terrain</i> = <code>background</code>,
	 *			  where voxel values of <i>src != background</i>.
	 *		<br><br>
	 *		This array assumes <i>terrain</i> and <i>src</i> are trimmed exactly
	 *		around (though maybe not at origin) their data, that contents are equally
	 *		sized, and are the same resolution in each axis dimension (x,y,z).
	 * </p>
	 *
	 * @param terrain
	 * @param src
	 * @return
	 */
	public static double[][][] removeObject( double[][][] terrain, double[][][] src, double background ) {

		// Changes terrain in place and returns the same array; loop bounds come from terrain, so
		// src must be at least that large.
		for( int z = 0; z < terrain.length; z++ ) {

			for( int y = 0; y < terrain[0].length; y++ ) {

				for( int x = 0; x < terrain[0][0].length; x++ ) {

					// With background 0, any non-zero src voxel clears terrain at that position:
					// src 3 turns terrain 7 into 0.
					if (src[z][y][x] != background ) {

						// Cleared positions take the background value, not necessarily 0.
						terrain[ z ][ y ][ x ] = background;

					}

				}

			}

		}

		//updated terrain
		return terrain;

	}

	/**
	 * Variant with zero background: only strictly positive src voxels clear terrain, so negative
	 * src values leave terrain unchanged.
	 */
	public static double[][][] removeObject( double[][][] terrain, double[][][] src ) {

		for( int z = 0; z < terrain.length; z++ ) {

			for( int y = 0; y < terrain[0].length; y++ ) {

				for( int x = 0; x < terrain[0][0].length; x++ ) {

					// src 0.5 clears that terrain voxel; src -1 does not.
					if (src[z][y][x] > 0 ) {

						terrain[ z ][ y ][ x ] = 0;

					}

				}

			}

		}

		//updated terrain
		return terrain;

	}


	/**
	 * Float version of the background-based subtraction, in place on terrain.
	 */
	public static float[][][] removeObject( float[][][] terrain, float[][][] src, float background ) {

		for( int z = 0; z < terrain.length; z++ ) {

			for( int y = 0; y < terrain[0].length; y++ ) {

				for( int x = 0; x < terrain[0][0].length; x++ ) {

					// Exact float inequality with background decides which positions are cleared.
					if (src[z][y][x] != background ) {

						terrain[ z ][ y ][ x ] = background;

					}

				}

			}

		}

		//updated terrain
		return terrain;

	}

	/**
	 * Float version clearing terrain wherever src is strictly positive.
	 */
	public static float[][][] removeObject( float[][][] terrain, float[][][] src ) {

		for( int z = 0; z < terrain.length; z++ ) {

			for( int y = 0; y < terrain[0].length; y++ ) {

				for( int x = 0; x < terrain[0][0].length; x++ ) {

					// Zero and negative src values leave terrain untouched.
					if (src[z][y][x] > 0 ) {

						terrain[ z ][ y ][ x] = 0;

					}

				}

			}

		}

		//updated terrain
		return terrain;

	}


	/**
	 * Int version; terrain is changed and returned.
	 */
	public static int[][][] removeObject( int[][][] terrain, int[][][] src, int background ) {

		for( int z = 0; z < terrain.length; z++ ) {

			for( int y = 0; y < terrain[0].length; y++ ) {

				for( int x = 0; x < terrain[0][0].length; x++ ) {

					// Any src value different from background marks the voxel for clearing.
					if (src[z][y][x] != background ) {

						terrain[ z ][ y ][ x] = background;

					}

				}

			}

		}

		//updated terrain
		return terrain;

	}

	/**
	 * <p> <b><i> removeObject(terrain, src):</i></b>
	 *		<br> <i>terrain</i> == array to scrape from.
	 *		<br> <i>src</i> == array describing object to scrape out of terrain.
	 *
	 *		<br> <i>returns:</i> The result of component subtraction: <br>
	 *			  all voxel values of <i>terrain</i> = <code>0</code>,
	 *			  where voxel values of <i>src &gt; 0</i>.
	 *		<br><br>
	 *		This array assumes <i>terrain</i> and <i>src</i> are trimmed exactly
	 *		around (though maybe not at origin) their data, that contents are equally
	 *		sized, and are the same resolution in each axis dimension (x,y,z).
	 * </p>
	 *
	 * @param terrain
	 * @param src
	 * @return
	 */
	public static int[][][] removeObject( int[][][] terrain, int[][][] src ) {

		// Clears terrain in place wherever src is positive; the javadoc's size assumption matters
		// because src is indexed with terrain's bounds.
		for( int z = 0; z < terrain.length; z++ ) {

			for( int y = 0; y < terrain[0].length; y++ ) {

				for( int x = 0; x < terrain[0][0].length; x++ ) {

					// Strictly positive only; src 0 keeps terrain.
					if (src[z][y][x] > 0 ) {

						terrain[ z ][ y ][ x ] = 0;

					}

				}

			}

		}

		//updated terrain
		return terrain;

	}


	/**
	 * Despite the name, returns a copy padded with one zero layer on each side of every axis, so
	 * src[z][y][x] lands at [z+1][y+1][x+1] and the result is two larger on every axis.
	 */
	private static double[][][] dilate( double [][][] src ) {

		//new destination array
		double[][][] dst = new double[ src.length + 2 ][ src[0].length + 2 ][ src[0][0].length + 2];

		//copy contents of <i>src</i> into <i>dest</i>, but shift all voxels 1 along x, y & z-axis -- 0'ed borders
		for( int z = 0; z < src.length; z++ ) {

			// Rows of the padded result start at index 1 and end one before the last, leaving the
			// outer padding at 0.
			for( int y = 0; y < src[0].length; y++ ) {

				// The whole src row is written into the shifted destination row.
				for( int x = 0; x < src[0][0].length; x++ ) {

					//copy current vector into shifted dest[z+1][y+1]
					System.arraycopy( src[z][y], 0, dst[z+1][y+1], 1, src[0][0].length );

				}

			}

		}

		//mission accomplished
		return dst;


	}

	/**
	 * Boolean padding: the copy is two larger on every axis, surrounded by false.
	 */
	private static boolean[][][] dilate( boolean [][][] src ) {

		//new destination array
		boolean[][][] dst = new boolean[ src.length + 2 ][ src[0].length + 2 ][ src[0][0].length + 2];

		//copy contents of <i>src</i> into <i>dest</i>, but shift all voxels 1 along x, y & z-axis -- false borders
		for( int z = 0; z < src.length; z++ ) {

			// Each row is copied once into the shifted row [z+1][y+1], starting at column 1.
			for( int y = 0; y < src[0].length; y++ ) {

					//copy current vector into shifted dest[z+1][y+1]
					System.arraycopy( src[z][y], 0, dst[z+1][y+1], 1, src[0][0].length );

			}

		}

		//mission accomplished
		return dst;


	}
	/**
	 * One dilation step: non-background terrain voxels within L1 distance grow_method of a
	 * non-background src voxel are moved into the result and cleared in terrain. Returns whether
	 * anything moved; only then is src's data replaced. terrain is always changed.
	 */
	public static boolean dilateInto( VolumeWrapper src, VolumeWrapper terrain, double null_value, int grow_method ) {

		// Alias so the local class can capture it.
		final VolumeWrapper theSource = src;
		// The destination wrapper is built from src's current data; values moved from terrain are
		// added to it.
		final VolumeWrapper theDest = new VolumeWrapper( theSource.getData(), true );
		// terrain is written through setVoxel, so the caller's terrain data changes.
		final VolumeWrapper theTerrain = terrain;
		final double background = null_value;
		final int max_distance = grow_method;

		final int[] steps = { -1, 0, 1 };

		// Local class sharing the final locals above.
		class EdgeDilatorClass {

			/**
			 * Clears terrain wherever src already holds an object voxel, so those positions can
			 * never be claimed a second time.
			 */
			private void prepareTerrain() {

				for( int z = 0; z < theSource.getZ(); z++ ) {

					for( int y = 0; y < theSource.getY(); y++ ) {

						for( int x = 0; x < theSource.getX(); x++ ) {

							// Any non-background src voxel is part of the object.
							if( theSource.getVoxel( z, y, x ) != background ) {

								// Clears that terrain position to the background value.
								theTerrain.setVoxel( z, y, x, background );

							}

						}


					}

				}

			}

			/**
			 * Bounds check; source and terrain are assumed to have the same dimensions.
			 */
			private boolean validCoordinate( int z, int y, int x ) {

				return  ((z >= 0 ) && ( z < theSource.getZ()) &&
					( y >= 0 ) &&  ( y < theSource.getY())  &&
					( x >= 0 ) && ( x < theSource.getX()) );

			}

			/**
			 * Claims every qualifying terrain neighbour of one object voxel and reports whether it
			 * claimed any.
			 */
			private boolean dilateEdge( int z, int y, int x ) {

				// Stays false unless at least one neighbour moves.
				boolean grew = false;

				for( int pz : steps ) {

					for( int py : steps ) {

						for( int px : steps ) {

							int distance = Math.abs(pz) + Math.abs(py) + Math.abs( px );

							// Distance 1 covers 6 face neighbours, 2 covers 18 and 3 covers 26.
							if( ( distance != 0 ) && ( distance <= max_distance )) {

								// Neighbours outside the volume are skipped, so object voxels on
								// the border can still grow inward.
								if( validCoordinate( z+pz, y+py, x+px ) ) {

									// A terrain voxel at background is already cleared or was
									// never part of the terrain.
									if( theTerrain.getVoxel(z+pz, y+py, x+px) != background ) {

										// Moves the terrain value into the destination at the
										// neighbour position.
										theDest.setVoxel( z+pz, y+py, x+px, theTerrain.getVoxel( z+pz,y+py,x+px) );
										// Clearing it stops a later object voxel in the same pass
										// from claiming it again.
										theTerrain.setVoxel( z+pz, y+py, x+px, background );
										grew = true;

									}

								}

							}

						}

					}

				}

				// True if this voxel claimed at least one neighbour.
				return grew;

			}

			/**
			 * prepareTerrain runs first; then every object voxel tries to claim its neighbours.
			 */
			public boolean dilate() {

				// Object positions must be removed from terrain before any claim is made.
				prepareTerrain();

				//assume there is no edge, until proven otherwise
				boolean grew = false;

				// Scans the full volume in z, y, x order; voxels earlier in this order claim
				// shared neighbours first.
				for( int z = 0; z < theSource.getZ(); z++ ) {

					for( int y = 0; y < theSource.getY(); y++ ) {

						for( int x = 0; x < theSource.getX(); x++ ) {

							//do not dilate null values
							if( theSource.getVoxel(z, y, x) != background ) {

								// dilateEdge is placed before || so it runs for every object
								// voxel; putting grew first would short-circuit and skip the
								// remaining claims once one succeeded.
								grew = dilateEdge( z, y, x ) || grew;

							}

						}

					}

				}

				// True when any terrain voxel moved this pass.
				return grew;

			}

		} //end inner class EdgeDilatorClass

		//Create an edge dilator
		EdgeDilatorClass edc = new EdgeDilatorClass();

		//perform the dilation
		if( edc.dilate() ) {

			//save the results of the dilation to source container
			theSource.setData( theDest.getData() );
			//indicate dilation took place
			return true;

		}
		else {

			//dilation did not take place
			return false;

		}

	}

	/**
	 * Counts elements strictly above threshold; with threshold 0, the values {0, 1, -2, 3} give 2.
	 */
	public static int getPixelCount( double [] vector, double threshold ) {

		int count = 0;

		for( double cell : vector ) {

			// NaN never compares greater and is not counted.
			count += (cell > threshold ) ? 1 : 0 ;

		}

		return count;

	}


	/**
	 * Float version of the strict greater-than count.
	 */
	public static int getPixelCount( float [] vector, float threshold ) {

		int count = 0;

		for( float cell : vector ) {

			count += ( cell > threshold ) ? 1 : 0 ;

		}

		return count;

	}


	/**
	 * Sums the row counts; rows may differ in length here because each row is iterated by its own
	 * length.
	 */
	public static int getPixelCount( double [][] slice, double threshold ) {

		int count = 0;

		for( double[] vector : slice ) {

			// Delegates to the vector overload.
			count += getPixelCount( vector, threshold );

		}

		return count;

	}


	public static int getPixelCount( float [][] slice, float threshold ) {

		int count = 0;

		for( float[] vector : slice ) {

			count += getPixelCount( vector, threshold );

		}

		return count;

	}


	/**
	 * Volume count as the sum of slice counts.
	 */
	public static int getPixelCount( double [][][] volume, double threshold ) {

		int count = 0;

		for( double[][] slice : volume ) {

			count += getPixelCount( slice, threshold );

		}

		return count;

	}


	/**
	 * Float volume count, summed slice by slice.
	 */
	public static int getPixelCount( float [][][] volume, float threshold ) {

		int count = 0;

		for( float[][] slice : volume ) {

			count += getPixelCount( slice, threshold );

		}

		return count;

	}

    /**
     * Returns the inclusive bounding box of non-zero voxels. Each face is found by scanning inward
     * from that side, and the y and x scans search only inside the z range already found.
     */
    public static extents3D getExtents3D(double[][][] volume) {
        // All six bounds are set by the scans; these start values are overwritten.
        int x0 = 0, x1 = 0, y0 = 0, y1 = 0, z0 = 0, z1 = 0;

        boolean edge_detected = false;

        // The loop stops one short of the last slice, so if nothing is found z0 settles on the
        // last index. An all-zero volume therefore yields a one-voxel extent at the last index of
        // every axis.
        for (z0 = 0; z0 < volume.length - 1; z0++) {
            for (int r = 0; r < volume[0].length; r++) {
                for (int c = 0; c < volume[0][0].length; c++) {
                    // Any non-zero value counts, negatives included.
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
        // The flag is reset before each scan so a hit from the previous scan does not end this one
        // at once.
        edge_detected = false;
        // Scans downward but never below z0, so z1 >= z0; with non-zero voxels only in slices 2
        // and 5 of 8, the result is z0 2 and z1 5.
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
        // Only slices z0 through z1 are searched, since every non-zero voxel lies in that range.
        for (y0 = 0; y0 < volume[0].length - 1; y0++) {
            // The inclusive p <= z1 bound includes the last occupied slice.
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
        // y1 is found from the bottom row upward and stops at y0.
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
        // x0 is searched only within the z and y ranges found so far, which is all that is needed
        // to hold every non-zero voxel.
        for (x0 = 0; x0 < volume[0][0].length - 1; x0++) {
            for (int p = z0; p <= z1; p++) {
                // The inclusive y range comes from the earlier scans.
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
        // x1 scans from the last column downward and stops at x0.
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

        // Passed as (x0, y0, z0, x1, y1, z1); every bound is an inclusive index.
        return new extents3D(x0, y0, z0, x1, y1, z1);
    }

    /**
     * Float version of the bounding-box scan; any non-zero float counts as occupied.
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
     * Boolean version: a voxel is occupied when it is true.
     */
    public static extents3D getExtents3D(boolean[][][] volume) {
        int x0 = 0, x1 = 0, y0 = 0, y1 = 0, z0 = 0, z1 = 0;

        boolean edge_detected = false;

        for (z0 = 0; z0 < volume.length - 1; z0++) {
            for (int r = 0; r < volume[0].length; r++) {
                for (int c = 0; c < volume[0][0].length; c++) {
                    // The same one-short loop bound gives the last index when nothing is true.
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
     * 2D bounding box of pixels strictly greater than 0, unlike the 3D versions, which count any
     * non-zero value: a slice containing only negative values is treated as empty.
     */
    public static extents2D getExtents2D(double[][] slice) {
        int x0 = 0, x1 = 0, y0 = 0, y1 = 0;
        boolean edge_detected = false;

        // Stops one short of the last row, so an empty slice yields y0 equal to the last index.
        for (y0 = 0; y0 < slice.length - 1; y0++) {
            for (int c = 0; c < slice[0].length; c++) {
                // Negative pixels do not count as content here.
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
        // x0 is searched only within rows y0 through y1.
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

        // Constructor order is (x0, y0, x1, y1), all inclusive.
        return new extents2D(x0, y0, x1, y1);
    }

    /**
     * Float version with the same strictly positive test.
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
     * Returns the stored slice itself, not a copy; writes into the returned plane change the
     * volume.
     */
    public static double[][] getAxialPlane(double[][][] volume, final int slicenum) {
        // An index outside 0 to volume.length - 1 throws ArrayIndexOutOfBoundsException.
        return volume[slicenum];
    }

    /**
     * Boolean version, likewise returning the shared slice.
     */
    public static boolean[][] getAxialPlane(boolean[][][] volume, final int slicenum) {
        return volume[slicenum];
    }

    /**
     * Builds a new [z][y] plane at fixed x = slicenum.
     */
    public static double[][] getSagitalPlane(double[][][] volume, final int slicenum) {
        // Width is the y size and height the z size of the volume.
        int w = volume[0].length;
        int h = volume.length;
        double[][] slice = new double[h][w];
        for (int Y = 0; Y < slice.length; Y++) {
            for (int X = 0; X < slice[0].length; X++) {
                // Each output pixel comes from the voxel at column slicenum in row X of slice Y.
                slice[Y][X] = volume[Y][X][slicenum];
            }
        }
        return slice;
    }

    /**
     * Boolean [z][y] plane at fixed x, as a new array.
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
     * New [z][x] plane at fixed y = slicenum, built from row copies.
     */
    public static double[][] getCoronalPlane(double[][][] volume, final int slicenum) {
        int w = volume[0][0].length;
        int h = volume.length;
        double[][] slice = new double[h][w];
        for (int Y = 0; Y < slice.length; Y++) {
            // Copies the whole x-row at y = slicenum of slice Y.
            System.arraycopy(volume[Y][slicenum], 0, slice[Y], 0, slice[0].length);
        }
        return slice;
    }

    /**
     * Boolean [z][x] plane at fixed y.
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
     * Copies the box given by extents into a new array whose size comes from the extents' depth,
     * height and width, starting at its upper-left coordinate; the box must lie inside src.
     */
    public static double[][][] crop(double[][][] src, extents3D extents) {
        // Origin of the copy in src coordinates.
        coords3D origin = extents.getUpperLeft();

        // A fill value of 0.0 takes the no-fill shortcut in createDoubles.
        double[][][] result = createDoubles(extents.getDepth(), extents.getHeight(), extents.getWidth(), 0.0);
        for (int z = 0; z < result.length; z++) {
            for (int y = 0; y < result[0].length; y++) {
                for (int x = 0; x < result[0][0].length; x++) {
                    // Output index plus origin gives the source index on every axis.
                    result[z][y][x] = src[z + origin.getZ()][y + origin.getY()][x + origin.getX()];
                }
            }
        }
        return result;
    }

    /**
     * Boolean crop with the same origin-offset copy.
     */
    public static boolean[][][] crop(boolean[][][] src, extents3D extents) {
        coords3D origin = extents.getUpperLeft();

        // Fresh all-false array sized from the extents.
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
     * Crops src to the bounding box of its non-zero voxels found by getExtents3D.
     */
    public static double[][][] crop(double[][][] src) {
        // An all-zero src yields the one-voxel extent at the last corner.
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
        // Counts true entries; an empty vector gives 0.
        int count = 0;
        for (boolean b : vector) {
            if (b) count++;
        }
        return count;
    }

    /**
     * Sum of row counts; rows may differ in length.
     */
    public static int countTrues(boolean[][] plane) {
        int count = 0;
        for (boolean[] v : plane) {
            count += countTrues(v);
        }
        return count;
    }

    /**
     * Sum of plane counts.
     */
    public static int countTrues(boolean[][][] volume) {
        int count = 0;
        for (boolean[][] p : volume) {
            count += countTrues(p);
        }
        return count;
    }

    /**
     * True wherever the voxel is not exactly 0.0; NaN is not equal to 0.0 and becomes true.
     */
    public static boolean[][][] mask(double[][][] src) {
        boolean[][][] mask = new boolean[src.length][src[0].length][src[0][0].length];
        for (int z = 0; z < src.length; z++) {
            for (int y = 0; y < src[0].length; y++) {
                for (int x = 0; x < src[0][0].length; x++) {
                    // -0.0 equals 0.0 and becomes false.
                    mask[z][y][x] = (src[z][y][x] != 0.0);
                }
            }
        }
        return mask;
    }

    /**
     * True where src is at or above threshold; getExteriorEdgeMask passes Math.nextUp(bkgrnd) so
     * that this acts as a strict greater-than test.
     */
    public static boolean[][][] mask(double[][][] src, double threshold) {
        boolean[][][] mask = new boolean[src.length][src[0].length][src[0][0].length];
        for (int z = 0; z < src.length; z++) {
            for (int y = 0; y < src[0].length; y++) {
                for (int x = 0; x < src[0][0].length; x++) {
                    // NaN voxels fail the comparison and stay false.
                    mask[z][y][x] = (src[z][y][x] >= threshold);
                }
            }
        }
        return mask;
    }

    /**
     * Float version of the inclusive threshold mask.
     */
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

    /**
     * Int version; threshold 1 marks every strictly positive voxel.
     */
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

    /**
     * Short version; the comparison is made after both values widen to int.
     */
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
     * Byte version; bytes are signed, so a stored 200 reads as -56 and fails a threshold of 0.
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
     * Marks zero-valued positions that touch a non-zero value in their own plane, including
     * diagonals. The output is padded by one on every axis, so src[z][y][x] maps to
     * contours[z+1][y+1][x+1].
     */
    public static boolean[][][] getContours(double[][][] src) {
        // Same size as the padded buffer.
        boolean[][][] contours = new boolean[src.length + 2][src[0].length + 2][src[0][0].length + 2];
        final int[] steps = {-1, 0, 1};
        // Zero padding gives voxels on the volume faces a zero ring outside them, where contour
        // marks can fall.
        double[][][] buffer = new double[src.length + 2][src[0].length + 2][src[0][0].length + 2];
        for (int z = 0; z < src.length; z++) {
            for (int y = 0; y < src[0].length; y++) {
                // Rows shift by one in y and x and slices by one in z.
                System.arraycopy(src[z][y], 0, buffer[z + 1][y + 1], 1, src[0][0].length);
            }
        }

        // Local class that reads the captured buffer and contours.
        class EdgeEroderClass {
            /**
             * Bounds are those of the padded arrays.
             */
            public boolean isValid(int x, int y) {
                return (x >= 0) && (x < contours[0][0].length) && (y >= 0) && (y < contours[0].length);
            }

            /**
             * Only zero positions can be contour marks; a non-zero position returns false at once.
             */
            public boolean isEdge(int x, int y, double[][] plane) {
                // Exact comparison with 0.
                if (plane[y][x] == 0) {
                    for (int dx : steps) {
                        for (int dy : steps) {
                            // The 3x3 in-plane neighbourhood is checked; z neighbours are not.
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

            /**
             * Walks every padded slice; the two padding slices are all zero and come out all
             * false.
             */
            public void erodeEdge() {
                for (int z = 0; z < buffer.length; z++) {
                    double[][] plane = buffer[z];
                    for (int y = 0; y < plane.length; y++) {
                        for (int x = 0; x < plane[0].length; x++) {
                            // The result is written straight into the captured contours array.
                            contours[z][y][x] = isEdge(x, y, plane);
                        }
                    }
                }
            }
        }
        EdgeEroderClass edc = new EdgeEroderClass();
        edc.erodeEdge();

        // Returned at padded size: (Z+2) x (Y+2) x (X+2).
        return contours;
    }

    /**
     * Marks false positions next to a true voxel in the same plane, including diagonals. The
     * output grows by two in y and x but not in z, so mask[z][y][x] maps to contours[z][y+1][x+1].
     */
    public static boolean[][][] contour(boolean[][][] mask) {
        // Padding by two on y and x keeps the neighbour reads at y+1+py and x+1+px in range even
        // at the edge of the enlarged output.
        boolean[][][] mask2 = new boolean[mask.length][mask[0].length + 4][mask[0][0].length + 4];
        for (int z = 0; z < mask.length; z++) {
            for (int y = 0; y < mask[0].length; y++) {
                // Rows are placed at offset 2, so mask (y, x) sits at mask2 (y+2, x+2).
                System.arraycopy(mask[z][y], 0, mask2[z][y + 2], 2, mask[0][0].length);
            }
        }

        // contours (y, x) examines mask2 (y+1, x+1), which is mask (y-1, x-1); the one-pixel ring
        // around the mask can therefore hold marks.
        boolean[][][] contours = new boolean[mask.length][mask[0].length + 2][mask[0][0].length + 2];
        final int[] steps = {-1, 0, 1};

        for (int z = 0; z < mask.length; z++) {
            for (int y = 0; y < mask[0].length + 2; y++) {
                for (int x = 0; x < mask[0][0].length + 2; x++) {
                    // Only positions that are false, or in the padding, are candidates.
                    if (!mask2[z][y + 1][x + 1]) {
                        for (int py : steps) {
                            for (int px : steps) {
                                // |= makes one true neighbour enough; the centre is itself false,
                                // so it adds nothing.
                                contours[z][y][x] |= mask2[z][y + 1 + py][x + 1 + px];
                            }
                        }
                    }
                }
            }
        }
        // Dimensions Z x (Y+2) x (X+2).
        return contours;
    }

    /**
     * Marks zero voxels that have a non-zero diagonal neighbour in their own plane; the output has
     * the same size as src.
     */
    public static boolean[][][] contour(double[][][] src) {
        // One pixel of zero padding in y and x keeps the diagonal reads inside src2.
        double[][][] src2 = new double[src.length][src[0].length + 2][src[0][0].length + 2];
        for (int z = 0; z < src.length; z++) {
            for (int y = 0; y < src[0].length; y++) {
                // src[z][y][x] lands at src2[z][y+1][x+1].
                System.arraycopy(src[z][y], 0, src2[z][y + 1], 1, src[0][0].length);
            }
        }

        // Same dimensions as src; no index shift in the output.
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

            /**
             * Slices are handled independently; z neighbours are never examined.
             */
            public void erodeEdge() {
                for (int z = 0; z < src.length; z++) {
                    double[][] plane = src2[z];
                    for (int y = 0; y < src[0].length; y++) {
                        for (int x = 0; x < src[0][0].length; x++) {
                            // A zero voxel whose only non-zero neighbour is directly beside it,
                            // not diagonal, stays false.
                            contours[z][y][x] = ((plane[y + 1][x + 1] == 0) && (isEdge(x + 1, y + 1, plane)));
                        }
                    }
                }
            }
        }
        EdgeEroderClass edc = new EdgeEroderClass();
        edc.erodeEdge();

        // Returned without padding.
        return contours;
    }


    /**
     * Density-weighted mean over a kernel whose size comes from theFilter; its values are not
     * read. mp picks the per-slice pool or the sequential loop.
     */
    public static double[][][] filter(double[][][] src, double[][][] theFilter, int[][][] densities) {
        if (mp) {
            return filter_MP(src, theFilter, densities);
        } else {
            return filter_SP(src, theFilter, densities);
        }
    }

    /**
     * For each voxel, sums src times density over in-bounds kernel positions with positive density
     * and divides by the total density. With densities {1, 2, 1} over values {10, 20, 40}, the
     * result is (10 + 40 + 40) / 4 = 22.5.
     */
    private static double[][][] filter_SP(double[][][] src, double[][][] theFilter, int[][][] densities) {
        final long timer = System.nanoTime();
        // Voxels whose neighbourhood has no positive density keep the 0 from allocation.
        double[][][] result = new double[src.length][src[0].length][src[0][0].length];

        // A 3x3x3 kernel gives offsets of 1. densities must have at least 2 x offset + 1 entries
        // on each axis; a length of 4 gives offset 2 and index 4, one past its end.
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
                    // Kernel positions outside the volume are skipped, so voxels near the borders
                    // average over fewer neighbours.
                    for (int fZ = -zOffs; fZ <= zOffs; fZ++) {
                        zp = z + fZ;
                        if ((zp >= 0) && (zp < src.length)) {
                            for (int fY = -yOffs; fY <= yOffs; fY++) {
                                yp = y + fY;
                                if ((yp >= 0) && (yp < src[0].length)) {
                                    for (int fX = -xOffs; fX <= xOffs; fX++) {
                                        xp = x + fX;
                                        if ((xp >= 0) && (xp < src[0][0].length)) {
                                            // Zero or negative densities drop that kernel position
                                            // completely.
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
                    // Leaves 0 when every covered position was skipped.
                    if (cumDensity > 0) {
                        result[z][y][x] = (cumPixel / cumDensity);
                    }
                }
            }
        }
        // The runtime is logged at INFO after the whole volume.
        LOGGER.log(Level.INFO, String.format("Runtime: %.5f seconds.", Double.valueOf((System.nanoTime() - timer) / 1E09)));

        return result;
    }

	/**
	 * Pool version of the density-weighted mean, one task per slice; each task writes only
	 * result[z].
	 */
	private static double[][][] filter_MP(final double[][][] src,
							final double[][][] theFilter, final int[][][] densities) {
		// Filtered image slice
		long timer = System.nanoTime();
		// A final result array shared by the tasks, each writing its own slice.
		final double[][][] result = new double[src.length][src[0].length][src[0][0].length];
		final int zOffs = theFilter.length / 2;
		final int yOffs = theFilter[0].length / 2;
		final int xOffs = theFilter[0][0].length / 2;
		// A new cached pool on every call, shut down before returning.
		ExecutorService exec = Executors.newCachedThreadPool();

		// z is copied into a final local per task.
		for (int frame = 0; frame < src.length; frame++) {
			final int z = frame;
			// Each task reads neighbouring slices of src but writes only its own slice.
			exec.execute(new Runnable() {
				@Override
				public void run() {
					for (int y = 0; y < src[0].length; y++) {
						for (int x = 0; x < src[0][0].length; x++) {
							double cumPixel = 0.0;
							int cumDensity = 0;
							for (int fZ = -zOffs; fZ <= zOffs; fZ++) {
								int zp = z + fZ;
								// continue skips kernel slices outside the volume, matching the
								// sequential bounds checks.
								if ((zp < 0) || (zp >= src.length))
									continue;
								for (int fY = -yOffs; fY <= yOffs; fY++) {
									int yp = y + fY;
									if ((yp < 0) || (yp >= src[0].length))
										continue;
									for (int fX = -xOffs; fX <= xOffs; fX++) {
										int xp = x + fX;
										// Out-of-range columns and non-positive densities are
										// skipped in one test.
										if ((xp < 0) || (xp >= src[0][0].length) || densities[fZ + zOffs][fY + yOffs][fX + xOffs] <= 0)
											continue;
										cumPixel += src[zp][yp][xp] * densities[fZ + zOffs][fY + yOffs][fX + xOffs];
										cumDensity += densities[fZ + zOffs][fY + yOffs][fX + xOffs];
									}
								}
							}
							// Division happens only when some density contributed.
							if (cumDensity > 0)
								result[z][y][x] = cumPixel / cumDensity;
						}
					}
				}
			});

		}

		// Wait for all threads to finish..
		exec.shutdown();
		while(exec.isTerminated() == false);
		// Logged after the spin-wait on isTerminated, so the time includes every slice.
		LOGGER.log(Level.INFO, String.format("Runtime: %.5f seconds.", (double)(System.nanoTime() - timer) / 1e9));

		return result;
	}

	/**
	 * Float density-weighted mean; always single-threaded, with float accumulators.
	 */
	public static float[][][] filter(float[][][] src, float[][][] theFilter, int[][][] densities) {
		// Filtered image slice
		float[][][] result = new float[src.length][src[0].length][src[0][0].length];
		// Kernel size comes from theFilter's dimensions only.
		int zOffs = theFilter.length / 2;
		int yOffs = theFilter[0].length / 2;
		int xOffs = theFilter[0][0].length / 2;

		// Same clipped-border rule as the double version.
		for (int z = 0; z < src.length; z++) {
			for (int y = 0; y < src[0].length; y++) {
				for (int x = 0; x < src[0][0].length; x++) {
					float cumPixel = 0.0F;
					int cumDensity = 0;
					for (int fZ = -zOffs; fZ <= zOffs; fZ++) {
						int zp = z + fZ;
						if ((zp < 0) || (zp >= src.length))
							continue;
						for (int fY = -yOffs; fY <= yOffs; fY++) {
							int yp = y + fY;
							if ((yp < 0) || (yp >= src[0].length))
								continue;
							for (int fX = -xOffs; fX <= xOffs; fX++) {
								int xp = x + fX;
								// Non-positive densities and out-of-range columns are skipped.
								if ((xp < 0) || (xp >= src[0][0].length) || densities[fZ + zOffs][fY + yOffs][fX + xOffs] <= 0)
									continue;
								cumPixel += src[zp][yp][xp] * densities[fZ + zOffs][fY + yOffs][fX + xOffs];
								cumDensity += densities[fZ + zOffs][fY + yOffs][fX + xOffs];
							}
						}
					}
					// Voxels without any contribution stay 0.
					if (cumDensity > 0) {
						result[z][y][x] = cumPixel / cumDensity;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Float density-weighted mean in which densities sets both the weights and the kernel size.
	 */
	public static float[][][] filterPEAK(float[][][] src, int[][][] densities) {
		// Filtered image slice
		float[][][] result = new float[src.length][src[0].length][src[0][0].length];
		// Offsets come from densities itself, so no separate filter array is needed.
		int zOffs = densities.length / 2;
		int yOffs = densities[0].length / 2;
		int xOffs = densities[0][0].length / 2;

		for (int z = 0; z < src.length; z++) {
			for (int y = 0; y < src[0].length; y++) {
				for (int x = 0; x < src[0][0].length; x++) {
					float cumPixel = 0.0F;
					int cumDensity = 0;
					for (int fZ = -zOffs; fZ <= zOffs; fZ++) {
						int zp = z + fZ;
						if ((zp < 0) || (zp >= src.length))
							continue;
						for (int fY = -yOffs; fY <= yOffs; fY++) {
							int yp = y + fY;
							if ((yp < 0) || (yp >= src[0].length))
								continue;
							for (int fX = -xOffs; fX <= xOffs; fX++) {
								int xp = x + fX;
								if ((xp < 0) || (xp >= src[0][0].length) || densities[fZ + zOffs][fY + yOffs][fX + xOffs] <= 0)
									continue;
								cumPixel += src[zp][yp][xp] * densities[fZ + zOffs][fY + yOffs][fX + xOffs];
								cumDensity += densities[fZ + zOffs][fY + yOffs][fX + xOffs];
							}
						}
					}
					if (cumDensity > 0) {
						result[z][y][x] = cumPixel / cumDensity;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Int version: sums and the final division are in int, so 22.5 truncates to 22.
	 */
	public static int[][][] filterPEAK(int[][][] src, int[][][] densities) {
		// Filtered image slice
		int[][][] result = new int[src.length][src[0].length][src[0][0].length];
		// Kernel half-sizes come from densities.
		int zOffs = densities.length / 2;
		int yOffs = densities[0].length / 2;
		int xOffs = densities[0][0].length / 2;

		for (int z = 0; z < src.length; z++) {
			for (int y = 0; y < src[0].length; y++) {
				for (int x = 0; x < src[0][0].length; x++) {
					int cumPixel = 0;
					int cumDensity = 0;
					for (int fZ = -zOffs; fZ <= zOffs; fZ++) {
						int zp = z + fZ;
						if ((zp < 0) || (zp >= src.length))
							continue;
						for (int fY = -yOffs; fY <= yOffs; fY++) {
							int yp = y + fY;
							if ((yp < 0) || (yp >= src[0].length))
								continue;
							for (int fX = -xOffs; fX <= xOffs; fX++) {
								int xp = x + fX;
								if ((xp < 0) || (xp >= src[0][0].length) || densities[fZ + zOffs][fY + yOffs][fX + xOffs] <= 0)
									continue;
								// Int products and sums.
								cumPixel += src[zp][yp][xp] * densities[fZ + zOffs][fY + yOffs][fX + xOffs];
								cumDensity += densities[fZ + zOffs][fY + yOffs][fX + xOffs];
							}
						}
					}
					if (cumDensity > 0) {
						// Integer division truncates toward zero, so negative averages round
						// toward zero as well.
						result[z][y][x] = cumPixel / cumDensity;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Filters by applying varying densities across the kernel
	 * @param src
	 * @param theFilter
	 * @param densities
	 * @param threshold
	 * @return
	 */
	public static double[][][] filter(double[][][] src, double[][][] theFilter,
									  int[][][] densities, double threshold) {
		// Like the plain density filter, but neighbours below threshold are left out; the centre
		// voxel itself is not required to pass.
		return (mp ? filter_MP(src, theFilter, densities, threshold)
				: filter_SP(src, theFilter, densities, threshold));
	}

	/**
	 * Pool version of the thresholded density-weighted mean, one task per slice.
	 */
	private static double[][][] filter_MP(final double[][][] src,
			final double[][][] theFilter, final int[][][] densities, final double threshold) {
		// Filtered image slice
		long timer = System.nanoTime();
		final double[][][] result = new double[src.length][src[0].length][src[0][0].length];
		final int zOffs = theFilter.length / 2;
		final int yOffs = theFilter[0].length / 2;
		final int xOffs = theFilter[0][0].length / 2;
		ExecutorService exec = Executors.newCachedThreadPool();

		for (int zIdx = 0; zIdx < src.length; zIdx++) {
			final int z = zIdx;
			exec.execute(new Runnable() {
				@Override
				public void run() {
					for (int y = 0; y < src[0].length; y++) {
						for (int x = 0; x < src[0][0].length; x++) {
							double cumPixel = 0.0;
							int cumDensity = 0;
							for (int fZ = -zOffs; fZ <= zOffs; fZ++) {
								int zp = z + fZ;
								if ((zp < 0) || (zp >= src.length))
									continue;
								for (int fY = -yOffs; fY <= yOffs; fY++) {
									int yp = y + fY;
									if ((yp < 0) || (yp >= src[0].length))
										continue;
									for (int fX = -xOffs; fX <= xOffs; fX++) {
										int xp = x + fX;
										// A neighbour below threshold is skipped: with threshold
										// 15 and values {10, 20, 40} under densities {1, 2, 1},
										// the result is (40 + 40) / 3 = 26.67.
										if ((xp < 0) || (xp >= src[0][0].length) || src[zp][yp][xp] < threshold || densities[fZ + zOffs][fY + yOffs][fX + xOffs] <= 0)
											continue;
										cumPixel += src[zp][yp][xp] * densities[fZ + zOffs][fY + yOffs][fX + xOffs];
										cumDensity += densities[fZ + zOffs][fY + yOffs][fX + xOffs];
									}
								}
							}
							if (cumDensity > 0)
								result[z][y][x] = cumPixel / cumDensity;
						}
					}
				}
			});

		}
		// Wait for all threads to finish..
		exec.shutdown();
		while(exec.isTerminated() == false);
		LOGGER.log(Level.INFO, String.format("Runtime: %.5f seconds.", (double)(System.nanoTime() - timer) / 1e9));

		return result;
	}

	/**
	 * Sequential twin of the thresholded filter, with identical skip rules.
	 */
	private static double[][][] filter_SP(double[][][] src,
										  double[][][] theFilter, int[][][] densities, double threshold) {
		long timer = System.nanoTime();
		// Filtered image slice
		double[][][] result = new double[src.length][src[0].length][src[0][0].length];
		int zOffs = theFilter.length / 2;
		int yOffs = theFilter[0].length / 2;
		int xOffs = theFilter[0][0].length / 2;

		for (int z = 0; z < src.length; z++) {
			for (int y = 0; y < src[0].length; y++) {
				for (int x = 0; x < src[0][0].length; x++) {
					double cumPixel = 0.0;
					int cumDensity = 0;
					for (int fZ = -zOffs; fZ <= zOffs; fZ++) {
						int zp = z + fZ;
						if ((zp < 0) || (zp >= src.length))
							continue;
						for (int fY = -yOffs; fY <= yOffs; fY++) {
							int yp = y + fY;
							if ((yp < 0) || (yp >= src[0].length))
								continue;
							for (int fX = -xOffs; fX <= xOffs; fX++) {
								int xp = x + fX;
								// Out-of-range positions, neighbours below threshold and
								// non-positive densities are all skipped in one test.
								if ((xp < 0) || (xp >= src[0][0].length) || src[zp][yp][xp] < threshold || densities[fZ + zOffs][fY + yOffs][fX + xOffs] <= 0)
									continue;
								cumPixel += src[zp][yp][xp] * densities[fZ + zOffs][fY + yOffs][fX + xOffs];
								cumDensity += densities[fZ + zOffs][fY + yOffs][fX + xOffs];
							}
						}
					}
					if (cumDensity > 0) {
						result[z][y][x] = cumPixel / cumDensity;
					}
				}
			}
		}
		LOGGER.log(Level.INFO, String.format("Runtime: %.5f seconds.", (double)(System.nanoTime() - timer) / 1e9));
		return result;
	}


	/**
	 * Weighted mean and standard deviation over the kernel neighbourhood.
	 * @param src
	 * @param theFilter only its dimensions are used, to size the kernel
	 * @param densities
	 * @param sd
	 * @param cnt
	 * @return
	 */
	public static double[][][] filter(double[][][] src, double[][][] theFilter,
									  int[][][] densities, double[][][] sd, int[][][] cnt) {
		// Fills sd with the density-weighted standard deviation and adds one to cnt for each
		// contributing kernel position; returns the weighted mean.
		return (mp ? filter_MP(src, theFilter, densities, sd, cnt)
				: filter_SP(src, theFilter, densities, sd, cnt));
	}


	/**
	 * cnt is incremented rather than assigned, so callers must pass it zeroed to get plain counts;
	 * sd is assigned for every voxel.
	 */
	private static double[][][] filter_SP(double[][][] src,
			double[][][] theFilter, int[][][] densities, double[][][] sd, int[][][] cnt) {
		long timer = System.nanoTime();
		// Filtered image slice
		double[][][] result = createDoubles(src.length, src[0].length, src[0][0].length, 0.0);
		int zOffs = theFilter.length / 2;
		int yOffs = theFilter[0].length / 2;
		int xOffs = theFilter[0][0].length / 2;

		for (int z = 0; z < src.length; z++) {
			for (int y = 0; y < src[0].length; y++) {
				for (int x = 0; x < src[0][0].length; x++) {
					double sums = 0.0;
					double sumsqrs = 0.0;
					// Total weight kept as a long in this path.
					long sumdensities = 0;
					for (int fZ = -zOffs; fZ <= zOffs; fZ++) {
						int zp = z + fZ;
						if ((zp < 0) || (zp >= src.length))
							continue;
						for (int fY = -yOffs; fY <= yOffs; fY++) {
							int yp = y + fY;
							if ((yp < 0) || (yp >= src[0].length))
								continue;
							for (int fX = -xOffs; fX <= xOffs; fX++) {
								int xp = x + fX;
								if ((xp < 0) || (xp >= src[0][0].length) ||
										densities[fZ + zOffs][fY + yOffs][fX + xOffs] <= 0)
									continue;
								// Read once and reused for both sums.
								double pixel = src[zp][yp][xp];
								sums += densities[fZ + zOffs][fY + yOffs][fX + xOffs] * pixel;
								sumsqrs += densities[fZ + zOffs][fY + yOffs][fX + xOffs] * (pixel*pixel);
								sumdensities += densities[fZ + zOffs][fY + yOffs][fX + xOffs];
								// cnt counts contributing positions, not their weights: densities
								// {1, 2, 1} add 3.
								cnt[z][y][x]++;
							}
						}
					}
					// With no contributing position the mean stays 0 and sd is set to 0.
					if (sumdensities > 0) {
						result[z][y][x] = sums / sumdensities;
						// Population formula: for densities {1, 2, 1} over {10, 20, 40}, the mean
						// is 22.5 and E[x^2] is (100 + 800 + 1600) / 4 = 625, so sd = sqrt(625 -
						// 506.25), about 10.90.
						sd[z][y][x] = Math.sqrt((sumsqrs/sumdensities)-(result[z][y][x])*(result[z][y][x]));
					} else
						sd[z][y][x] = 0.0;
				}
			}
		}
		LOGGER.log(Level.INFO, String.format("Runtime: %.5f seconds.", (double)(System.nanoTime() - timer) / 1e9));
		return result;
	}

	/**
	 * Pool version of the mean and standard-deviation filter; each task writes only its own slice
	 * of result, sd and cnt.
	 */
	private static double[][][] filter_MP(final double[][][] src,
			final double[][][] theFilter, final int[][][] densities, final double[][][] sd, final int[][][] cnt) {
		long timer = System.nanoTime();
		// Filtered image slice
		final double[][][] result = createDoubles(src.length, src[0].length, src[0][0].length, 0.0);
		final int zOffs = theFilter.length / 2;
		final int yOffs = theFilter[0].length / 2;
		final int xOffs = theFilter[0][0].length / 2;
		ExecutorService exec = Executors.newCachedThreadPool();

		for (int Z = 0; Z < src.length; Z++) {
			final int z = Z;
			exec.execute(new Runnable() {
				@Override
				public void run() {
					for (int y = 0; y < src[0].length; y++) {
						for (int x = 0; x < src[0][0].length; x++) {
							double sums = 0.0;
							double sumsqrs = 0.0;
							// The weight total is a double here but receives only integer
							// densities.
							double sumdensities = 0.0;
							for (int fZ = -zOffs; fZ <= zOffs; fZ++) {
								int zp = z + fZ;
								if ((zp < 0) || (zp >= src.length))
									continue;
								for (int fY = -yOffs; fY <= yOffs; fY++) {
									int yp = y + fY;
									if ((yp < 0) || (yp >= src[0].length))
										continue;
									for (int fX = -xOffs; fX <= xOffs; fX++) {
										int xp = x + fX;
										if ((xp < 0) || (xp >= src[0][0].length) ||
												densities[fZ + zOffs][fY + yOffs][fX + xOffs] <= 0)
											continue;
										double pixel = src[zp][yp][xp];
										// sumsqrs gets weight * pixel^2, the same sums the
										// single-threaded version forms.
										double weightedPixel = densities[fZ + zOffs][fY + yOffs][fX + xOffs] * pixel;
										sums += weightedPixel;
										sumsqrs += weightedPixel*pixel;
										sumdensities += densities[fZ + zOffs][fY + yOffs][fX + xOffs];
										// Incremented once per contributing position, as in the
										// sequential path.
										cnt[z][y][x]++;
									}
								}
							}
							// Zero total weight leaves the mean 0 and sets sd to 0.
							if (sumdensities > 0.0) {
								result[z][y][x] = sums / sumdensities;
								sd[z][y][x] = Math.sqrt((sumsqrs/sumdensities)-(result[z][y][x])*(result[z][y][x]));
							} else
								sd[z][y][x] = 0.0;
						}
					}
				}
			});

		}
		// Wait for all threads to finish..
		exec.shutdown();
		while(exec.isTerminated() == false);
		LOGGER.log(Level.INFO, String.format("Runtime: %.5f seconds.", (double)(System.nanoTime() - timer) / 1e9));
		return result;
	}

	/**
	 * Running mean and variance over in-bounds neighbours at or above threshold, each counted as
	 * many times as its density. Writes the mean to the result, the standard deviation to sd, and
	 * adds the densities into cnt.
	 */
	public static double[][][] filterPAX(double[][][] src, int[][][] densities, double[][][] sd, int[][][] cnt,
										 double threshold) {
		double[][][] result = new double[src.length][src[0].length][src[0][0].length];
		// Kernel size comes from densities.
		int zOffs = densities.length / 2;
		int yOffs = densities[0].length / 2;
		int xOffs = densities[0][0].length / 2;

		// PAX PARAMETERS
		long n = 0;
		// Running mean and the running sum of squared deviations, reset for each output voxel.
		double m = 0.0;
		double m2 = 0.0;

		for (int z = 0; z < src.length; z++) {
			for (int y = 0; y < src[0].length; y++) {
				for (int x = 0; x < src[0][0].length; x++) {
					// PAX Initialization
					n = 0;
					// Reset here so that no voxel inherits the previous voxel's state.
					m = 0.0;
					m2 = 0.0;

					for (int fZ = -zOffs; fZ <= zOffs; fZ++) {
						int zp = z + fZ;
						if ((zp < 0) || (zp >= src.length))
							continue;
						for (int fY = -yOffs; fY <= yOffs; fY++) {
							int yp = y + fY;
							if ((yp < 0) || (yp >= src[0].length))
								continue;
							for (int fX = -xOffs; fX <= xOffs; fX++) {
								int xp = x + fX;
								// Below-threshold neighbours and non-positive densities are
								// skipped; the centre is not required to pass.
								if ((xp < 0) || (xp >= src[0][0].length) || src[zp][yp][xp] < threshold ||
										densities[fZ + zOffs][fY + yOffs][fX + xOffs] <= 0)
									continue;
								// cnt is accumulated, so callers supply a zeroed array.
								cnt[z][y][x] += densities[fZ + zOffs][fY + yOffs][fX + xOffs];
								double pixel = src[zp][yp][xp];
								// Running mean and variance, each sample weighted by its density
								for (int d = 0; d < densities[fZ + zOffs][fY + yOffs][fX + xOffs]; d++) {
									// Example: the value 4 with density 2 and the value 1 with
									// density 1 enter as 4, 4, 1.
									n++;
									// Deviation from the mean before the update.
									double delta = pixel - m;
									// The mean moves to 4, stays 4, then becomes 4 + (-3)/3 = 3.
									m += delta / n;
									// m2 grows by 0, 0 and then (-3)(1 - 3) = 6.
									m2 += delta * (pixel - m);
								}
							}
						}
					}
					// The population variance is m2 / n: 6 / 3 = 2, so sd is about 1.414.
					if (n > 0) {
						result[z][y][x] = m;
						// Divides by n rather than n - 1.
						double var = m2 / n;
						sd[z][y][x] = Math.sqrt(var);
					} else {
						// No qualifying neighbour gives 0 for both mean and sd.
						result[z][y][x] = 0.0;
						sd[z][y][x] = 0.0;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Like filterPAX, with two extra gates. paxDensity requires the accumulated density count to
	 * reach that fraction of the kernel's total density, and paxRSD zeroes voxels whose sd/mean is
	 * too high. NaN disables either gate.
	 */
	public static double[][][] filterPAX(double[][][] src, int[][][] densities, double[][][] sd, int[][][] cnt,
										 double threshold, double paxDensity, double paxRSD) {
		// Get the minimum required cell count so that we can throw out any voxels that do not have enough
		// supporting micro-cells
		// Compute the total number of micro-cells in the filter to know what the threshold is
		int minCount = 0;
		// Total of the positive densities in the kernel.
		int count = 0;
		// A NaN paxDensity leaves minCount 0, which turns the count gate off.
		if (!Double.isNaN(paxDensity)) {
			for (int z = 0; z < densities.length; z++) {
				for (int y = 0; y < densities[0].length; y++) {
					for (int x = 0; x < densities[0][0].length; x++) {
						// Only positive densities count toward the total.
						if (densities[z][y][x] > 0)
							count += densities[z][y][x];
					}
				}
			}
			// A 3x3x3 kernel of ones totals 27; paxDensity 0.5 gives 13.5, truncated to 13.
			minCount = (int)(paxDensity * count);
			LOGGER.log(Level.INFO, String.format("PAX: Filter Density = %d micro-cells, minimum %d required.", count, minCount));
		}

		// Zero-initialised; voxels that fail a gate and are not written stay 0.
		double[][][] result = new double[src.length][src[0].length][src[0][0].length];
		int zOffs = densities.length / 2;
		int yOffs = densities[0].length / 2;
		int xOffs = densities[0][0].length / 2;

		// PAX PARAMETERS
		long n = 0;
		double m = 0.0;
		double m2 = 0.0;

		for (int z = 0; z < src.length; z++) {
			for (int y = 0; y < src[0].length; y++) {
				for (int x = 0; x < src[0][0].length; x++) {
					// Unlike the first filterPAX, a voxel below threshold is skipped outright and
					// its neighbours are never examined.
					if (src[z][y][x] >= threshold) {
						// PAX Initialization
						n = 0;
						// Running values are reset per voxel.
						m = 0.0;
						m2 = 0.0;

						for (int fZ = -zOffs; fZ <= zOffs; fZ++) {
							int zp = z + fZ;
							if ((zp < 0) || (zp >= src.length))
								continue;
							for (int fY = -yOffs; fY <= yOffs; fY++) {
								int yp = y + fY;
								if ((yp < 0) || (yp >= src[0].length))
									continue;
								for (int fX = -xOffs; fX <= xOffs; fX++) {
									int xp = x + fX;
									// Neighbours below threshold and non-positive densities are
									// skipped.
									if ((xp < 0) || (xp >= src[0][0].length) || src[zp][yp][xp] < threshold ||
											densities[fZ + zOffs][fY + yOffs][fX + xOffs] <= 0)
										continue;
									// Added to whatever cnt held on entry, so a non-zero cnt from
									// the caller counts toward the gate.
									cnt[z][y][x] += densities[fZ + zOffs][fY + yOffs][fX + xOffs];
									double pixel = src[zp][yp][xp];
									// Running mean and variance, each sample weighted by its density
									for (int d = 0; d < densities[fZ + zOffs][fY + yOffs][fX + xOffs]; d++) {
										n++;
										double delta = pixel - m;
										m += delta / n;
										m2 += delta * (pixel - m);
									}
								}
							}
						}
						// When the count gate fails, result stays 0 and sd is not written for this
						// voxel.
						if (minCount == 0 || cnt[z][y][x] >= minCount) {
							// With n at 0 nothing is written either.
							if (n > 0) { // Check the RSD
								result[z][y][x] = m;
								double var = m2 / n;
								sd[z][y][x] = Math.sqrt(var);
								// A NaN paxRSD skips the relative-deviation test.
								if (!Double.isNaN(paxRSD)) {
									// With a mean of 3 and sd sqrt(2), about 1.414, the ratio is
									// about 0.47.
									double rsd = sd[z][y][x] / result[z][y][x]; // Compute the RSD
									// With paxRSD 0.3 the example voxel is rejected: mean and sd
									// both become 0.
									if (rsd > paxRSD) {
										result[z][y][x] = 0.0;
										sd[z][y][x] = 0.0;
									}
								}
							}
						}

					} else {
						// Voxels below threshold get 0 mean and 0 sd; cnt is left untouched.
						result[z][y][x] = 0.0;
						sd[z][y][x] = 0.0;
					}
				}
			}
		}
		return result;
	}

    /**
     * Median of each kernel-sized cube, with indices past the volume edges mirrored back inside.
     */
    public static double[][][] filterMedian(double[][][] src, int kernel_size) {
        double[][][] result = new double[src.length][src[0].length][src[0][0].length];
        // Even kernel sizes are rounded up: 4 becomes 5, so the half-kernel is 2.
        if (kernel_size % 2 == 0) {
            kernel_size++;
        }
        // A kernel of 3 reaches one voxel each way.
        int half_kernel = kernel_size / 2;
        for (int z = 0; z < src.length; z++) {
            for (int y = 0; y < src[0].length; y++) {
                for (int x = 0; x < src[0][0].length; x++) {
                    // A new set for every output voxel, holding all kernel samples, duplicates
                    // included.
                    voxelSet voxels = new voxelSet();
                    for (int zk = -half_kernel; zk <= half_kernel; zk++) {
                        for (int yk = -half_kernel; yk <= half_kernel; yk++) {
                            for (int xk = -half_kernel; xk <= half_kernel; xk++) {
                                int zIdx = z + zk;
                                // A negative index is mirrored about 0.
                                if (zIdx < 0) {
                                    // -1 becomes 1 and -2 becomes 2.
                                    zIdx = -zIdx;
                                } else if (zIdx >= src.length) {
                                    // Past the end: with 10 slices, z 9 and zk 1, index 10 becomes
                                    // 10 - 2 = 8.
                                    zIdx = src.length - (zk + 1);
                                }
                                int yIdx = y + yk;
                                if (yIdx < 0) {
                                    yIdx = -yIdx;
                                } else if (yIdx >= src[0].length) {
                                    // The same mirroring on y, using yk.
                                    yIdx = src[0].length - (yk + 1);
                                }
                                int xIdx = x + xk;
                                if (xIdx < 0) {
                                    xIdx = -xIdx;
                                } else if (xIdx >= src[0][0].length) {
                                    xIdx = src[0][0].length - (xk + 1);
                                }
                                // Mirrored positions may repeat in-range samples, which then count
                                // twice toward the median.
                                voxels.addVoxel(src[zIdx][yIdx][xIdx]);
                            }
                        }
                    }
                    // The voxel's value is whatever getMedian returns for the set.
                    result[z][y][x] = voxels.getMedian();
                }
            }
        }
        return result;
    }

    /**
     * Float version of the median filter; the median is cast back to float.
     */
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
                    // Narrowed from double to float.
                    result[z][y][x] = (float) voxels.getMedian();
                }
            }
        }
        return result;
    }

    /**
     * Like the float median filter, but each voxel gets the value from getModal of the set.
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
                    // The modal value, narrowed to float.
                    result[z][y][x] = (float) voxels.getModal();
                }
            }
        }
        return result;
    }

    /**
     * Int version of the median filter.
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
                    // The cast truncates toward zero, so a median of 2.5 becomes 2.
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
        // New output array; sd and cnt are written for every voxel.
        double[][][] result = new double[src.length][src[0].length][src[0][0].length];
        for (int z = 0; z < src.length; z++) {
            for (int y = 0; y < src[0].length; y++) {
                for (int x = 0; x < src[0][0].length; x++) {
                    // Voxels below threshold are zeroed in all three outputs without a
                    // neighbourhood search.
                    if (src[z][y][x] >= threshold) {
                        // A new set per qualifying voxel.
                        SetOfDoubles sod = new SetOfDoubles();
                        // The neighbourhood is always 3x3x3; connectivity narrows it below.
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
                                    // Only neighbours at or above threshold enter the set.
                                    if (src[zp][yp][xp] >= threshold) {
                                        // Sum of absolute offsets: 0 for the centre, then 1, 2 or
                                        // 3.
                                        int distance = Math.abs(fZ) + Math.abs(fY) + Math.abs(fX);
                                        // The centre, at distance 0, always passes, so the set
                                        // holds the voxel itself plus its qualifying neighbours.
                                        if (distance <= connectivity) {
                                            sod.addEntry(src[zp][yp][xp]);
                                        }
                                    }
                                }
                            }
                        }
                        // The qualifying count is whatever getNumOver reports for threshold.
                        int qualifyingNeighbors = sod.getNumOver(threshold);
                        // The +1 allows for the centre: neighbors 4 requires 5 qualifying entries.
                        if (qualifyingNeighbors >= (neighbors + 1)) {
                            // floatNeighbors true averages every qualifying entry; false averages
                            // only the top neighbors + 1.
                            result[z][y][x]
                                    = sod.getMeanOfTop(floatNeighbors
                                            ? qualifyingNeighbors : neighbors + 1);
                            // The standard deviation is taken over the same entries as the mean.
                            sd[z][y][x]
                                    = sod.getSdOfTop(floatNeighbors
                                            ? qualifyingNeighbors : neighbors + 1);
                            // Records how many entries were used.
                            cnt[z][y][x]
                                    = floatNeighbors
                                            ? qualifyingNeighbors : neighbors + 1;
                        } else {
                            // Too few qualifying neighbours: all three outputs are zeroed.
                            result[z][y][x] = 0.0;
                            sd[z][y][x] = 0.0;
                            cnt[z][y][x] = 0;
                        }
                    } else {
                        // Below-threshold voxels are zeroed in all three outputs.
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
        // Weighted sum of src over the kernel, with zero outside the volume. The kernel index
        // equals the offset, so the kernel is applied without flipping, and no normalisation is
        // done.
        return mp ? filter_MP(src, theFilter) : filter_SP(src, theFilter);
    }

    /**
     * Pool version of the weighted sum; each task fills one slice of result.
     */
    private static double[][][] filter_MP(double[][][] src, double[][][] theFilter) {
        long timer = System.nanoTime();
        double[][][] result = new double[src.length][src[0].length][src[0][0].length];
        int zOffs = theFilter.length / 2;
        int yOffs = theFilter[0].length / 2;
        int xOffs = theFilter[0][0].length / 2;
        // A new cached pool per call, waited on before returning.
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
                                        // Kernel weight at offset (fZ, fY, fX) times the neighbour
                                        // value; positions outside the volume add nothing.
                                        cumPixel += src[zp][yp][xp]
                                                * theFilter[fZ + zOffs][fY + yOffs][fX + xOffs];
                                    }
                                }
                            }
                            // The raw sum, not divided by the kernel total.
                            result[z][y][x] = cumPixel;
                        }
                    }
                }
            });
        }
        // shutdown followed by a spin on isTerminated, as in the other pool paths.
        exec.shutdown();
        while (!exec.isTerminated()) {
            // wait to finish
        }
        LOGGER.log(Level.INFO, String.format("Runtime: %.5f seconds.", 
                (System.nanoTime() - timer) / (1000000000.0)));
        return result;
    }

    /**
     * Sequential twin producing the same weighted sums.
     */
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
                                // Same product and accumulation as the pool path.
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

    /**
     * For each voxel, adds the int kernel weights at neighbour positions whose src value is
     * positive. A 3x3x3 kernel of ones counts the positive voxels in the cube, centre included.
     */
    public static double[][][] filter(double[][][] src, int[][][] theFilter) {
        return mp ? filter_MP(src, theFilter) : filter_SP(src, theFilter);
    }

    /**
     * Pool version of the positive-neighbour weight sum.
     */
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
                                        // Only the sign of the neighbour matters, not its
                                        // magnitude.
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

    /**
     * Sequential twin of the positive-neighbour weight sum.
     */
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
                                // Voxels that are zero or negative add nothing.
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
     * Writes the volume as raw 8-byte doubles in z, then y, then x order with the given byte order
     * and no header. A 2x3x4 volume gives 192 bytes.
     */
    public static void exportVolume(double[][][] data, ByteOrder bo, String fileName) {
        // try-with-resources closes both the channel and the stream, even when writing fails.
        try (FileOutputStream fos = new FileOutputStream(fileName);
                FileChannel fChan = fos.getChannel()) {
            // Size is taken from the first plane and row, so the volume must be rectangular.
            int SizeOfBuffer = data.length * data[0].length * data[0][0].length * 8;
            ByteBuffer bBuf = ByteBuffer.allocate(SizeOfBuffer);
            // The byte order applies to every putDouble below.
            bBuf.order(bo);
            for (double[][] plane : data) {
                for (double[] vector : plane) {
                    for (double pixel : vector) {
                        // Writes advance the buffer position one double at a time.
                        bBuf.putDouble(pixel);
                    }
                }
            }
            // Moves the position back to 0 so the write below starts at the first byte.
            bBuf.rewind();
            // A single write of the whole buffer.
            fChan.write(bBuf);
        } catch (FileNotFoundException ex) {
            // FileNotFoundException is a subclass of IOException and must be caught first; errors
            // are logged and not rethrown, so callers get no signal of failure.
            LOGGER.log(Level.SEVERE, null, ex);
        } catch (IOException ioe) {
            LOGGER.log(Level.SEVERE, null, ioe);
        }

    }

    /**
     * Reads a dim x dim x dim cube of raw doubles in the layout exportVolume writes. Errors are
     * logged, and the array, possibly all or partly zero, is returned anyway.
     */
    public static double[][][] importVolume(String filename, ByteOrder bo, int dim) {
        // Allocated before the file is opened, so a missing file still returns an all-zero cube.
        double[][][] data = new double[dim][dim][dim];
        try (FileInputStream fis = new FileInputStream(filename);
                FileChannel fChan = fis.getChannel()) {
            // dim 4 needs 4^3 x 8 = 512 bytes.
            int sizeOfBuffer = dim * dim * dim * 8;
            ByteBuffer bBuf = ByteBuffer.allocate(sizeOfBuffer);
            // Must match the order used when the file was written.
            bBuf.order(bo);
            while (bBuf.hasRemaining() && fChan.read(bBuf) >= 0);
            // flip sets the limit to the bytes actually read and moves the position to 0 for
            // decoding.
            bBuf.flip();
            for (double[][] plane : data) {
                for (double[] vector : plane) {
                    // With a short file, decoding stops once fewer than 8 bytes remain and the
                    // remaining voxels stay 0.
                    for (int x = 0; x < vector.length && bBuf.remaining() >= 8; x++) {
                        vector[x] = bBuf.getDouble();
                    }
                }
            }
        } catch (FileNotFoundException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        } catch (IOException ioe) {
            LOGGER.log(Level.SEVERE, null, ioe);
        }
        // Returned whether or not the read succeeded.
        return data;
    }

    /**
     * Returns the coordinates of the first voxel holding the maximum in z, y, x order.
     */
    public static coords3D findMaxPixel(double[][][] volume) {
        // Starting from the first voxel means an all-equal volume returns (0,0,0).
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
                    // Strict comparison keeps the earliest of equal maxima.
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

    /**
     * Strict comparison against Double.MIN_VALUE, the smallest positive double: only values above
     * it can move the result, so a plane of zeros or negatives returns the coords2D built by its
     * no-argument constructor.
     */
    public static coords2D findMaxPixel(double[][] plane) {
        // The returned object is updated in place whenever a larger value is found.
        coords2D pc = new coords2D();
        int y = 0;
        // Double.MIN_VALUE is positive, so this start value is above every zero and negative
        // value.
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

    /**
     * Index of the first maximum above Double.MIN_VALUE, or 0 when no element is above it.
     */
    public static int findMaxPixel(double[] vector) {
        int idx = 0;
        // As in the plane overload, a vector of zeros or negatives yields index 0.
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

    /**
     * Float volume version, seeded from the first voxel like the double one; ties keep the
     * earliest position.
     */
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

    /**
     * Starts at -Float.MAX_VALUE, so any finite value can win; NaN never compares greater and is
     * ignored.
     */
    public static coords2D findMaxPixel(float[][] plane) {
        // A plane of only NaN returns (0,0).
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

    /**
     * Index of the first maximum of a float vector; 0 when the vector is empty or all NaN.
     */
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

    /**
     * Starts at Integer.MIN_VALUE; a volume filled with that value returns (0,0,0).
     */
    public static coords3D findMaxPixel(int[][][] volume) {
        // The strict comparison keeps the earliest maximum.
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

    /**
     * Int plane version, returning coords2D in x, y order.
     */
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

    /**
     * Index of the first maximum of an int vector.
     */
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

        // Works on a copy so input is never changed; found objects and rejected seeds are cleared
        // only in the copy.
        double[][][] terrain = MatrixOps.copy(input);
        // Object mask reused for every grown region.
        boolean[][][] objMask = MatrixOps.createBooleans(terrain.length, terrain[0].length, terrain[0][0].length);

        // grow objects from the highest point downward until no positive voxel remains
        coords3D dCrds = MatrixOps.findMaxPixel(terrain);
        // Each round picks the current maximum; the loop ends once the highest remaining value is
        // at or below 0.
        while (dCrds.areValid() && terrain[dCrds.getZ()][dCrds.getY()][dCrds.getX()] > 0.0) {
            // grow object from maximum point (descending)
            if (MatrixOps.growFromPoint(terrain, objMask, threshold, dCrds, growMethod)) {
                // check whether the object is large enough
                VOIMask voiMask = new VOIMask(objMask);
                // Accepted only when the mask meets minObjSize and minConnections.
                if (voiMask.isMaskValid(minObjSize, minConnections)) {
                    // Built from terrain, with src, glcm and ts passed through to applyMask.
                    VOIObject vObj = voiMask.applyMask(terrain, vDims, src, glcm, ts);
                    // Records the seed voxel on the object.
                    vObj.setDetectorCoord(dCrds);
                    voiObjects.add(vObj);
                    // Cleared for tidiness; growFromPoint would overwrite every voxel of the mask
                    // anyway from its own fresh array.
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
            // Rescans the whole terrain every round.
            dCrds = MatrixOps.findMaxPixel(terrain);
        }
        // Objects are in the order found, from the highest seed downward.
        return voiObjects;
    }

    /**
     * Flood-fills from (Z, Y, X) through connected source voxels at or above threshold, copying
     * their values into target. growMethod sets the neighbourhood (1 faces, 2 adds edges, 3 adds
     * corners). Returns false when the seed itself is not accepted.
     */
    public static boolean growFromPoint(double[][][] source, double[][][] target,
                                        double threshold, int Z, int Y, int X, int growMethod) {
        // Set by whichever algorithm completes.
        boolean status;
        double[][][] dest;

        // The recursive version is tried first.
        try {
            // Freshly allocated so that a partial fill from an overflowed attempt is never seen.
            dest = new double[target.length][target[0].length][target[0][0].length];
            // Arguments are passed as (z, y, x).
            status = growFromPointRecur(source, dest, threshold, Z, Y, X, growMethod);
        } catch (StackOverflowError soe) {
            // deep regions overflow the recursive version; fall back to an explicit stack
            String msg = "";
            // Names the file and line at the top of the overflow's stack trace in the warning.
            if (soe.getStackTrace().length > 0) {
                StackTraceElement ste = soe.getStackTrace()[0];

                msg = String.format("%s(%d)", ste.getFileName(), ste.getLineNumber());
            }
            msg = soe.getClass().getName().concat(":").concat(msg);
            msg = msg.concat("\nRe-running using slower, non-recursive algorithm");
            LOGGER.log(Level.WARNING,msg);
            LOGGER.log(Level.INFO,"Re-running using slower non-recursive algorithm");

            // A new empty array again; the overflowed partial result is discarded.
            dest = new double[target.length][target[0].length][target[0][0].length];
            // The explicit-stack version with the same arguments.
            status = growFromPointUnrolled(source,dest,threshold,Z,Y,X,growMethod);
        }

        // Copied row by row so the caller's target keeps its identity; target's dimensions set the
        // copy size.
        for (int z = 0 ; z < target.length ; z++) {
            for (int y = 0 ; y < target[0].length ; y++) {
                System.arraycopy(dest[z][y], 0, target[z][y], 0, target[0][0].length);
            }
        }

        // True when the seed voxel was accepted.
        return status;
    }

    /**
     * Float version: tries recursion, falls back to the explicit stack after StackOverflowError,
     * then copies the result into target.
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

    /**
     * Recursive flood fill. A voxel counts as visited once dst holds the same value as src, so a
     * source value equal to dst's initial 0 is treated as visited and never grown.
     */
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
        // Bounds come from the first plane and row of the source.
        maxX = src[0][0].length;
        maxY = src[0].length;
        maxZ = src.length;
        steps = new int[]{-1, 0, 1};

        // Local class so the recursion can reach src, dst, thresh and the bounds.
        class checkCoordsClass {
            // inside the volume, not yet copied to dst, and at or above the threshold
            public boolean checkCoords(int newX, int newY, int newZ) {
                // Bounds tests come first and short-circuit, so out-of-range indices are never
                // used.
                return newX >= 0 && newY >= 0 && newZ >= 0 && newX < maxX && newY < maxY && newZ < maxZ &&
                        src[newZ][newY][newX] != dst[newZ][newY][newX] && src[newZ][newY][newX] >= thresh;
            }

            /**
             * Recursion depth grows with the size of the region; very deep regions raise the
             * StackOverflowError that growFromPoint catches.
             */
            public boolean growVolumeFromPoint(int Z, int Y, int X) {
                boolean result;
                // Assignment inside the condition: result holds the seed test and is returned
                // unchanged.
                if (result = checkCoords(X, Y, Z)) {
                    // Writing the value marks the voxel visited before its neighbours are
                    // explored, which stops cycles.
                    dst[Z][Y][X] = src[Z][Y][X];
                    // growMethod limits the neighbour distance (1 = faces, 2 = edges, 3 = corners)
                    for (int z : steps) {
                        for (int y : steps) {
                            for (int x : steps) {
                                int distance = Math.abs(z) + Math.abs(y) + Math.abs(x);
                                // The return values of the neighbour calls are ignored; only the
                                // seed's acceptance is reported.
                                if (distance <= method && distance > 0)
                                    growVolumeFromPoint(Z + z, Y + y, X + x);
                            }
                        }
                    }
                }
                // True when this voxel was accepted.
                return result;
            }

        };

        // One instance drives the whole recursion.
        checkCoordsClass ccc = new checkCoordsClass();
        return ccc.growVolumeFromPoint(z, y, x);
    }

    /**
     * Float version of the recursive fill; the threshold is widened to double for the comparison.
     */
    private static boolean growFromPointRecur(float[][][] input, float[][][] output,
                                              float threshold, int z, int y, int x, int growMethod) {
        final int method = growMethod;
        final float[][][] src;
        final float[][][] dst;
        // float values are widened for comparison with this double.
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
     * Explicit-stack flood fill with the same acceptance test as the recursive version, so it
     * fills the same connected set in a different order without deep recursion.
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

            /**
             * Returns whether the seed was accepted; the fill itself happens inside the loop.
             */
            public boolean growVolumeFromPoint(int Z, int Y, int X) {
                // A LIFO stack, so the fill proceeds depth-first.
                final ArrayDeque<coords3D> stack;

                // ArrayDeque grows on the heap, not the call stack.
                stack = new ArrayDeque<coords3D>();

                // The seed is tested before anything is pushed.
                if (checkCoords(X,Y,Z)) {
                    // Built in x, y, z order.
                    stack.push(new coords3D(X, Y, Z));

                    // Runs until no pending coordinates are left.
                    while (!stack.isEmpty()) {
                        final coords3D n;

                        // Pops the most recently pushed coordinate.
                        n = stack.pop();

                        // Tested again on pop because the same voxel can be pushed by several
                        // neighbours before it is first handled.
                        if (checkCoords(n.getX(),n.getY(),n.getZ())) {

                            // Marks the voxel visited by copying its value.
                            dst[n.getZ()][n.getY()][n.getX()] = src[n.getZ()][n.getY()][n.getX()];

                            for (int z : steps) {
                                for (int y : steps) {
                                    for (int x : steps) {
                                        int distance = Math.abs(z) + Math.abs(y) + Math.abs(x);
                                        // Sum of absolute offsets sets the neighbourhood, as in
                                        // the recursive version.
                                        if (distance > 0 && distance <= method) {
                                            // Neighbours are pushed without bounds checks;
                                            // checkCoords rejects invalid ones when they are
                                            // popped.
                                            stack.push(new coords3D(n.getX(x), n.getY(y), n.getZ(z)));
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // True once the seed was accepted.
                    return true;
                }

                // The seed failed the test and nothing was filled.
                return false;
            }
        }

        checkCoordsClass ccc = new checkCoordsClass();
        return ccc.growVolumeFromPoint(z,y,x);
    }

    /**
     * Float explicit-stack fill with the same structure as the double version.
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
     * Wrapper form: grows from coords into a new array and then hands that array to
     * target.setData, instead of copying into target's existing data.
     */
    public static boolean growFromPoint(VolumeWrapper source, VolumeWrapper target,
                                        double threshold, coords3D coords, int growMethod) {
        boolean status;
        double[][][] dest;

        try {
            // Dimensions come from the target wrapper.
            dest = new double[target.getZ()][target.getY()][target.getX()];
            // Arguments are passed in z, y, x order from coords.
            status = growFromPointRecur(source.getData(), dest, threshold, coords.getZ(), coords.getY(), coords.getX(), growMethod);
        } catch(StackOverflowError soe) {
            String msg = "dummy";
            if(soe.getStackTrace().length > 0) {
                StackTraceElement ste = soe.getStackTrace()[0];

                msg = String.format("%s(%d)",ste.getFileName(),ste.getLineNumber());
            }
            msg = soe.getClass().getName().concat(":").concat(msg);
            msg = msg.concat("\nRe-running using slower, non-recursive algorithm");
            LOGGER.log(Level.WARNING,msg);

            // A new array for the explicit-stack retry.
            dest = new double[target.getZ()][target.getY()][target.getX()];
            status = growFromPointUnrolled(source.getData(), dest, threshold, coords.getZ(), coords.getY(), coords.getX(), growMethod);
        }

        // Installed after either path completes.
        target.setData(dest);

        return status;
    }

    /**
     * Unpacks coords into (Z, Y, X) for the array overload.
     */
    public static boolean growFromPoint(double[][][] input, double[][][] output, double threshold, coords3D coords, int growMethod) {
        return growFromPoint(input,output,threshold,coords.getZ(),coords.getY(),coords.getX(), growMethod);
    }

    /**
     * Returns the mean of two values bracketing x. The walk goes outward from x on each side while
     * the values keep falling away from x, and stops at the first value that is not lower than its
     * inner neighbour. At the first or last index it returns source[x].
     */
    private static double getGradient(double[] source, int x) {
        // Interior positions only.
        if (x > 0 && x < source.length - 1) {
            // Each delta is the inner neighbour minus the element, so a positive delta means the
            // value falls moving away from x.
            double[] deltas = new double[source.length];

            for (int i = 0; i < source.length ; i++) {
                if (i == x) {
                    deltas[i] = 0.0;
                } else if (i < x) {
                    // To the left of x, the inner neighbour is at i + 1.
                    deltas[i] = source[i + 1] - source[i];
                } else {
                    // To the right of x, the inner neighbour is at i - 1.
                    deltas[i] = source[i - 1] - source[i];
                }
            }

            // walk outwards from x on both sides while the values keep falling
            int x1, x2;
            // The walk stops before the last index. For {1,3,5,3,2,4,0} with x 2, x1 moves 3 and 4
            // and stops at 5, where the delta is -2.
            for (x1 = x + 1; x1 < (deltas.length-1) && deltas[x1] > 0.0; x1++);
            // The walk stops at index 0 at the latest; in the example, x2 reaches 0.
            for (x2 = x - 1; x2 > 0 && deltas[x2] > 0.0; x2--);

            LOGGER.log(Level.INFO,String.format("\t%.4f, %.4f", source[x2], source[x1]));

            // The example returns (1 + 4) / 2 = 2.5.
            return (source[x2] + source[x1]) / 2.0;

        }
        // Edge positions return the element itself.
        return source[x];
    }

    /**
     * Marks true in target every voxel connected to coords through source values at or above
     * threshold; returns false when the seed fails the threshold or lies outside.
     */
    public static boolean growFromPoint(double[][][] source, boolean[][][] target, double threshold, coords3D coords, int growMethod) {
        boolean status;
        boolean[][][] dest;

        try {
            // A fresh boolean array, so a partial fill from an overflow never leaks into the
            // result.
            dest = new boolean[target.length][target[0].length][target[0][0].length];
            // Recursive attempt first.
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
            // Explicit-stack retry on a fresh array.
            status = growFromPointUnrolled(source,dest,threshold,coords,growMethod);
        }

        // Copies the result into target row by row, so target keeps its identity; getObjects
        // relies on this to reuse its mask.
        for (int z = 0 ; z < target.length ; z++) {
            for (int y = 0 ; y < target[0].length ;  y++) {
                System.arraycopy(dest[z][y], 0, target[z][y], 0, target[0][0].length);
            }
        }

        return status;
    }

    /**
     * Recursive boolean fill: a voxel counts as visited once dst is true, so any source value can
     * be grown, including 0 when the threshold allows it.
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
                // Bounds tests come first, then the visited and threshold tests.
                return newX >= 0 && newY >= 0 && newZ >= 0 && newX < maxX && newY < maxY && newZ < maxZ &&
                        !dst[newZ][newY][newX] && src[newZ][newY][newX] >= thresh;
            }

            public boolean growVolumeFromPoint(int Z, int Y, int X) {
                if (checkCoords(X, Y, Z)) {
                    // Marks the voxel before recursing so cycles end.
                    dst[Z][Y][X] = true;
                    for (int z : steps)
                        for (int y : steps)
                            for (int x : steps) {
                                int distance = Math.abs(z) + Math.abs(y) + Math.abs(x);
                                // growMethod is read directly; 1, 2 and 3 give 6, 18 and 26
                                // neighbours.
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
     * Explicit-stack boolean fill, used after the recursive attempt overflows.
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

                        // Re-checked on pop because duplicates may be on the stack.
                        if (checkCoords(n.getX(),n.getY(),n.getZ())) {
                            // Marked true; neighbours are pushed without bounds checks.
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
     * Grows over true voxels of input connected to (Z, Y, X) and writes the region into output;
     * Exterior calls it to flood the outside of a padded mask.
     */
    public static boolean growFromPoint(boolean[][][] input, boolean[][][] output, int Z, int Y, int X, int growMethod) {
        boolean status;
        boolean[][][] dest;

        try {
            // Fresh dest, so an overflowed partial fill is discarded.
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
            // Explicit-stack retry with the same arguments.
            status = growFromPointUnrolled(input,dest,Z,Y,X,growMethod);
        }

        // output keeps its identity; its dimensions set the copy.
        for (int z = 0 ; z < output.length ; z++) {
            for (int y = 0 ; y < output[0].length ;  y++) {
                System.arraycopy(dest[z][y], 0, output[z][y], 0, output[0][0].length);
            }
        }

        return status;
    }

    /**
     * Recursive fill over true voxels; a voxel is taken when input is true and output is still
     * false.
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
             * The arrays are passed as arguments although the same arrays are also captured.
             */
            public boolean checkCoords(int newX, int newY, int newZ, boolean[][][] src,boolean[][][] dst) {
                return newX >= 0 && newX < maxX && newY >= 0 && newY < maxY && newZ >= 0 && newZ < maxZ &&
                        src[newZ][newY][newX] && !dst[newZ][newY][newX];
            }

            public boolean growVolumeFromPoint(int Z, int Y, int X) {
                if (checkCoords(X, Y, Z,src,dst)) {
                    // src is always true here, so this sets the voxel to true.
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

                    // True when the seed was accepted.
                    return true;
                }
                return false;
            }

        }

        checkCoordsClass ccc = new checkCoordsClass();
        return ccc.growVolumeFromPoint(z,y,x);
    }

    /**
     * Explicit-stack version of the boolean-to-boolean fill.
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

                        // Re-checked on pop to skip already-marked and out-of-range coordinates.
                        if (checkCoords(n.getX(),n.getY(),n.getZ(),src,dst)) {
                            // Marks the voxel before pushing its neighbours.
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
