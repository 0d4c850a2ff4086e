/*
 * Pairs a 2D coordinate with the voxel it was reached from, so following getParent traces a path
 * back; isEqualTo compares coordinates only.
 */
package lorneVio;

import lorneVio.geom.coords2D;

public class EdgeVoxel {
	
	coords2D myCoordinate;
	EdgeVoxel myParent;
	
	public EdgeVoxel(coords2D coord,EdgeVoxel parent) {
		myCoordinate = coord;
		myParent = parent;
	}
	
	public coords2D getCoords() {
		return myCoordinate;
	}
	
	public EdgeVoxel getParent() {
		return myParent;
	}
	
	public boolean isEqualTo(EdgeVoxel ev) {
		return (this.myCoordinate.equals(ev.myCoordinate));
	}

}
