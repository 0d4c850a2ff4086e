/*
 * Wraps a 3-D array, shared or copied, and provides plain and bounds-checked voxel access. Sizes
 * are read from the first slice and row, so the array must be non-empty and rectangular.
 */
package lorneVio;

public class VolumeWrapper { 
    double[][][] src;     
    public VolumeWrapper(double[][][] data)
    {
        // Shares the caller's array, so writes through either reference are seen by both.
        src=data;
    }
    public VolumeWrapper(double[][][] data,boolean copy)
    {
        src=copy?MatrixOps.copy(data):data;
    }
    public VolumeWrapper(VolumeWrapper data,boolean copy){
        src=copy?MatrixOps.copy(data.getData()):data.getData();
    }
    /**
     * Copies values row by row into the existing array, keeping its identity. newData must be at
     * least as large as src in every dimension.
     */
    public void setData(double[][][] newData)
    {
        for(int z=0;z<src.length;z++)
            for(int y=0;y<src[0].length;y++)
                System.arraycopy(newData[z][y], 0, src[z][y], 0, src[0][0].length);
    };
    public double getVoxel(int z,int y,int x){
        return src[z][y][x];
    }
    /**
     * Out-of-range indices yield default_value: getVoxel(-1,0,0,0.0) returns 0.0.
     */
    public double getVoxel(int z,int y,int x,double default_value){
        return (((z >= 0 && z < getZ()) &&
              (   y >= 0 && y < getY()) &&
		      (   x >= 0 && x < getX()))?getVoxel(z,y,x):default_value);
    };
    /**
     * True when the index is outside the volume, or the stored value equals null_value exactly.
     */
    public boolean isVoxelNull(int z,int y,int x,double null_value){
        return (!((z >= 0 && z < getZ()) &&
                  (y >= 0 && y < getY()) &&
                  (x >= 0 && x < getX())) || src[z][y][x]==null_value);
    }
    public void setVoxel(int z,int y,int x,double value){
        src[z][y][x]=value;
    }
    public double[][][] getData(){ return src;    }
    public int getZ(){ return  src.length;    }
    public int getY(){ return src[0].length;    }  
    public int getX(){ return src[0][0].length;    }        
}
