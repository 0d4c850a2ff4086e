/*
 * Turns a 2D boolean mask into one ordered chain of coordinates. getContour clears cells of b as
 * it visits them: it repeatedly starts a walk at the first true cell in row-major order and steps
 * to a true 4-neighbour until none is left. It then stitches the walks together end to end
 * wherever their endpoints touch, and splices any walk left over into the nearest point of the
 * result. getContourCoords only lists the true cells in row-major order.
 */
package lorneVio;

import lorneVio.geom.coords2D;

import java.util.ArrayList;

/**
 * 
 * This class is used for extracting the contour from a boolean image.
 * 
 * Contours are assumed over a plane. Meaning a single slice is analyzed at a time.
 *
 */
public class ContourExtractor {
	
	
// Place a walker at the first edge voxel of a slice. Keep walking along the edge until
// no adjacent edge voxel is left, then join the separate walks into a single chain.

	public static Chain getContour(boolean[][]contour) {
		boolean b[][] = MatrixOps.copy(contour);
		Chain theWalk = new Chain();
		int steps[] = {-1,0,1};
		
		 class ContourWalkerClass {
			
			private boolean isEdge(int x,int y,boolean b[][]) {
				return ((x>=0&&x<b[0].length)&&
					    (y>=0&&y<b.length)&&
						(b[y][x]==true));
			}
			
				/**
				 * Tries right, down, left, then up, in that order, and clears the chosen cell so
				 * it cannot be visited twice.
				 */
				public coords2D getNextVoxel(coords2D src,boolean b[][]) {
					if (isEdge(src.getX()+1, src.getY(), b)) {
						b[src.getY()][src.getX()+1] = false;
						return (new coords2D(src.getX()+1,src.getY()));
					}
					else if (isEdge(src.getX(), src.getY()+1, b)) {
						b[src.getY()+1][src.getX()] = false;
						return (new coords2D(src.getX(),src.getY()+1));
					}
					else if (isEdge(src.getX()-1, src.getY(), b)) {
						b[src.getY()][src.getX()-1] = false;
						return (new coords2D(src.getX()-1,src.getY()));
					}
					else if (isEdge(src.getX(), src.getY()-1, b)) {
						b[src.getY()-1][src.getX()] = false;
						return (new coords2D(src.getX(),src.getY()-1));
					}
					return null;
				}
		 }
		 
		 ContourWalkerClass cwc = new ContourWalkerClass();
		 ArrayList<Chain> edges = new ArrayList<Chain>();
		 // Each pass clears at least the starting cell, so the loop ends once every true cell
		 // belongs to some walk.
		 while (MatrixOps.countTrues(b)>0) {
			 coords2D voxel;
			 Chain aWalk = new Chain();
			 for (voxel=getStartingCoord(b); voxel!=null; voxel=cwc.getNextVoxel(voxel,b)) {
				 b[voxel.getY()][voxel.getX()] = false;
				 aWalk.add(voxel);
			 }
			 edges.add(aWalk);
		 }

		 // An all-false mask leaves edges empty, so remove(0) throws IndexOutOfBoundsException.
		 theWalk.addAll(edges.remove(0));
		 int count = 0;
		 // Passes repeat until one attaches nothing, since joining a walk can move an endpoint
		 // next to a walk skipped earlier.
		 do {
			 count = 0;
			 // i only advances when nothing is removed, because removal shifts the next walk into
			 // slot i.
			 for (int i=0;i<edges.size();) {
				 if (theWalk.IsAdjacent(edges.get(i))) {
					 Chain aLink = edges.remove(i);
					 if (theWalk.IsAdjacent(theWalk.getBottom(),aLink.getTop())) {
						 for (int l=0;l<aLink.size();theWalk.add(aLink.get(l++)));
					 } else if (theWalk.IsAdjacent(theWalk.getBottom(),aLink.getBottom())) {
						 for (int l=aLink.size();l>0;theWalk.add(aLink.get(l-1)),l--);
					 } else if (theWalk.IsAdjacent(theWalk.getTop(),aLink.getTop())) {
						 Chain newWalk = new Chain();
						 for (int l=aLink.size();l>0;newWalk.add(aLink.get(l-1)),l--);
						 for (int l=0;l<theWalk.size();newWalk.add(theWalk.get(l++)));
						 theWalk = newWalk;
					 } else {
						 // The remaining case is the walk's top touching the link's bottom, so the
						 // walk is appended after the link.
						 for (int l=0;l<theWalk.size();aLink.add(theWalk.get(l++)));
						 theWalk = aLink;
					 }
					 count++;
				 } else { 
					 i++;
				 }
			 }
		 } while (count>0);
		 // Walks that never touched an endpoint are spliced in at their closest pair of points.
		 if (edges.size()>0) {
			 for (Chain link:edges) {
				 theWalk = theWalk.insertAtClosestPoint(link);
			 }
		 }
         return theWalk;
	}
	
	public static ArrayList<coords2D> getContourCoords(boolean[][] contour) {
		ArrayList<coords2D> theCoords = new ArrayList<coords2D>();
		for (int y=0;y<contour.length;y++) {
			for (int x=0;x<contour[0].length;x++) {
				if (contour[y][x]) {
					theCoords.add(new coords2D(x,y));
				}
			}
		}
		return theCoords;
	}
	
	/**
	 * The loop in getContour only calls this while a true cell exists; on an all-false mask it
	 * would return (0,0).
	 */
	private static coords2D getStartingCoord(boolean[][] contour) {
		coords2D theFirst = new coords2D(0,0);
		for (int y=0;y<contour.length;y++) {
			for (int x=0;x<contour[0].length;x++) {
				if (contour[y][x]) {
					theFirst.setCoords(x, y);
					return theFirst;
				}
			}
		}
		return theFirst;
	}
	

}
