package ch.randelshofer.segmenttree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Queue;
import java.util.Set;
import java.util.Stack;

/**
 * 
 * This class represents a segment tree.<p>
 * 
 * The constructor computes the list of endpoints of the given segments and
 * builds an empty segment tree from them; afterwards call insert(segment)
 * for each segment.
 * <p> 
 * 
 * Segments can be of any class that implements the interface Segment.
 */
public class SegmentTree<T extends Segment> {

	/**
	 * Arraylist containing the edges to be inserted
	 */
	protected ArrayList<T> edges = null;

	/**
	 * Root of the segment tree.
	 */
	protected SegmentNode<T> root = null;

	/**
	 * A sorted list of all endpoints coordinates of the segment tree. Used while
	 * building the tree.
	 */
	protected ArrayList<Integer> sortedEndpoints = null;

	/**
	 * Constructor, initialize an empty tree, given the coordinates of the 
	 * segments
	 *
	 * @param edges Arraylist of segments
	 */
	public SegmentTree(ArrayList<T> edges) {
		this.edges = edges;
		// create empty tree
		if (!buildEmptyTree(this.edges)){
			// The constructor does not throw on failure. The root then stays null, and insert and
			// remove return false.
			System.err.println("Error in intializing empty segment tree");
		}		
	}
	
	/**
	 * Sort all endpoints of all segments.
	 * Insertion in a segment tree assumes that all endpoints are sorted!
	 *
	 * Returns a sorted list of endpoints that can be used to build 
	 * the leaves of a new empty segment tree.
	 *
	 * @param segments Arraylist containing all segments
	 * @return Arraylist containing all sorted endpoint. Do not modify!
	 */
	private ArrayList<Integer> sortEndpoints(ArrayList<T> segments) {
		// We use a hash map to throw out duplicates
		HashMap<Integer, Boolean> endpointsHash = new HashMap<Integer, Boolean>();
		// The map keys remove repeated endpoints. For example, [1,5] and [3,5] give {1,3,5}.
		for (int i = 0; i < segments.size(); i++) {
			T seg = segments.get(i);
			int point1 = this.getSegStart(seg);
			int point2 = this.getSegEnd(seg);
			endpointsHash.put(point1, true);
			endpointsHash.put(point2, true);
		}
		Set<Integer> keys = endpointsHash.keySet();
		ArrayList<Integer> endpointsList = new ArrayList<Integer>(keys);

		// Ascending order and unique values let indexOf map a coordinate to exactly one position
		// when the tree is built and queried.
		Collections.sort(endpointsList);
		return endpointsList;
	}

	/**
	 * Construct the tree without inserting any segments.  We only create nodes
	 * for all available endpoints, in order to make sure that no new nodes need
	 * creation later.
	 *
	 * @param segments Arraylist of the segments for building the empty tree
	 * @return True if tree has been built, false otherwise
	 */
	private boolean buildEmptyTree(ArrayList<T> segments) {
		// Build the arraylist of all sorted endpoints.  
		sortedEndpoints = sortEndpoints(segments);  // sortedEndpoints is initialized by this.
		// With fewer than two distinct endpoints there is no interval to split. This covers an
		// empty list, or segments that all sit on one point.
		if (sortedEndpoints.size() <= 1) {
			System.err.println("Error, bad number of endpoints " + sortedEndpoints.size());
			return false;
		}

		Queue<SegmentNode<T>> q = new LinkedList<SegmentNode<T>>();
		int begin = sortedEndpoints.get(0).intValue();
		int end = sortedEndpoints.get(sortedEndpoints.size()-1).intValue();

		// create the root of our segment tree
		this.root = createTreeNode(begin, end);
		q.add(this.root);
		// Now split nodes until every leaf spans two adjacent endpoints.
		while (q.isEmpty()==false) {
			SegmentNode<T> parent = q.poll();

			int beginIndex = sortedEndpoints.indexOf(parent.getStart());
			int endIndex = sortedEndpoints.indexOf(parent.getEnd());
			// For example, indices 0..4 give median 2: the left child covers [p0,p2] and the right
			// covers [p2,p4]. Siblings share the median endpoint.
			int median = (beginIndex + endIndex) / 2;

			// A node that is not a leaf spans at least three endpoints, so the median lies
			// strictly inside and splitting always ends.
			if (endIndex == (beginIndex + 1)) {
				// Leaf node!
				continue;
			}
			else {
				// Internal node!
				SegmentNode<T> leftSon = createTreeNode(parent.getStart(), sortedEndpoints.get(median).intValue());
				parent.setLeftSon (leftSon);

				SegmentNode<T> rightSon = createTreeNode(sortedEndpoints.get(median).intValue(), parent.getEnd());
				parent.setRightSon (rightSon);

				q.add(leftSon);
				q.add(rightSon);
			}
		}
		return true;
	}

	/**
	 * Insert a segment into any existing segment tree
	 * @param seg Segment to be inserted
	 * @return True if insertion was successful, false if the tree is not initialized
	 */
	public boolean insert(T seg) {
		
		if (this.root == null) {
			System.err.println("Error, tree not initialized");
			return false;
		}

		// Find the insertion points of this segment starting from the root.

		int b = this.getSegStart(seg);
		int e = this.getSegEnd(seg);

		// Swap b,e if necessary
		if (b > e) {
			b = this.getSegEnd(seg);
			e = this.getSegStart(seg);
		}

		Stack<SegmentNode<T>> s = new Stack<SegmentNode<T>>();

		s.push(this.root);
		while (s.isEmpty() == false) {
			SegmentNode<T> tNode = s.pop();
			// [b, e] completely covers the interval of tNode
			if ((b <= tNode.getStart()) && (tNode.getEnd() <= e)) {
				// associate current segment to the current node.
				tNode.insertData(seg);
			}
			else {
				// The strict < skips a child that only touches the segment at its boundary. For
				// example, [1,3] does not descend into a child starting at 3. remove must keep
				// these tests identical, or it will miss nodes that insert filled.
				if (( tNode.rightSon() != null) && (tNode.rightSon().getStart() < e) ) {
					s.push ( tNode.rightSon() );
				}
				// The left child is pushed last, so it is popped first. The visiting order does
				// not change which nodes get the segment.
				if (( tNode.leftSon() != null) && (b < tNode.leftSon().getEnd()) ) {
					s.push ( tNode.leftSon() );
				}
			}
		}
		return true;
	}

	/**
	 * Remove a segment from the tree
	 * @param seg Segment to be removed
	 * @return True if the tree was searched, false if the tree is not initialized
	 */
	public boolean remove(T seg) {
		
		if (this.root == null) {
			System.err.println("Error, tree not initialized");
			return false;
		}

		// Find the nodes holding this segment starting from the root.

		int b = this.getSegStart(seg);
		int e = this.getSegEnd(seg);

		// Swap b,e if necessary
		if (b > e) {
			b = this.getSegEnd(seg);
			e = this.getSegStart(seg);
		}

		Stack<SegmentNode<T>> s = new Stack<SegmentNode<T>>();

		s.push(this.root);
		while (s.isEmpty() == false) {
			SegmentNode<T> tNode = s.pop();
			// [b, e] completely covers the interval of tNode
			if ((b <= tNode.getStart()) && (tNode.getEnd() <= e)) {
				// remove current segment from the current node.
				tNode.removeData(seg);
			}
			else {
				if (( tNode.rightSon() != null) && (tNode.rightSon().getStart() < e) ) {
					s.push ( tNode.rightSon() );
				}
				if (( tNode.leftSon() != null) && (b < tNode.leftSon().getEnd()) ) {
					s.push ( tNode.leftSon() ); 
				}
			}
		}
		return true;
	}

	/**
	 * Return the root of the segment tree
	 * 
	 * @return Root of the segment tree
	 */
	public SegmentNode<T> getRoot() {
		return root;
	}

	/**
	 * Return the start point of the given segment
	 * @param seg 
	 * @return The start point of the segment.
	 */
	private int getSegStart(T seg) {
		return seg.getStart();
	}

	/**
	 * Return the end point of the given segment
	 * @param seg 
	 * @return The end point of the segment.
	 */
	private int getSegEnd(T seg) {
		return seg.getEnd();
	}

	/**
	 * Create a node for the segment tree. 
	 * This method may be overriden in order to allow the use of SegmentNode 
	 * subclasses.
	 *
	 * @param begin start point of the segment represented by the node
	 * @param end end point of the segment represented by the node
	 * @return SegmentNode or a class derived from it
	 */
	protected SegmentNode<T> createTreeNode(int begin, int end) {
		SegmentNode<T> newNode = new SegmentNode<T>(begin, end);
		return newNode;
	}
	
	/**
	 * Query the segment tree with the point coord to find all segments 
	 * containing the query point.
	 *
	 * @param coord The query value
	 * @return Arraylist of integer segment identifiers (indices into the list given to the constructor)
	 */
	public ArrayList<Integer> stabbingQuery(int coord) {
		// The Hashtable collapses a segment that is found in more than one visited node into a
		// single result.
		Hashtable<Integer,Boolean> res = new Hashtable<Integer,Boolean> ();

		Stack<SegmentNode<T>> s = new Stack<SegmentNode<T>>();
		if ((this.root != null) && (this.root.getStart() <= coord) && (coord <= this.root.getEnd())) {
			s.push(this.root);
		}

		while (s.isEmpty() == false) {
			SegmentNode<T> tNode = s.pop();
			for (int i=0; i<tNode.getData().size(); i++) {
				res.put(edges.indexOf(tNode.getData().get(i)), true);
			}
			// add right and left hand sons for later examination
			if (( tNode.rightSon() != null) && (tNode.rightSon().getStart() <= coord) ) {
				s.push ( tNode.rightSon() );
			}
			if (( tNode.leftSon() != null) && (coord <= tNode.leftSon().getEnd()) ) {
				s.push ( tNode.leftSon() ); 
			}
		}
		// The result order follows the hash keys, not coordinates.
		return new ArrayList<Integer>(res.keySet());
	}

	/**
	 * Query the segment tree for all segments intersecting the range [begin, end]
	 *
	 * @param begin Start point of the range
	 * @param end End point of the range
	 */
	public ArrayList<Integer> rangeQuery(int begin, int end) {
		// We accumulate results in a Hashtable, then return an arraylist
		Hashtable<Integer, Boolean> result = new Hashtable<Integer, Boolean>();

		// find the query subpoints of the stored points contained in [begin, end]
		int startPoint = 0;
		while ((startPoint < sortedEndpoints.size()) && (sortedEndpoints.get(startPoint) < begin)) startPoint++;
		// begin itself and the stored endpoints from begin to end inclusive are stabbed. For
		// example, with endpoints {1,3,5,8}, the range [3,8] stabs 3, 5 and 8.
		int endPoint = this.sortedEndpoints.size() - 1;
		while ((endPoint >= 0) && (sortedEndpoints.get(endPoint) > end)) endPoint--;

		for (Integer id : this.stabbingQuery(begin)) {
			result.put(id, true);
		}
		for (int i=startPoint; i<=endPoint; i++) {
			int qPoint = sortedEndpoints.get(i);
			// query this point
			ArrayList qEdges = this.stabbingQuery(qPoint);
			for (ListIterator it = qEdges.listIterator(); it.hasNext(); ) {
				result.put((Integer) it.next(),true);
			}
		}
		return new ArrayList<Integer>(result.keySet());
	}

	/**
	 * Print a segment tree.
	 *
	 * @param t Tree to be printed.
	 */
	public static <T extends Segment>void printSegmentTree(SegmentTree<T> t) {
		SegmentNode<T> root = t.getRoot();

		Queue<SegmentNode<T>> q = new LinkedList<SegmentNode<T>>();
		q.add(root);
		int i = 1;
		int level = 0;

		while (q.isEmpty() == false) {
			i--;  // count the number of points per level
			SegmentNode<T> current = q.poll();
			System.out.print("  (" + current.getStart() + " " + current.getEnd() + ") ");
			System.out.print("edges: " + current.getData().toString() + ".");
			if (i == 0) {
				// jump to next level of the tree
				System.out.print("\n");
				level++;
				// Every new level has double the number of points than previous one
				i = (int) Math.pow(2, (double) level);
			}
			if (current.leftSon() != null) q.add(current.leftSon());
			if (current.rightSon() != null) q.add(current.rightSon());
		}
	}
}
