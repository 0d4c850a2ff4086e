/*
 * A voxel position given as z, y, x, with a value; voxels order by ascending value.
 */
package lorneVio;

import lorneVio.geom.coords3D;

public class Voxel implements Comparable
{
	 int x,y,z;
	 double value;
	 
	 public Voxel(int _z,int _y,int _x,double _value){
		 z=_z;
		 y=_y;
		 x=_x;
		 value=_value;
	 }
	 /**
	  * The coords3D is built in x, y, z order, unlike the constructor's z, y, x.
	  */
	 public coords3D getCoords(){
		 return new coords3D(x,y,z);
	 }	 
	 public double getValue(){
		 return value;
	 }

	/**
	 * Equal values compare as 0; a non-Voxel argument throws ClassCastException.
	 */
	@Override
	public int compareTo(Object o) {
		 Voxel v=(Voxel)o;
		 return (value>v.value?1:(value<v.value?-1:0));
	}
}
