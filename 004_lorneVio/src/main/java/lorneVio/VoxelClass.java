/*
 * Plain record of a voxel position and value, ordered by VoxelComparator.
 */
package lorneVio;

class VoxelClass 
{
	int x;
	int y;
	int z;
	double value;
	public VoxelClass(int _x,int _y,int _z,double _value){
		x=_x;
		y=_y;
		z=_z;
		value=_value;
	}
}
