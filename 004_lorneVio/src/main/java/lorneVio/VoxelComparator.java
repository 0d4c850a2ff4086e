/*
 * Orders VoxelClass ascending by value, returning 0 for equal values.
 */
package lorneVio;

import java.util.Comparator;

class VoxelComparator implements Comparator<VoxelClass>{
	@Override
	public int compare(VoxelClass t, VoxelClass t1) {		
		if(t.value<t1.value)
			return -1;
		if(t.value>t1.value)
			return 1;
		else 
			return 0;		
	};
}
