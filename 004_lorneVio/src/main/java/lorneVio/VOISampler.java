/*
 * Computes statistics of the input volume over a kernel centred on a voxel, using a filter weight
 * and an integer density for each kernel cell. Kernel cells that fall outside the volume are
 * skipped, and a cell counts only when both its filter weight and density are positive. The first
 * overload takes the kernels directly and also computes a filter-weighted mean and deviation. The
 * other two overloads first call Filters.createPartialVolumeFilter, then read the kernel back
 * through Filters' static getters, so the create call must come before those reads. When no voxel
 * counts, an empty VOISample is returned and a message is logged.
 */
package lorneVio;

import lorneVio.geom.coords3D;
import lorneVio.quant.VOISample;

import java.util.logging.Level;
import java.util.logging.Logger;

public class VOISampler {
	private final static Logger LOGGER=Logger.getLogger(VOISampler.class.getName());
	/**
	 * Each kernel dimension is expected to be odd, and both kernels must share one shape: length 5
	 * gives offset 2, and offsets -2..2 cover indices 0..4.
	 */
	public static VOISample getVOI(double[][][] input,double[][][] filter,int[][][] densities,coords3D coords)
	{
		VOISample voi=new VOISample();
		int offZ=filter.length/2	  ;
		int offY=filter[0].length/2	  ;
		int offX=filter[0][0].length/2;
		
		double target;
		double max=-Double.MAX_VALUE;
		double min=Double.MAX_VALUE;

		int    density;
		double count=0,
			   sum=0,
			   sumsqr=0;

		double rmean=0,
			    rvar=0,
			    sumweights=0;
		voxelSet vs=new voxelSet();
		for(int z=-offZ;z<=offZ;z++)
		{
			// Skips out-of-volume planes, rows and columns so that sampling near an edge uses only
			// the voxels that exist.
			if((coords.getZ()+z) < 0 | (coords.getZ()+z) >= input.length)
				continue;
			for(int y=-offY;y<=offY;y++)
			{
				if((coords.getY()+y) < 0 | (coords.getY()+y) >= input[0].length)
					continue;
				for(int x=-offX;x<=offX;x++)
				{
					if((coords.getX()+x) < 0 | (coords.getX()+x) >= input[0][0].length)
						continue;
					if( filter [z+offZ][y+offY][x+offX]>0 &
						densities[z+offZ][y+offY][x+offX]>0)
					{
						target =input  [coords.getZ()+z][coords.getY()+y][coords.getX()+x];
						density=densities[z+offZ][y+offY][x+offX];
						
						if(target > max)
							max=target;
						if(target<min)
							min=target;
						
						// Density acts as a repeat count: a value of 3 with density 2 adds 2 to
						// count, 6 to sum and 18 to sumsqr, and enters the voxelSet with weight 2
						// for the median.
						count+=density;
						sum+=target*density;
						sumsqr+=target*target*density;
						vs.addVoxel(target,density);
						// Filter weights feed a separate weighted mean, rmean, that ignores
						// density.
						sumweights+=filter[z+offZ][y+offY][x+offX];
						rmean+=filter[z+offZ][y+offY][x+offX]*target;
					}
				}
			}
		}
		// If no cell counted, sumweights is 0 and rmean becomes NaN, but count is also 0 then, so
		// rmean is never stored.
		rmean/=sumweights;
		rvar=0;
		// A second pass is needed because rvar measures spread around the finished rmean.
		for(int z=-offZ;z<=offZ;z++)
		{
			if((coords.getZ()+z) < 0 | (coords.getZ()+z) >= input.length)
				continue;
			for(int y=-offY;y<=offY;y++)
			{
				if((coords.getY()+y) < 0 | (coords.getY()+y) >= input[0].length)
					continue;
				for(int x=-offX;x<=offX;x++)
				{
					if((coords.getX()+x) < 0 | (coords.getX()+x) >= input[0][0].length)
						continue;
					// This pass tests the filter and densities, matching the voxels used for rmean.
					if(!(filter[z+offZ][y+offY][x+offX]>0 &
						 densities[z+offZ][y+offY][x+offX]>0))
						continue;
					target=input[coords.getZ()+z][coords.getY()+y][coords.getX()+x];
					rvar+=filter[z+offZ][y+offY][x+offX]*
						  (target-rmean)*(target-rmean);
			    }
			}
		}
		// The centre voxel is read without a bounds check, so coords must lie inside the volume.
		if(count>0)
		{
			voi.setTarget(input[coords.getZ()][coords.getY()][coords.getX()]);
			double mean=sum/count;
			// Population variance as mean of squares minus squared mean: values 1 and 3, each with
			// density 1, give mean 2, sumsqr/count 5, variance 1 and deviation 1.
			double var=sumsqr/count-mean*mean;
			voi.setMaximum(max);
			voi.setMinimum(min);
			voi.setMean(mean);
			voi.setRMean(rmean);
			voi.setStDeviation(Math.sqrt(var));
			// Weighted deviation is the square root of rvar divided by the total filter weight.
			voi.setRStDeviation(Math.sqrt(rvar/sumweights));
			voi.setMedian(vs.getMedian());
			// The kernel is supplied directly here, so no filter volume is recorded.
			voi.setVolume(0);
			voi.setCount((int)count);
		}
		else
			LOGGER.log(Level.INFO, "VOI cannot be calculated!");
		return voi;
	};
	/**
	 * Builds the kernel from voxel dimensions, target volume and resample frequency. Only the
	 * unweighted statistics are computed.
	 */
	public static VOISample getVOI(double[][][] input,	 double  dimX,
						   		   double dimY,		     double  dimZ,
						   		   coords3D coords,      double  volume, 
						   		   int    resample_freq){
		VOISample voi=new VOISample();
		// When the kernel cannot be built, an empty sample is returned.
		if(Filters.createPartialVolumeFilter(dimX,dimY,dimZ,volume,resample_freq))
		{
			double[][][] filter     =Filters.getFilter()		  ;
			int[][][]    densities  =Filters.getDensities()		   ;
			int offZ=filter.length/2	  ;
 			int offY=filter[0].length/2	  ;
 			int offX=filter[0][0].length/2;
 			
 			double target;
 			double max=-Double.MAX_VALUE;
 			double min=Double.MAX_VALUE;
 		    
 			int   density;
 			double count=0,
 				   sum=0,
 				   sumsqr=0;
 			voxelSet vs=new voxelSet();
 			for(int z=-offZ;z<=offZ;z++)
 			{
 				if((coords.getZ()+z) < 0 | (coords.getZ()+z) >= input.length)
 					continue;
 				for(int y=-offY;y<=offY;y++)
 				{
 					if((coords.getY()+y) < 0 | (coords.getY()+y) >= input[0].length)
 						continue;
 					for(int x=-offX;x<=offX;x++)
 					{
 						if((coords.getX()+x) < 0 | (coords.getX()+x) >= input[0][0].length)
 							continue;
 						if(filter   [z+offZ][y+offY][x+offX] > 0 &
 						   densities[z+offZ][y+offY][x+offX] > 0)
 						{
 							target =input[coords.getZ()+z][coords.getY()+y][coords.getX()+x];
 							density=densities[z+offZ][y+offY][x+offX];
 							
 							if(target > max)
 								max=target;
 							if(target<min)
 								min=target;
 							
 							count+=density;
 							sum+=target*density;
 							sumsqr+=target*target*density;
 							vs.addVoxel(target,density);
 						}
 					}
 				}
 			}
			if(count>0){
				voi.setTarget(input[coords.getZ()][coords.getY()][coords.getX()]);
				double mean=sum/count;
				double var=sumsqr/count-mean*mean;
				voi.setMaximum(max);
				voi.setMinimum(min);
				voi.setMean(mean);
				voi.setStDeviation(Math.sqrt(var));
				voi.setMedian(vs.getMedian());
				// Volume comes from the kernel just built by Filters.
				voi.setVolume(Filters.getFilterVolume());
				voi.setCount((int)count);
			}
			else
				LOGGER.log(Level.INFO, "Count == 0.0; VOI cannot be calculated!");
		}
		else
			LOGGER.log(Level.INFO, "Filter cannot be generated, VOI cannot be calculated!");
		return voi;
	}
	/**
	 * Same as the resample-frequency overload, but the kernel is built from an error tolerance.
	 */
	public static VOISample getVOI(double[][][] input,    double dimX,
							       double dimY,		     double dimZ,
							       coords3D coords,      double volume,
							       double error){
		VOISample voi=new VOISample();
		if(Filters.createPartialVolumeFilter(dimX,dimY,dimZ,volume,error))
		{
			double[][][] filter     =Filters.getFilter()		  ;
			int[][][]    densities  =Filters.getDensities()		   ;
			int offZ=filter.length/2	  ;
 			int offY=filter[0].length/2	  ;
 			int offX=filter[0][0].length/2;
 			
 			double target;
 			double max=-Double.MAX_VALUE;
 			double min=Double.MAX_VALUE;
 		    
 			int   density;
 			double count=0,
 				   sum=0,
 				   sumsqr=0;
 			voxelSet vs=new voxelSet();
 			for(int z=-offZ;z<=offZ;z++)
 			{
 				if((coords.getZ()+z) < 0 | (coords.getZ()+z) >= input.length)
 					continue;
 				for(int y=-offY;y<=offY;y++)
 				{
 					if((coords.getY()+y) < 0 | (coords.getY()+y) >= input[0].length)
 						continue;
 					for(int x=-offX;x<=offX;x++)
 					{
 						if((coords.getX()+x) < 0 | (coords.getX()+x) >= input[0][0].length)
 							continue;
 						if(filter   [z+offZ][y+offY][x+offX] > 0 &
 						   densities[z+offZ][y+offY][x+offX] > 0)
 						{
 							target =input[coords.getZ()+z][coords.getY()+y][coords.getX()+x];
 							density=densities[z+offZ][y+offY][x+offX];
 							
 							if(target > max)
 								max=target;
 							if(target<min)
 								min=target;
 							
 							count+=density;
 							sum+=target*density;
 							sumsqr+=target*target*density;
 							vs.addVoxel(target,density);
 						}
 					}
 				}
 			}
			if(count>0){
				voi.setTarget(input[coords.getZ()][coords.getY()][coords.getX()]);
				double mean=sum/count;
				double var=sumsqr/count-mean*mean;
				voi.setMaximum(max);
				voi.setMinimum(min);
				voi.setMean(mean);
				voi.setStDeviation(Math.sqrt(var));
				voi.setMedian(vs.getMedian());
				voi.setVolume(Filters.getFilterVolume());
				voi.setCount((int)count);
			}
			else
				LOGGER.log(Level.INFO, "Count == 0; VOI cannot be calculated!");
		}
		else
			LOGGER.log(Level.INFO, "Filter cannot be generated, VOI cannot be calculated!");
		return voi;
	}
};
