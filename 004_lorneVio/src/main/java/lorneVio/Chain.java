package lorneVio;

import lorneVio.geom.coords2D;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * A Chain is just a series of two dimensional coordinates. (That reference the slice they
 * belong to separately.) An object of the Chain class can have any arbitrary length of its
 * elements. As long as they are ordered, and are connected. This class has several functions
 * that can be used to append, arrange and connect different chains of coordinates.
 *
 */

public class Chain extends ArrayList<coords2D> {
	
	private static final Logger LOGGER = Logger.getLogger(Chain.class.getName());
	
	public Chain() {
		super();
	}
	
	/**
	 * Two coordinates are adjacent only when they differ by exactly one step along a single axis,
	 * so diagonal neighbours and identical coordinates are not adjacent.
	 */
	public boolean IsAdjacent(coords2D c1,coords2D c2) {
		return (Math.abs(c1.getX()-c2.getX())+Math.abs(c1.getY()-c2.getY()))==1;
	}
	
	/**
	 * Only the four end-to-end pairings are tested; both chains must be non-empty or get(0)
	 * throws.
	 */
	public boolean IsAdjacent(Chain other) {
		return IsAdjacent(get(0),other.get(0)) ||
			   IsAdjacent(get(0),other.get(other.size()-1)) ||
			   IsAdjacent(get(size()-1),other.get(0)) ||
			   IsAdjacent(get(size()-1),other.get(other.size()-1));
	}
	
	/**
	 * A chain of one coordinate is never a loop, because a coordinate is not adjacent to itself.
	 */
	public boolean isLoop() {
		return (IsAdjacent(get(0),get(size()-1)));
	}
	
	public coords2D getTop() {
		return this.get(0);
	}

	public coords2D getBottom() {
		return this.get(size()-1);
	}
	
	private double getDistance(coords2D c1, coords2D c2) {
		return Math.sqrt((c1.getX()-c2.getX())*(c1.getX()-c2.getX())+
				         (c1.getY()-c2.getY())*(c1.getY()-c2.getY()));
	}
	
	/**
	 * Splices link in at the pair of points with the smallest distance, walking out along this
	 * chain, around the whole link and back. Both the matched source point and the matched link
	 * point appear twice in the result. If either chain is empty, this chain is returned unchanged
	 * with a warning.
	 */
	public Chain insertAtClosestPoint(Chain link) {
		Chain result = this;
		double max_distance = Double.MAX_VALUE;
		int source_coord = -1;
		int link_coord = -1;
		for (int s=0;s<this.size();s++) {
			for(int l=0;l<link.size();l++) {
				double distance = getDistance(this.get(s),link.get(l));
				if (distance<max_distance) {
					max_distance = distance;
					source_coord = s;
					link_coord = l;
				}
			}
		}
		if (source_coord!=-1 && link_coord!=-1) {
			Chain newResult = new Chain();
			for (int s=0;s<=source_coord;s++) {
				newResult.add(this.get(s));
			}
			for (int l=link_coord;l<link.size();l++) {
				newResult.add(link.get(l));
			}
			for (int l=0;l<=link_coord;l++) {
				newResult.add(link.get(l));
			}
			for (int s=source_coord;s<this.size();s++) {
				newResult.add(this.get(s));
			}
			result = newResult;
		}
		else {
			LOGGER.log(Level.WARNING,"Error inserting link into chain!");
		}
		return result;
	}
	
	/**
	 * Returns this chain itself, not a copy, when c touches its first element; a reversed copy
	 * when c touches only the last; otherwise null.
	 */
	public Chain getFrom(coords2D c) {
		if (IsAdjacent(this.get(0),c)) {
			return this;
		}
		else if (IsAdjacent(this.get(this.size()-1),c)) {
			Chain result = new Chain();
			// Copies from the last index down to 0, so the result is the reverse of this chain.
			for (int i=this.size()-1; i>=0;result.add(this.get(i--))){};
			return result;
		}
		else
			return null;
	}

}
