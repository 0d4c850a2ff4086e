package lorneVio;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MatrixOps {

	private static final Logger LOGGER = Logger.getLogger(MatrixOps.class.getName());
	private static boolean mp = true; // Multi-processor

	/**
	 * Threshold-free weighted mean for double volumes, one task per z slice. Kernel offsets come
	 * from theFilter's dimensions, while its values are never read.
	 */
	private static double[][][] filter_MP(final double[][][] src,
							final double[][][] theFilter, final int[][][] densities) {
		// Filtered image slice
		long timer = System.nanoTime();
		final double[][][] result = new double[src.length][src[0].length][src[0][0].length];
		// Half widths by integer division. An odd size of 5 gives an offset of 2 and a window from
		// -2 to 2; an even size of 4 also gives 2, so densities must be at least 2*offset+1 long
		// in each axis.
		final int zOffs = theFilter.length / 2;
		final int yOffs = theFilter[0].length / 2;
		final int xOffs = theFilter[0][0].length / 2;
		ExecutorService exec = Executors.newCachedThreadPool();

		for (int frame = 0; frame < src.length; frame++) {
			final int z = frame;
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
										// Out-of-volume voxels and non-positive weights are
										// skipped, so the mean is renormalised over only the part
										// of the kernel that lies inside the volume.
										if ((xp < 0) || (xp >= src[0][0].length) || densities[fZ + zOffs][fY + yOffs][fX + xOffs] <= 0)
											continue;
										cumPixel += src[zp][yp][xp] * densities[fZ + zOffs][fY + yOffs][fX + xOffs];
										cumDensity += densities[fZ + zOffs][fY + yOffs][fX + xOffs];
									}
								}
							}
							// With no contributing voxel the output stays at the array default of
							// 0.0.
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
		// The time covers task submission and the busy wait, not only the work.
		LOGGER.log(Level.INFO, String.format("Runtime: %.5f seconds.", (double)(System.nanoTime() - timer) / 1e9));

		return result;
	}

	/**
	 * Single-threaded float version of the weighted mean. The float sum loses precision faster
	 * than the double variants on large kernels.
	 */
	public static float[][][] filter(float[][][] src, float[][][] theFilter, int[][][] densities) {
		// Filtered image slice
		float[][][] result = new float[src.length][src[0].length][src[0][0].length];
		int zOffs = theFilter.length / 2;
		int yOffs = theFilter[0].length / 2;
		int xOffs = theFilter[0][0].length / 2;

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
	 * Like filter, but the kernel size comes from densities itself, so no separate filter array is
	 * needed.
	 */
	public static float[][][] filterPEAK(float[][][] src, int[][][] densities) {
		// Filtered image slice
		float[][][] result = new float[src.length][src[0].length][src[0][0].length];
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
	 * Integer version. The weighted sum is an int and can overflow for large pixels or weights,
	 * and the final division truncates toward zero; for example 7/2 gives 3.
	 */
	public static int[][][] filterPEAK(int[][][] src, int[][][] densities) {
		// Filtered image slice
		int[][][] result = new int[src.length][src[0].length][src[0][0].length];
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
	 * Filters by applying varying densities across the kernel
	 * @param src
	 * @param theFilter
	 * @param densities
	 * @param threshold
	 * @return
	 */
	public static double[][][] filter(double[][][] src, double[][][] theFilter,
									  int[][][] densities, double threshold) {
		// mp picks the threaded or single-threaded path. Both are meant to give the same output.
		return (mp ? filter_MP(src, theFilter, densities, threshold)
				: filter_SP(src, theFilter, densities, threshold));
	}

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
										// Neighbours below threshold are left out of both the sum
										// and the weight total, so only voxels at or above
										// threshold shape the mean.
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
		return (mp ? filter_MP(src, theFilter, densities, sd, cnt)
				: filter_SP(src, theFilter, densities, sd, cnt));
	}


	/**
	 * Weighted mean into result and weighted sd into sd. sd must be a volume of the same size as
	 * src and is written at every voxel.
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
								double pixel = src[zp][yp][xp];
								sums += densities[fZ + zOffs][fY + yOffs][fX + xOffs] * pixel;
								sumsqrs += densities[fZ + zOffs][fY + yOffs][fX + xOffs] * (pixel*pixel);
								sumdensities += densities[fZ + zOffs][fY + yOffs][fX + xOffs];
								// cnt counts contributing kernel positions, not weights, and is
								// added to rather than reset, so the caller must pass a zeroed
								// array.
								cnt[z][y][x]++;
							}
						}
					}
					// With no weight, result keeps 0.0 from createDoubles and sd is set to 0.
					if (sumdensities > 0) {
						result[z][y][x] = sums / sumdensities;
						sd[z][y][x] = Math.sqrt((sumsqrs/sumdensities)-(result[z][y][x])*(result[z][y][x]));
					} else
						sd[z][y][x] = 0.0;
				}
			}
		}
		LOGGER.log(Level.INFO, String.format("Runtime: %.5f seconds.", (double)(System.nanoTime() - timer) / 1e9));
		return result;
	}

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
			// Each task owns one z slice of result, sd and cnt, so the tasks never write the same
			// element; neighbouring slices of src are only read.
			final int z = Z;
			exec.execute(new Runnable() {
				@Override
				public void run() {
					for (int y = 0; y < src[0].length; y++) {
						for (int x = 0; x < src[0][0].length; x++) {
							double sums = 0.0;
							double sumsqrs = 0.0;
							// Here the weight total is a double, while the single-threaded path
							// uses a long; the two give the same result for weights of int size.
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
										// Despite its name this holds weight * pixel, so sumsqrs
										// gets weight * pixel^2, the same sums the single-threaded
										// version forms.
										double density = densities[fZ + zOffs][fY + yOffs][fX + xOffs] * pixel;
										sums += density;
										sumsqrs += density*pixel;
										sumdensities += densities[fZ + zOffs][fY + yOffs][fX + xOffs];
										cnt[z][y][x]++;
									}
								}
							}
							if (sumdensities > 0.0) {
								result[z][y][x] = sums / sumdensities;
								// Variance is E[p^2] - mean^2 over the weights. Rounding can make
								// it slightly negative when all samples are nearly equal, and then
								// sqrt yields NaN.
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
	 * Density-weighted running mean and variance of the neighbours at or above threshold. Here cnt
	 * gathers weights, not kernel positions, and must start at zero.
	 */
	public static double[][][] filterPAX(double[][][] src, int[][][] densities, double[][][] sd, int[][][] cnt,
										 double threshold) {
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
					// PAX Initialization
					n = 0;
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
								if ((xp < 0) || (xp >= src[0][0].length) || src[zp][yp][xp] < threshold ||
										densities[fZ + zOffs][fY + yOffs][fX + xOffs] <= 0)
									continue;
								// cnt adds the weight even when the loop below adds samples,
								// keeping cnt equal to n for this voxel when cnt starts at zero.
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
					if (n > 0) {
						result[z][y][x] = m;
						// Dividing m2 by n gives the population variance, not the sample variance,
						// so a single sample gives sd 0.
						double var = m2 / n;
						sd[z][y][x] = Math.sqrt(var);
					} else {
						result[z][y][x] = 0.0;
						sd[z][y][x] = 0.0;
					}
				}
			}
		}
		return result;
	}

	public static double[][][] filterPAX(double[][][] src, int[][][] densities, double[][][] sd, int[][][] cnt,
										 double threshold, double paxDensity, double paxRSD) {
		// Get the minimum required cell count so that we can throw out any voxels that do not have enough
		// supporting micro-cells
		// Compute the total number of micro-cells in the filter to know what the threshold is
		int minCount = 0;
		int count = 0;
		// A NaN paxDensity leaves minCount at 0, which disables the support check.
		if (!Double.isNaN(paxDensity)) {
			for (int z = 0; z < densities.length; z++) {
				for (int y = 0; y < densities[0].length; y++) {
					for (int x = 0; x < densities[0][0].length; x++) {
						if (densities[z][y][x] > 0)
							count += densities[z][y][x];
					}
				}
			}
			// The fraction is truncated toward zero. Example: paxDensity 0.5 with a filter total
			// of 27 gives minCount 13. A minCount of 0 turns the support check off.
			minCount = (int)(paxDensity * count);
			LOGGER.log(Level.INFO, String.format("PAX: Filter Density = %d micro-cells, minimum %d required.", count, minCount));
		}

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
					// A voxel whose own value is below threshold is zeroed without looking at its
					// neighbours, and its cnt is left untouched.
					if (src[z][y][x] >= threshold) {
						// PAX Initialization
						n = 0;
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
									if ((xp < 0) || (xp >= src[0][0].length) || src[zp][yp][xp] < threshold ||
											densities[fZ + zOffs][fY + yOffs][fX + xOffs] <= 0)
										continue;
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
						// Only voxels with enough supporting micro-cells get written. Otherwise
						// result and sd keep their initial values, 0.0 for result, and sd is left
						// as the caller passed it.
						if (minCount == 0 || cnt[z][y][x] >= minCount) {
							if (n > 0) { // Check the RSD
								result[z][y][x] = m;
								double var = m2 / n;
								sd[z][y][x] = Math.sqrt(var);
								if (!Double.isNaN(paxRSD)) {
									// The RSD is the standard deviation relative to the mean. A
									// zero mean makes it infinite or NaN; NaN never compares
									// greater than paxRSD, so such voxels are kept.
									double rsd = sd[z][y][x] / result[z][y][x]; // Compute the RSD
									if (rsd > paxRSD) {
										result[z][y][x] = 0.0;
										sd[z][y][x] = 0.0;
									}
								}
							}
						}

					} else {
						result[z][y][x] = 0.0;
						sd[z][y][x] = 0.0;
					}
				}
			}
		}
		return result;
	}
}
