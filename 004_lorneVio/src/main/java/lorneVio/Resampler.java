package lorneVio;

import Interpolation.SplineInterpolator;

/**
 * This class contains all the functionality for resampling 1D, 2D and 3D arrays of floats, doubles, integers and booleans.
 * Various resampling methods allow for multiple tradeoffs between speed and accuracy.
 */

public class Resampler
{
	/*************** Resample (3D) ***************/

	/**
     * Resamples a 3D array of booleans and stores the resampled values in a target array.
     * The resampling method and parameters are defined in this ResamplerInterface
     *
     * @param resampler the resampling algorthim to use
     * @param source the source 3D array to be resampled
     * @param target the target 3D array
     * @return the resampled 3D array
     */
    public static boolean[][][] Resample(ResamplerInterface.RESAMPLERTYPE resampler,boolean[][][] source,boolean[][][] target){
		boolean[][][] slices=new boolean[source.length][][];
		// Each z-slice is resampled in y and x first, so after this loop slices holds
		// source.length slices at the target's y/x size, and the z pass below reads from slices,
		// not source.
		for(int z=0;z<source.length;++z){ 
                        slices[z]=Resample(resampler,source[z],(z<target.length)?target[z]:new boolean[target[0].length][target[0][0].length]);
                }

		// The z buffer is sized to the source depth, because slices holds source.length slices
		// at this point.
		boolean zSrcBuf[]=new boolean[source.length];
		boolean zDstBuf[]=new boolean[target.length];
		// Bounds come from target[0], so every target slice must already share the y/x size of
		// target[0].
		for(int y=0;y<target[0].length;++y){	
			for(int x=0;x<target[0][0].length;++x){
				for(int z=0;z<source.length;++z){
					zSrcBuf[z]=slices[z][y][x];
                        	}
				// The returned array is reassigned to the buffer; the 1D methods hand back the
				// target they were given, so it is reused for every column.
				zDstBuf=Resample(resampler,zSrcBuf,zDstBuf);
				// Writing back over target[z] for z below source.length is safe here because
				// zSrcBuf already holds a copy of that column.
				for(int z=0;z<target.length;++z){
					target[z][y][x]=zDstBuf[z];
                        	}
                        }
                }
		return target;
	}
	
	/**
     * Resamples a 3D array of integers and stores the resampled values in a target array.
     * The resampling method and parameters are defined in this ResamplerInterface
     *
     * @param resampler the resampling algorthim to use
     * @param source the source 3D array to be resampled
     * @param target the target 3D array
     * @return the resampled 3D array
     */
    public static int[][][] Resample(ResamplerInterface.RESAMPLERTYPE resampler,int[][][] source,int[][][] target){
		int[][][] slices=new int[source.length][][];
		// Same two-pass scheme as the boolean version: slices in y/x first, then each z column
		// read back out of slices.
		for(int z=0;z<source.length;++z){ 
                        slices[z]=Resample(resampler,source[z],(z<target.length)?target[z]:new int[target[0].length][target[0][0].length]);
                }

		int zSrcBuf[]=new int[source.length];
		int zDstBuf[]=new int[target.length];
		for(int y=0;y<target[0].length;++y){	
			for(int x=0;x<target[0][0].length;++x){
				for(int z=0;z<source.length;++z){
					zSrcBuf[z]=slices[z][y][x];
                        	}
				zDstBuf=Resample(resampler,zSrcBuf,zDstBuf);
				for(int z=0;z<target.length;++z){
					target[z][y][x]=zDstBuf[z];
                        	}
                        }
                }
		return target;
	}

	/**
     * Resamples a 3D array of doubles and stores the resampled values in a target array.
     * The resampling method and parameters are defined in this ResamplerInterface
     *
     * @param resampler the resampling algorthim to use
     * @param source the source 3D array to be resampled
     * @param target the target 3D array
     * @return the resampled 3D array
     */
  	public static double[][][] Resample(ResamplerInterface.RESAMPLERTYPE resampler,double[][][] source,double[][][] target){
		double[][][] slices=new double[source.length][][];
		
		// Same two-pass scheme: slices in y/x first, then each z column read back out of slices.
		for(int z=0;z<source.length;++z){ 			
                        slices[z]=Resample(resampler,source[z],(z<target.length)?target[z]:new double[target[0].length][target[0][0].length]);
                }

		double zSrcBuf[]=new double[source.length];
		double zDstBuf[]=new double[target.length];
		for(int y=0;y<target[0].length;++y){	
			for(int x=0;x<target[0][0].length;++x){
				for(int z=0;z<source.length;++z){
					zSrcBuf[z]=slices[z][y][x];
                        	}
				zDstBuf=Resample(resampler,zSrcBuf,zDstBuf);
				for(int z=0;z<target.length;++z){
					target[z][y][x]=zDstBuf[z];
                        	}
                        }
                }
		return target;
	}

	/**
     * Resamples a 3D array of floats and stores the resampled values in a target array.
     * The resampling method and parameters are defined in this ResamplerInterface
     *
     * @param resampler the resampling algorthim to use
     * @param source the source 3D array to be resampled
     * @param target the target 3D array
     * @return the resampled 3D array
     */
 	public static float[][][] Resample(ResamplerInterface.RESAMPLERTYPE resampler,float[][][] source,float[][][] target){
		float[][][] slices=new float[source.length][][];
		
		// Same two-pass scheme: slices in y/x first, then each z column read back out of slices.
		for(int z=0;z<source.length;++z){ 
                        slices[z]=Resample(resampler,source[z],(z<target.length)?target[z]:new float[target[0].length][target[0][0].length]);
                }

		float zSrcBuf[]=new float[source.length];	
		float zDstBuf[]=new float[target.length];
		for(int y=0;y<target[0].length;++y){	
			for(int x=0;x<target[0][0].length;++x){
				for(int z=0;z<source.length;++z){
					zSrcBuf[z]=slices[z][y][x];
                        	}
				zDstBuf=Resample(resampler,zSrcBuf,zDstBuf);
				for(int z=0;z<target.length;++z){
					target[z][y][x]=zDstBuf[z];
                        	}
                        }
                }
		return target;
	}
	
	/*************** Resample (2D) ***************/
    /**
     * Resamples a 2D array of booleans and stores the resampled values in a target array.
     * The resampling method and parameters are defined in this ResamplerInterface
     *
     * @param resampler the resampling algorthim to use
     * @param source the source 2D array to be resampled
     * @param target the target 2D array
     * @return the resampled 2D array
     */
    public static boolean[][] Resample(ResamplerInterface.RESAMPLERTYPE resampler,boolean[][] source,boolean[][] target){
		boolean[][] rows=new boolean[source.length][];
		// Rows are resampled along x first, so each resampled row already has the target width before
		// the column pass below reads it.
		for(int y=0;y<source.length;y++){ 
                        rows[y]=Resample(resampler,source[y],(y<target.length)?target[y]:new boolean[target[0].length]);
                }

		// The column buffer is sized to the source height, because rows holds source.length
		// resampled rows after the row pass.
		boolean ySrcBuf[]=new boolean[source.length];
		boolean yDstBuf[]=new boolean[target.length];
		// The column count comes from target[0], so all target rows must share that length.
		for(int x=0;x<target[0].length;x++){	
			for(int y=0;y<source.length;y++){
				ySrcBuf[y]=rows[y][x];
                        }
			yDstBuf=Resample(resampler,ySrcBuf,yDstBuf);
			for(int y=0;y<target.length;y++){
				target[y][x]=yDstBuf[y];
                        }
                }
		return target;
	}
	
	/**
     * Resamples a 2D array of integers and stores the resampled values in a target array.
     * The resampling method and parameters are defined in this ResamplerInterface
     *
     * @param resampler the resampling algorthim to use
     * @param source the source 2D array to be resampled
     * @param target the target 2D array
     * @return the resampled 2D array
     */
    public static int[][] Resample(ResamplerInterface.RESAMPLERTYPE resampler,int[][] source,int[][] target){
		int[][] rows=new int[source.length][];
		// Same row-then-column scheme as the boolean version; the column pass reads from rows.
		for(int y=0;y<source.length;y++){ 
                        rows[y]=Resample(resampler,source[y],(y<target.length)?target[y]:new int[target[0].length]);
                }

		int ySrcBuf[]=new int[source.length];
		int yDstBuf[]=new int[target.length];
		for(int x=0;x<target[0].length;x++){	
			for(int y=0;y<source.length;y++){
				ySrcBuf[y]=rows[y][x];
                        }
			yDstBuf=Resample(resampler,ySrcBuf,yDstBuf);
			for(int y=0;y<target.length;y++){
				target[y][x]=yDstBuf[y];
                        }
                }
		return target;
	}

	/**
     * Resamples a 2D array of doubles and stores the resampled values in a target array.
     * The resampling method and parameters are defined in this ResamplerInterface
     *
     * @param resampler the resampling algorthim to use
     * @param source the source 2D array to be resampled
     * @param target the target 2D array
     * @return the resampled 2D array
     */
  	public static double[][] Resample(ResamplerInterface.RESAMPLERTYPE resampler,double[][] source,double[][] target){
		double[][] rows=new double[source.length][];
		
		// Same row-then-column scheme; the column pass reads from rows.
		for(int y=0;y<source.length;y++){ 			
                        rows[y]=Resample(resampler,source[y],(y<target.length)?target[y]:new double[target[0].length]);
                }

		double ySrcBuf[]=new double[source.length];
		double yDstBuf[]=new double[target.length];
		for(int x=0;x<target[0].length;x++){	
			for(int y=0;y<source.length;y++){
				ySrcBuf[y]=rows[y][x];
                        }
			yDstBuf=Resample(resampler,ySrcBuf,yDstBuf);
			for(int y=0;y<target.length;y++){
				target[y][x]=yDstBuf[y];
                        }
                }
		return target;
	}

	/**
     * Resamples a 2D array of floats and stores the resampled values in a target array.
     * The resampling method and parameters are defined in this ResamplerInterface
     *
     * @param resampler the resampling algorthim to use
     * @param source the source 2D array to be resampled
     * @param target the target 2D array
     * @return the resampled 2D array
     */
 	public static float[][] Resample(ResamplerInterface.RESAMPLERTYPE resampler,float[][] source,float[][] target){
		float[][] rows=new float[source.length][];
		
		// Same row-then-column scheme; the column pass reads from rows.
		for(int y=0;y<source.length;y++){ 
                        rows[y]=Resample(resampler,source[y],(y<target.length)?target[y]:new float[target[0].length]);
                }

		float ySrcBuf[]=new float[source.length];	
		float yDstBuf[]=new float[target.length];
		for(int x=0;x<target[0].length;x++){	
			for(int y=0;y<source.length;y++){
				ySrcBuf[y]=rows[y][x];
                        }
			yDstBuf=Resample(resampler,ySrcBuf,yDstBuf);
			for(int y=0;y<target.length;y++){
				target[y][x]=yDstBuf[y];
                        }
                }
		return target;
	}

	/*************** Resample (1D) ***************/
	
	/**
     * Resamples a 1D array of booleans and stores the resampled values in a target array.
     * The resampling method and parameters are defined in this ResamplerInterface
     *
     * @param resampler the resampling algorthim to use
     * @param source the source 1D array to be resampled
     * @param target the target 1D array
     * @return the resampled 1D array
     */
    public static boolean[] Resample(ResamplerInterface.RESAMPLERTYPE resampler,boolean[] source,boolean[] target){  
        // The default branch falls back to nearest neighbour for any method not listed.
        switch(resampler){
        	case NEAREST_NEIGHBOR: return NearestNeighbor(source,target);
        	case LINEAR: return Linear(source,target);
        	case COSINE: return Cosine(source,target);
        	case SPLINE: return Spline(source,target);
        	default: return NearestNeighbor(source,target);
        }
    }
    
    /**
     * Resamples a 1D array of integers and stores the resampled values in a target array.
     * The resampling method and parameters are defined in this ResamplerInterface
     *
     * @param resampler the resampling algorthim to use
     * @param source the source 1D array to be resampled
     * @param target the target 1D array
     * @return the resampled 1D array
     */
    public static int[] Resample(ResamplerInterface.RESAMPLERTYPE resampler,int[] source,int[] target){  
        switch(resampler){
        	case NEAREST_NEIGHBOR: return NearestNeighbor(source,target);
        	case LINEAR: return Linear(source,target);
        	case COSINE: return Cosine(source,target);
        	case SPLINE: return Spline(source,target);
        	default: return NearestNeighbor(source,target);
        }
    }

    /**
     * Resamples a 1D array of doubles and stores the resampled values in a target array.
     * The resampling method and parameters are defined in this ResamplerInterface
     *
     * @param resampler the resampling algorthim to use
     * @param source the source 1D array to be resampled
     * @param target the target 1D array
     * @return the resampled 1D array
     */
    public static double[] Resample(ResamplerInterface.RESAMPLERTYPE resampler,double[] source,double[] target){  
        switch(resampler){
        	case NEAREST_NEIGHBOR: return NearestNeighbor(source,target);
        	case LINEAR: return Linear(source,target);
        	case COSINE: return Cosine(source,target);
        	case SPLINE: return Spline(source,target);
        	default: return NearestNeighbor(source,target);
        }
    }
    
    /**
     * Resamples a 1D array of floats and stores the resampled values in a target array.
     * The resampling method and parameters are defined in this ResamplerInterface
     *
     * @param resampler the resampling algorthim to use
     * @param source the source 1D array to be resampled
     * @param target the target 1D array
     * @return the resampled 1D array
     */  
    public static float[] Resample(ResamplerInterface.RESAMPLERTYPE resampler,float[] source,float[] target){
        switch(resampler){
        	case NEAREST_NEIGHBOR: return NearestNeighbor(source,target);
        	case LINEAR: return Linear(source,target);
        	case COSINE: return Cosine(source,target);
        	case SPLINE: return Spline(source,target);
        	default: return NearestNeighbor(source,target);
        }
    }
    
	/**
	 * Each target element takes the source element its position falls in. For example, with
	 * source 5 and target 10, i=9 gives 45/10=4, the last source element.
	 */
	private static boolean[] NearestNeighbor(boolean[] source,boolean[] target){
		for(int i=0;i < target.length;++i){
			int j=(i*source.length)/target.length;
			target[i]=source[j];
		}
		return target;
	}

	private static int[] NearestNeighbor(int[] source,int[] target){
		for(int i=0;i < target.length;++i){
			int j=(i*source.length)/target.length;
			target[i]=source[j];
		}
		return target;
	}

	private static double[] NearestNeighbor(double[] source,double[] target){
		for(int i=0;i < target.length;++i){
			int j=(i*source.length)/target.length;
			target[i]=source[j];
		}
		return target;
	}

	private static float[] NearestNeighbor(float[] source,float[] target){
		for(int i=0;i < target.length;++i){
			int j=(i*source.length)/target.length;
			target[i]=source[j];
		}
		return target;
	}

	/**
	 * Booleans cannot be blended, so linear resampling of booleans uses nearest neighbour.
	 */
	private static boolean[] Linear(boolean[] source,boolean[] target){
		return NearestNeighbor(source,target);
	}

	private static int[] Linear(int[] source,int[] target){
		for(int i=0;i < target.length;i++){
			// The position in the source, e.g. 1.5 for i=3 with source 4 and target 8. Past the
			// last source element the upper neighbour stays the last one.
			double j=((double)(i*source.length)/target.length);
			double j1=j-Math.floor(j);
			double j2=1-j1;

			// The cast to int truncates toward zero.
			target[i]=(int) (j2*source[(int) Math.floor(j)]+j1*source[(int) Math.min(Math.ceil(j),source.length-1)]);		
		}
		return target;
	}

	private static double[] Linear(double[] source,double[] target){
		for(int i=0;i < target.length;i++){
			double j=((double)(i*source.length)/target.length);
			double j1=j-Math.floor(j);
			double j2=1-j1;

			target[i]=j2*source[(int) Math.floor(j)]+j1*source[(int) Math.min(Math.ceil(j),source.length-1)];		
		}
		return target;
	}

	private static float[] Linear(float[] source,float[] target){
		for(int i=0;i < target.length;i++){
			double j=((double)(i*source.length)/target.length);
			double j1=j-Math.floor(j);
			double j2=1-j1;

			target[i]=(float) (j2*source[(int) Math.floor(j)]+j1*source[(int) Math.min(Math.ceil(j),source.length-1)]);		
		}
		return target;
	}

	/**
	 * Values are mapped to 1.0 and 0.0, blended, and then thresholded at 0.5 back to booleans.
	 */
	private static boolean[] Cosine(boolean[] source,boolean[] target){
                double[] dSrc=new double[source.length];
                for(int i=0;i<source.length;++i){
                        dSrc[i]=(source[i])?1.:0.;
                }
                double[] dTgt=new double[target.length];

		double j,y1,y2,mu,mu2;
		for(int i=0;i < target.length;++i){
			j=((double)(i*source.length)/target.length);

			y1=dSrc[(int) Math.floor(j)];
			y2=dSrc[(int) Math.min(Math.ceil(j),source.length-1)];
			mu=j-Math.floor(j);
			// mu2 runs from 0 to 1 along a half cosine, which eases the blend at both ends
			// compared with a straight line.
			mu2=(1-Math.cos(mu*Math.PI))/2;
			dTgt[i]=(y1*(1-mu2)+y2*mu2);
		}	
		for(int i=0;i<target.length;++i){
                        target[i]=(dTgt[i]>=.5);
                }
		return target;
	}

	/**
	 * The copy of source and the separate result buffer allow source and target to be the same
	 * array.
	 */
	private static int[] Cosine(int[] source,int[] target){
        	int dSrc[]=new int[source.length];
        	System.arraycopy(source,0,dSrc,0,source.length);
        	int dTgt[]=new int[target.length];

		double j,y1,y2,mu,mu2;
		for(int i=0;i < target.length;++i){
			j=((double)(i*source.length)/target.length);

			y1=dSrc[(int)Math.floor(j)];
			y2=dSrc[(int)Math.min(Math.ceil(j),source.length-1)];
			mu=j-Math.floor(j);
			mu2=(1-Math.cos(mu*Math.PI))/2;
			// The cast to int truncates toward zero.
			dTgt[i]=(int)(y1*(1-mu2)+y2*mu2);
		}	
		// Results go into target only after every sample has been computed from the copy.
		System.arraycopy(dTgt,0,target,0,target.length);
		return target;
	}

	private static double[] Cosine(double[] source,double[] target){
        	double dSrc[]=new double[source.length];
        	System.arraycopy(source,0,dSrc,0,source.length);
        	double dTgt[]=new double[target.length];

		double j,y1,y2,mu,mu2;
		for(int i=0;i < target.length;++i){
			j=((double)(i*source.length)/target.length);

			y1=dSrc[(int)Math.floor(j)];
			y2=dSrc[(int)Math.min(Math.ceil(j),source.length-1)];
			mu=j-Math.floor(j);
			mu2=(1-Math.cos(mu*Math.PI))/2;
			dTgt[i]=(y1*(1-mu2)+y2*mu2);
		}	
		System.arraycopy(dTgt,0,target,0,target.length);
		return target;
	}
	
	private static float[] Cosine(float[] source,float[] target){
        	float[] dSrc=new float[source.length];
        	System.arraycopy(source,0,dSrc,0,source.length);
        	float[] dTgt=new float[target.length];

		double j,y1,y2,mu,mu2;
		for(int i=0;i < target.length;++i){
			j=((double)(i*source.length)/target.length);

			y1=dSrc[(int)Math.floor(j)];
			y2=dSrc[(int)Math.min(Math.ceil(j),source.length-1)];
			mu=j-Math.floor(j);
			mu2=(1-Math.cos(mu*Math.PI))/2;
			dTgt[i]=(float)(y1*(1-mu2)+y2*mu2);
		}	
		System.arraycopy(dTgt,0,target,0,target.length);
		return target;
	}

	private static boolean[] Spline(boolean[] source,boolean[] target){
                double[] dSrc=new double[source.length];
                for(int i=0;i<source.length;++i){
                        dSrc[i]=(source[i])?1.:0.;
                }
		double[] dTgt=new double[target.length];

		// The series is built with a unit spacing, so the spline is sampled at source-index
		// positions.
		PtSeries ptSeries=new PtSeries(1,dSrc);
		SplineInterpolator spline=new SplineInterpolator(ptSeries);
		// The step maps target indices onto the source index range. For example, with source 4 and
		// target 8 the step is 0.5, so the last sample lands at 3.5, past the final source index
		// 3.
		double step=((double)source.length)/target.length;

		for(int i=0;i<target.length;++i){
			dTgt[i]=spline.value(step*i);	
		}	
		for(int i=0;i<target.length;++i){
                        // Spline overshoot can leave the range 0 to 1; the 0.5 threshold turns any
                        // value back into a boolean.
                        target[i]=(dTgt[i]>=.5);
                }
		return target;

	}

	private static int[] Spline(int[] source,int[] target){
        	double[] dSrc=new double[source.length];
        	for(int i=0;i<source.length;i++){
                	dSrc[i]=source[i];
        	}
		double[] dTgt=new double[target.length];

		PtSeries ptSeries=new PtSeries(1,dSrc);
		SplineInterpolator spline=new SplineInterpolator(ptSeries);
		double step=((double)source.length)/target.length;

		for(int i=0;i<target.length;i++){
			dTgt[i]=spline.value(step*i);	
		}	

		for(int i=0;i<target.length;i++){
			// The cast truncates toward zero, and values that overshoot the int range become
			// Integer.MAX_VALUE or Integer.MIN_VALUE.
			target[i]=(int)dTgt[i];
		}

		return target;
	}

	private static double[] Spline(double[] source,double[] target){
		// The double source goes to the series without an intermediate copy.
		PtSeries ptSeries=new PtSeries(1,source);
		SplineInterpolator spline=new SplineInterpolator(ptSeries);
		double step=((double)source.length)/target.length;

		for(int i=0;i<target.length;i++){
			target[i]=spline.value(step*i);	
		}
		return target;
	}

	private static float[] Spline(float[] source,float[] target){
        	double[] dSrc=new double[source.length];
        	for(int i=0;i<source.length;i++){
                	dSrc[i]=source[i];
        	}
		double[] dTgt=new double[target.length];

		PtSeries ptSeries=new PtSeries(1,dSrc);
		SplineInterpolator spline=new SplineInterpolator(ptSeries);
		double step=((double)source.length)/target.length;

		for(int i=0;i<target.length;i++){
			dTgt[i]=spline.value(step*i);	
		}	

		for(int i=0;i<target.length;i++){
			// Narrowing to float can lose precision.
			target[i]=(float)dTgt[i];
		}
		return target;
	}

}
