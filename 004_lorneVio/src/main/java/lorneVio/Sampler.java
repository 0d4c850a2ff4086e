/*
 * Builds a 3-D grid of weights that approximates a sphere of a given volume on voxels of width x,
 * height y and depth z, with several ways of judging how much of each voxel lies inside.
 * getSampler picks the method, fills the shared static grid and count arrays, measures the grid's
 * total volume and its relative error against the requested volume, and then, unless asked for
 * debug output, divides every cell by the voxel volume. All results live in static fields, so each
 * call replaces the last one and the getters return the latest result, or null and zero before the
 * first call.
 */
package lorneVio;

import utils.MathUtilities;

public class Sampler implements SamplerInterface {

	/**
	 * Volume inside the sphere per cell, indexed [z][y][x]; after normalization each entry is the
	 * covered fraction of that voxel.
	 */
	private static double[][][] theSampler;
	private static int[][][] theDensities;
	/**
	 * Sum of theSampler taken before normalization, so it is in the same units as the requested
	 * volume.
	 */
	private static double theSamplerVolume;
	/**
	 * Relative error, e.g. 1.1 measured against 1.0 requested gives 0.1.
	 */
	private static double theError;
	
	private static double voxel_width;   // in "units"
	private static double voxel_height;  // in "units"
	private static double voxel_depth;   // in "units"
	
	public static double[][][] getSampler() { return theSampler; }
	
	/**
	 * Inner sizes are read from the first row, which fits the rectangular arrays every builder
	 * allocates.
	 */
	public static float[][][] getSamplerAsFloat() {
		float fSampler[][][] = new float[theSampler.length][theSampler[0].length][theSampler[0][0].length];
		for(int z=0; z<theSampler.length; z++) {
			for(int y=0; y<theSampler[0].length; y++) {
				for(int x=0; x<theSampler[0][0].length; x++) {
					fSampler[z][y][x] = (float) theSampler[z][y][x];
				}
			}
		}
		return fSampler;
	}
	
	public static int[][][] getDensities() { return theDensities; }
	
	public static double getSamplerVolume() { return theSamplerVolume; }
	public static double getSamplerError() { return theError; }
	
	/**
	 * Returns false for an unknown type or a missing or non-positive hyper argument. The hyper
	 * types expect an Integer frequency or a Double percent in args[0], with the optional String
	 * in args[1]; the others take the String in args[0]. DEBUG in any case skips normalization.
	 */
	public static boolean getSampler(SAMPLERTYPE typeOfSampler, double x, double y, double z, double volume, Object... args) {
		boolean normalize = true;
		switch(typeOfSampler) {
			case CONSERVATIVE:
				getConservativeStyleVolumeSampler(x, y, z, volume);
				calcSamplerError(volume);
				if(args.length > 0) {
					String arg = (String) args[0];
					if(arg != null) {
						normalize = (arg.equalsIgnoreCase("DEBUG"))?(false):(true);
					}
				}
				if(normalize) {
					// Error is computed before this division, so theSamplerVolume and theError
					// stay in absolute units.
					normalizeSampler(x*y*z);
				}
				return true;
			case LIBERAL:
				getLiberalStyleVolumeSampler(x, y, z, volume);
				calcSamplerError(volume);
				if(args.length > 0) {
					String arg = (String) args[0];
					if(arg != null) {
						normalize = (arg.equalsIgnoreCase("DEBUG"))?(false):(true);
					}
				}
				if(normalize) {
					normalizeSampler(x*y*z);
				}
				return true;
			case TRADITIONAL:
				getPartialVolumeSampler(x, y, z, volume, 1);
				calcSamplerError(volume);
				if(args.length > 0) {
					String arg = (String) args[0];
					if(arg != null) {
						normalize = (arg.equalsIgnoreCase("DEBUG"))?(false):(true);
					}
				}
				if(normalize) {
					normalizeSampler(x*y*z);
				}
				return true;
			case MANUAL_HYPER:
				if(args.length > 0) {
					int resample_freq = (Integer) args[0];
					if(resample_freq > 0) {
						getPartialVolumeSampler(x, y, z, volume, resample_freq);
						calcSamplerError(volume);
						if(args.length > 1) {
							String arg = (String) args[1];
							if(arg != null) {
								normalize = (arg.equalsIgnoreCase("DEBUG"))?(false):(true);
							}
						}
						if(normalize) {
							normalizeSampler(x*y*z);
						}
						return true;
					} else return false;
				} else return false;
			case AUTO_HYPER:
				if(args.length > 0) {
					// Percent, not fraction: 2.0 gives an error limit of 0.02.
					double percent_error = (Double) args[0];
					if(percent_error > 0) {
						double error_limit = percent_error / 100;
						int dx = -1;
						// Only odd frequencies are tried, 1, 3, 5 and so on, each rebuilding the
						// whole grid, until the absolute error reaches the limit.
						do {
							dx += 2;
							getPartialVolumeSampler(x, y, z, volume, dx);
							calcSamplerError(volume);
						} while(Math.abs(theError) > Math.abs(error_limit));
						if(args.length > 1) {
							String arg = (String) args[1];
							if(arg != null) {
								normalize = (arg.equalsIgnoreCase("DEBUG"))?(false):(true);
							}
						}
						if(normalize) {
							normalizeSampler(x*y*z);
						}
						return true;
					} else return false;
				} else return false;
			default:
				return false;
		}
	}
	
	/**
	 * Radius comes from V = 4/3 pi r^3. The axis count is the diameter over the voxel size,
	 * floored and passed through MathUtilities.oddDown; the loops cover 2*half+1 cells with the
	 * centre at index half. A cell is filled only when its outer corner lies within the radius.
	 */
	private static void getConservativeStyleVolumeSampler(double x, double y, double z, double volume) {
		voxel_width = x;
		voxel_height = y;
		voxel_depth = z;
		
		double radius = Math.cbrt(volume / Math.PI * 0.75);
		double diameter = radius * 2;
		
		double natZGrid = MathUtilities.oddDown(Math.floor(diameter / voxel_depth));
		double natYGrid = MathUtilities.oddDown(Math.floor(diameter / voxel_height));
		double natXGrid = MathUtilities.oddDown(Math.floor(diameter / voxel_width));
		
		theSampler = new double[(int) natZGrid][(int) natYGrid][(int) natXGrid];
		theDensities = new int[(int) natZGrid][(int) natYGrid][(int) natXGrid];
		double voxel_volume = z * y * x;
		
		int zHalf = (int) (natZGrid / 2);
		int yHalf = (int) (natYGrid / 2);
		int xHalf = (int) (natXGrid / 2);
		
		double new_radius;
		for(int nz=-zHalf; nz<=zHalf; nz++) {
			for(int ny=-yHalf; ny<=yHalf; ny++) {
				for(int nx=-xHalf; nx<=xHalf; nx++) {
					// signum is zero on the centre row, so that axis uses the centre coordinate;
					// nz=2 with z=1 gives 2.5, nz=0 gives 0.
					new_radius = Math.sqrt( ( nz * z + (Math.signum(nz) * z / 2) ) * ( nz * z + (Math.signum(nz) * z / 2) ) +
							                ( ny * y + (Math.signum(ny) * y / 2) ) * ( ny * y + (Math.signum(ny) * y / 2) ) + 
							                ( nx * x + (Math.signum(nx) * x / 2) ) * ( nx * x + (Math.signum(nx) * x / 2) ) );
					if(new_radius <= radius) {
						theSampler[nz+zHalf][ny+yHalf][nx+xHalf] = voxel_volume;
						theDensities[nz+zHalf][ny+yHalf][nx+xHalf] = 1;
					}
				}
			}
		}
	}	
	
	/**
	 * Same layout as the conservative builder, but the count is ceiled through oddUp and each
	 * offset is measured to the voxel's inner corner, so a cell is filled when its nearest corner
	 * lies within the radius.
	 */
	private static void getLiberalStyleVolumeSampler(double x, double y, double z, double volume) {
		voxel_width = x;
		voxel_height = y;
		voxel_depth = z;
		
		double radius = Math.cbrt(volume / Math.PI * 0.75);
		double diameter = radius * 2;
		
		double natZGrid = MathUtilities.oddUp(Math.ceil(diameter / voxel_depth));
		double natYGrid = MathUtilities.oddUp(Math.ceil(diameter / voxel_height));
		double natXGrid = MathUtilities.oddUp(Math.ceil(diameter / voxel_width));
		
		theSampler = new double[(int) natZGrid][(int) natYGrid][(int) natXGrid];
		theDensities = new int[(int) natZGrid][(int) natYGrid][(int) natXGrid];
		double voxel_volume = z * y * x;
		
		int zHalf = (int) (natZGrid / 2);
		int yHalf = (int) (natYGrid / 2);
		int xHalf = (int) (natXGrid / 2);
		
		double new_radius;
		for(int nz=-zHalf; nz<=zHalf; nz++) {
			for(int ny=-yHalf; ny<=yHalf; ny++) {
				for(int nx=-xHalf; nx<=xHalf; nx++) {
					new_radius = Math.sqrt( ( nz * z - (Math.signum(nz) * z / 2) ) * ( nz * z - (Math.signum(nz) * z / 2) ) +
							                ( ny * y - (Math.signum(ny) * y / 2) ) * ( ny * y - (Math.signum(ny) * y / 2) ) + 
							                ( nx * x - (Math.signum(nx) * x / 2) ) * ( nx * x - (Math.signum(nx) * x / 2) ) );
					if(new_radius <= radius) {
						theSampler[nz+zHalf][ny+yHalf][nx+xHalf] = voxel_volume;
						theDensities[nz+zHalf][ny+yHalf][nx+xHalf] = 1;
					}
				}
			}
		}
	}
	
	/**
	 * Splits each voxel into dx^3 sub-voxels and adds the volume of each one whose centre is
	 * inside the sphere to its parent cell, so the density counts from 0 to dx^3.
	 */
	private static void getPartialVolumeSampler(double x, double y, double z, double volume, int dx) {
		voxel_width = x;
		voxel_height = y;
		voxel_depth = z;
		
		double radius = Math.cbrt(volume / Math.PI * 0.75);
		double diameter = radius * 2;
		double natZGrid = MathUtilities.oddUp(Math.ceil(diameter / voxel_depth));
		double natYGrid = MathUtilities.oddUp(Math.ceil(diameter / voxel_height));
		double natXGrid = MathUtilities.oddUp(Math.ceil(diameter / voxel_width));
		theSampler = new double[(int) natZGrid][(int) natYGrid][(int) natXGrid];
		theDensities = new int[(int) natZGrid][(int) natYGrid][(int) natXGrid];
		
		// sub-voxel dimensions at the resampling frequency
		double rz = voxel_depth / dx;
		double ry = voxel_height / dx;
		double rx = voxel_width / dx;
		
		double rvoxel_volume = rx * ry * rz;
		
		// Each cell holds exactly dx sub-voxels along each axis. With an even dx the grid is even
		// and the sub-voxel centres sit at half-integer offsets from the sphere centre.
		double zoomZGrid = natZGrid * dx;
		double zoomYGrid = natYGrid * dx;
		double zoomXGrid = natXGrid * dx;
		// Half-span in sub-voxel steps: 3 cells at dx=3 give 9 steps and a half of 4, so nz runs
		// -4..4.
		double zHalf = (zoomZGrid - 1) / 2;
		double yHalf = (zoomYGrid - 1) / 2;
		double xHalf = (zoomXGrid - 1) / 2;

		double new_radius;
		for(double nz=-zHalf; nz<=zHalf; nz++) {
			for(double ny=-yHalf; ny<=yHalf; ny++) {
				for(double nx=-xHalf; nx<=xHalf; nx++) {
					// Sub-voxel centres sit at whole or half multiples of the sub-voxel size from
					// the sphere centre, so a sub-voxel counts as inside when its centre lies
					// within the radius.
					new_radius = Math.sqrt(nz * rz * nz * rz + ny * ry * ny * ry + nx * rx * nx * rx);
					if(new_radius <= radius) {
						// The cast applies to the sum before integer division; in that example
						// nz=1 gives (1+4)/3 = cell 1.
						int zAdj = (int) (nz + zHalf) / dx;
						int yAdj = (int) (ny + yHalf) / dx;
						int xAdj = (int) (nx + xHalf) / dx;
						theSampler[zAdj][yAdj][xAdj] += rvoxel_volume;
						theDensities[zAdj][yAdj][xAdj]++;
					}
				}
			}
		}
	}
	
	private static double calcSamplerVolume(double[][][] sampler) {
		double volume = 0.0;
		for(int z=0; z<sampler.length; z++) {
			for(int y=0; y<sampler[0].length; y++) {
				for(int x=0; x<sampler[0][0].length; x++) {
					volume += sampler[z][y][x];
				}
			}
		}
		return volume;
	}
	
	private static void calcSamplerError(double true_volume) {
		theSamplerVolume = calcSamplerVolume(theSampler);
		theError = (theSamplerVolume - true_volume) / true_volume;
	}
	
	/**
	 * Called with the voxel volume x*y*z, so a full cell becomes 1 and 14 of 27 sub-voxels gives
	 * 14/27.
	 */
	private static void normalizeSampler(double cell_volume) {
		for(int z=0; z<theSampler.length; z++) {
			for(int y=0; y<theSampler[0].length; y++) {
				for(int x=0; x<theSampler[0][0].length; x++) {
					theSampler[z][y][x] /= cell_volume;
				}
			}
		}
	}
}
