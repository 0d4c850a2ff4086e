/*
 * Builds a 3D weighting kernel for voxels of size x by y by z, held in static fields shared by
 * every caller. createFilter dispatches by type to a builder, which fills theFilter and
 * theDensities, records how far the kernel's summed volume is from the target volume v, then
 * rescales the weights. Each build overwrites the previous kernel, so the getters return whatever
 * was built last.
 */
package lorneVio;

import utils.MathUtilities;

/**
 * 
 * This class provides the necessary functions for creating a filtering kernel.
 *
 */
public class Filters implements FilterInterface {

	private static double[][][] theFilter; // The filter kernel is stored as a 3D matrix
	/**
	 * Number of hits (whole cells or sub-samples) that landed in each kernel cell.
	 */
	private static int[][][] theDensities;
	/**
	 * Summed kernel before normalization, in volume units; set by calcFilterError.
	 */
	private static double theFilterVolume;
	/**
	 * Relative shortfall (v - measured)/v; positive when the kernel under-covers the sphere.
	 */
	private static double theError;
	private static double voxel_width;
	private static double voxel_height;
	private static double voxel_depth;
	
	public Filters() {
	}
	
	public static double[][][] getFilter() {
		return theFilter;
	}

	public static int[][][] getDensities() {
		return theDensities;
	}

	public static double getFilterVolume() {
		return theFilterVolume;
	}
	
	public static double getFilterError() {
		return theError;
	}

	/**
	 * args[0] must be an Integer for MANUAL_HYPER and a Double for AUTO_HYPER; any other type
	 * throws ClassCastException, and an empty args throws ArrayIndexOutOfBoundsException.
	 */
	public static boolean createFilter(FILTERTYPE filterType, 
                                       double x, double y, double z, double v, Object... args) {
		switch (filterType) {
                    case AW:
                        return (createAWStyleVolumeFilter(x,y,z,v));
                    case STANDARD:
                        return (createPartialVolumeFilter(x,y,z,v,1));
                    case MANUAL_HYPER:
                        Integer resample_freq = (Integer)args[0];
                        return (createPartialVolumeFilter(x,y,z,v,resample_freq));
                    case AUTO_HYPER:
                        Double percent_error = (Double)args[0];
                        return (createPartialVolumeFilter(x,y,z,v,percent_error));
                    default:
                            throw new RuntimeException("Undefined FilterType found!");
		}
	}
	
	/**
	 * A non-positive resample_freq returns false and leaves the previous kernel in place.
	 * Afterwards each cell holds the fraction of a voxel inside the sphere, then all cells are
	 * scaled to sum to 1.
	 */
	public static boolean createPartialVolumeFilter(double x, double y, double z, double v, int resample_freq) {
		boolean createdOK = false;
		if (resample_freq>0) {
			getPartialVolumeFilter(x,y,z,v,resample_freq);
			calcFilterError(v);
			normalizeFilter(x*y*z);
			normalizeForUnityGain();
			createdOK = true;
		}
		return createdOK;
	}

	/**
	 * dx tries 1, 3, 5 and so on until |theError| is within the limit; for percent_error 1 the
	 * limit is 0.01. No unity-gain step follows, so the weights sum to about v divided by the
	 * voxel volume.
	 */
	public static boolean createPartialVolumeFilter(double x, double y, double z, double v, double percent_error) {
            boolean createdOK = false;
            if (percent_error>0) {
                double error_limit = percent_error/100;
                int dx = -1;
                do {
                    dx += 2;
                    getPartialVolumeFilter(x,y,z,v,dx);
                    calcFilterError(v); 
                } while (Math.abs(theError)>Math.abs(error_limit));
                normalizeFilter(x*y*z);
                createdOK=true;
            }
            return createdOK;
	}
	
	/**
	 * Each cell is counted whole or not at all, so the error can be large for coarse voxels.
	 */
	public static boolean createAWStyleVolumeFilter(double x, double y, double z, double v) {
		getAWStyleVolumeFilter(x,y,z,v);
		calcFilterError(v);
		normalizeFilter(x*y*z);
		return true;
	}
	
	public static boolean createGaussianFilter(double x,double y, double z,double fwhm) {
		getGaussianFilter(x,y,z,fwhm);
		return true;
	}
	
	// Makes a filter template for a sphere inside a voxel. Doesnt perform any partial volume estimation.
	// Called from createAWStyleVolumeFilter()
	private static void getAWStyleVolumeFilter(double x, double y, double z, double v) {
		voxel_width = x;
		voxel_height = y;
		voxel_depth = z;

		// Inverts V = 4/3·π·r³; for v = 4.18879 this gives r = 1.
		double radius = Math.cbrt((v/Math.PI)*0.75);
		double diameter = radius*2;
		double natZGrid = MathUtilities.oddDown(Math.floor(diameter/voxel_depth));
		double natYGrid = MathUtilities.oddDown(Math.floor(diameter/voxel_height));
		double natXGrid = MathUtilities.oddDown(Math.floor(diameter/voxel_width));
		theFilter = new double[(int)natZGrid][(int)natYGrid][(int)natXGrid];
		theDensities = new int[(int)natZGrid][(int)natYGrid][(int)natXGrid];
		double voxel_volume = z*y*x;

		// Truncating n/2 and looping from -half to +half covers 2·half+1 cells, which fits the
		// array only when the grid size is odd.
		int zHalf = (int)(natZGrid/2.0);
		int yHalf = (int)(natYGrid/2.0);
		int xHalf = (int)(natXGrid/2.0);

		for (int nz=-zHalf;nz<=zHalf;nz++) {
			for (int ny=-yHalf;ny<=yHalf;ny++) {
				for (int nx=-xHalf;nx<=xHalf;nx++) {
					// Distance from the kernel centre to the centre of this cell in physical
					// units; cells within the radius get the full voxel volume.
					double new_radius = 
							Math.sqrt((nz*z*nz*z)+(ny*y*ny*y)+(nx*x*nx*x));
					if (new_radius<=radius) {	
						theFilter[nz+zHalf][ny+yHalf][nx+xHalf]=(voxel_volume);
						theDensities[nz+zHalf][ny+yHalf][nx+xHalf] = 1;
					}
				}
			}
		}
	}
	
	// Finds the precise volume of a sphere in an irregularly shaped voxel. Also known as
	// Voxel Partial Volume Estimation. The resulting filter has the units of volume of an
	// adjusted geometry. Normalizing this filter should give the equivalent of the filter
	// calculated above, but more precisely resampled.
	private static void getPartialVolumeFilter(double x, double y, double z, double v, int dx) {
		voxel_width = x;
		voxel_height = y;
		voxel_depth = z;

		double radius = Math.cbrt((v/Math.PI)*0.75);
		double diameter = radius*2;
		// Ceiling here, unlike the floor in the AW builder, so that the grid is wide enough to
		// contain the sphere.
		double natZGrid = MathUtilities.oddUp(Math.ceil(diameter/voxel_depth));
		double natYGrid = MathUtilities.oddUp(Math.ceil(diameter/voxel_height));
		double natXGrid = MathUtilities.oddUp(Math.ceil(diameter/voxel_width));
		theFilter = new double[(int)natZGrid][(int)natYGrid][(int)natXGrid];
		theDensities = new int[(int)natZGrid][(int)natYGrid][(int)natXGrid];

		// Each voxel is split into dx parts per axis; for a 1×1×1 voxel and dx = 3 each sub-sample
		// has volume 1/27.
		double rz = (voxel_depth/(double)dx); // Resampled depth along the z-axis
		double ry = (voxel_height/(double)dx); // Resampled height along the y-axis
		double rx = (voxel_width/(double)dx); // Resampled width along the x-axis 
		double rvoxel_volume = rx*ry*rz;
		double zoomZGrid = MathUtilities.oddUp(natZGrid*dx);
		double zoomYGrid = MathUtilities.oddUp(natYGrid*dx);
		double zoomXGrid = MathUtilities.oddUp(natXGrid*dx);
		int zHalf = (int)(zoomZGrid/2.0);
		int yHalf = (int)(zoomYGrid/2.0);
		int xHalf = (int)(zoomXGrid/2.0);

		for (int nz=-zHalf;nz<=zHalf;nz++) {
			for (int ny=-yHalf;ny<=yHalf;ny++) {
				for (int nx=-xHalf;nx<=xHalf;nx++) {
					double new_radius = 
							Math.sqrt((nz*rz*nz*rz)+(ny*ry*ny*ry)+(nx*rx*nx*rx));
					if (new_radius<=radius) {
						// Integer division maps a sub-sample to its coarse cell: if natXGrid is 3
						// and zoomXGrid is 9, then xHalf is 4 and indices 0..8 map to cells 0..2.
						int zAdj = (nz+zHalf)/dx;
						int yAdj = (ny+yHalf)/dx;
						int xAdj = (nx+xHalf)/dx;
						theFilter[zAdj][yAdj][xAdj]+=rvoxel_volume;
						theDensities[zAdj][yAdj][xAdj]++;
					}
				}
			}
		}
	}
	
	/**
	 * Does not call calcFilterError, so the stored volume and error still belong to the previous
	 * build.
	 */
	private static void getGaussianFilter(double x,double y, double z,double fwhm) {
		voxel_width = x;
		voxel_height = y;
		voxel_depth = z; 
		
		// 2.35482 is 2·sqrt(2·ln 2), the ratio of FWHM to standard deviation.
		double c = fwhm / 2.35482; // convert fwhm to the equivalent sd
		// The kernel spans ±3 standard deviations.
		double d = c * 3 * 2; // diameter of the kernel
		double r; // generic radius in cartesian coordinates
		double natZGrid = MathUtilities.oddUp(Math.ceil(d/voxel_depth));
		double natYGrid = MathUtilities.oddUp(Math.ceil(d/voxel_height));
		double natXGrid = MathUtilities.oddUp(Math.ceil(d/voxel_width));
		theFilter = new double[(int)natZGrid][(int)natYGrid][(int)natXGrid];
		theDensities = new int[(int)natZGrid][(int)natYGrid][(int)natXGrid];
		int offZ = (int)natZGrid / 2;
		int offY = (int)natYGrid / 2;
		int offX = (int)natXGrid / 2;

		// create the gaussian
		double sum = 0;
		for (int nz=-offZ;nz<=offZ;nz++) {
			for (int ny=-offY;ny<=offY;ny++) {
				for (int nx=-offX;nx<=offX;nx++) {
					r = Math.sqrt(nz*nz*z*z + ny*ny*y*y + nx*nx*x*x);
					// Cells beyond 3 standard deviations from the centre stay zero, giving a
					// spherical support.
					if (2*r <= d) {
						theFilter[nz+offZ][ny+offY][nx+offX] = Math.exp(-(r*r) / (2*c*c));
						sum += theFilter[nz+offZ][ny+offY][nx+offX];
						theDensities[nz+offZ][ny+offY][nx+offX] = 1;
					}
				}
			}
		}
		
		// normalize
		for (int nz=0;nz<theFilter.length;nz++) {
			for (int ny=0;ny<theFilter[0].length;ny++) {
				for (int nx=0;nx<theFilter[0][0].length;nx++) {
					theFilter[nz][ny][nx]/=sum;
				}
			}
		}
	}
	
	private static double calcFilterVolume(double[][][] filter) {
		double volume = 0;
		for (int z=0;z<filter.length;z++) {
			for (int y=0;y<filter[0].length;y++) {
				for (int x=0;x<filter[0][0].length;x++) {
					volume+=filter[z][y][x];
				}
			}
		}
		return volume;
	}
	
	/**
	 * For v = 10 and a kernel sum of 9.5 the error is 0.05.
	 */
	private static void calcFilterError(double true_volume) {
		theFilterVolume = calcFilterVolume(theFilter);
		theError = (true_volume-theFilterVolume)/true_volume;
	}
	
	/**
	 * Turns accumulated volume into a fraction of a voxel: 1.0 in a cell of volume 2 becomes 0.5.
	 */
	private static void normalizeFilter(double cell_volume) {
		for (int z=0;z<theFilter.length;z++) {
			for (int y=0;y<theFilter[0].length;y++) {
				for (int x=0;x<theFilter[0][0].length;x++) {
					theFilter[z][y][x]/=cell_volume;
				}
			}
		}
	}
	
	/**
	 * The second pass divides by the total from the first, so the weights then add up to 1; an
	 * all-zero kernel gives NaN.
	 */
	private static void normalizeForUnityGain() {
		double sum = 0;
		for (int z=0;z<theFilter.length;z++) {
			for (int y=0;y<theFilter[0].length;y++) {
				for (int x=0;x<theFilter[0][0].length;x++) {
					sum+=theFilter[z][y][x];
				}
			}
		}
		for (int z=0;z<theFilter.length;z++) {
			for (int y=0;y<theFilter[0].length;y++) { 
				for (int x=0;x<theFilter[0][0].length;x++) {
					theFilter[z][y][x]/=sum;
				}
			}
		}
	}
	
}
