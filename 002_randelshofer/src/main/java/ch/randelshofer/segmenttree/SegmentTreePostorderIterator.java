package ch.randelshofer.segmenttree;

import java.util.Hashtable;
import java.util.Stack;

/**
 * Iterator for a segment tree. Nodes are returned with postorder order.<p>
 *
 * Usage:
 * <code>
 * SegmentTree t;
 * 
 * ...
 * 
 * SegmentTreePostorderIterator i = new SegmentTreePostorderIterator(t.getRoot());
 * while (i.hasNext()) 
 * 	System.out.println(i.next());
 *
 * </code>
 */
public class SegmentTreePostorderIterator implements SegmentTreeIterator {
  /**
   * SegmentNode does not override equals or hashCode, so nodes are keyed by identity. The table
   * grows to hold every node returned and is never cleared.
   */
  private Hashtable<SegmentNode,Boolean> visited = null;
  private Stack<SegmentNode> s = null;

  /**
   * Initializes the iterator starting with the root of the tree
   */
  public static SegmentTreePostorderIterator IteratorInitialize(SegmentTree t) {
    if (t.getRoot() == null) {
	System.err.println ("Tree not initialized");
	return null;
      }
    return new SegmentTreePostorderIterator(t.getRoot());
  }

  /**
   * Initializes the iterator starting with n
   */
  public static SegmentTreePostorderIterator IteratorInitialize(SegmentNode n) {
    if (n == null) {
	System.err.println("Tree not initialized");
	return null;
      }
    return new SegmentTreePostorderIterator(n);
  }

  /**
   * Constructor for the iterator. 
   * Start point of the iteration is start.
   */
  public SegmentTreePostorderIterator(SegmentNode start) {
    this.s = new Stack<SegmentNode>();
    this.visited = new Hashtable<SegmentNode,Boolean>(); 
    this.s.push(start);
  }

  /**
   * hasNext must return true if next has a tree node available.
   *
   * @return true if next has a tree node available.
   */
  @Override
  public boolean hasNext() {
    return !(s.isEmpty());
  }

  /**
   * Implement next() operator. 
   *
   * @return null if there are no more tree nodes left, else next segment tree node.
   */
  @Override
  public SegmentNode next() {
    // The iterator returns null when exhausted instead of throwing.
    if (s.isEmpty())
      return null;

    SegmentNode res = null;
    while (s.isEmpty() == false) {
      SegmentNode t = s.peek();
      
      // A node seen a second time on top of the stack has had all nodes pushed above it returned
      // already, so it is emitted now.
      if (visited.containsKey(t)) {
	res = t;
	s.pop();
	break;
      } 

      // On first sight the node stays on the stack beneath its children, to be returned after
      // them.
      visited.put(t, true);
      
      // push right hand node before left hand node!
      if (t.rightSon() != null)
	s.push (t.rightSon());
      // The left child is pushed last so it pops first: left subtree, then right subtree, then
      // parent.
      if (t.leftSon() != null)
	s.push(t.leftSon());
    }
    return res;
  }
}
