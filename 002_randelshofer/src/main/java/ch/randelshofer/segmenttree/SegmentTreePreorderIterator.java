package ch.randelshofer.segmenttree;

import java.util.Stack;

/**
 * Iterator for a segment tree. Segments are returned with preorder, i.e. parent before
 * children.<p>
 *
 * Does not use a visit hashtable.
 *
 * Usage:
 * <code>
 * SegmentTree t;
 * 
 * ...
 * 
 * 	SegmentTreePreorderIterator i = SegmentTreePreorderIterator.IteratorInitialize(t);
	while (i.hasNext()) 
	  System.out.println(i.next());
 *
 * </code>
 */
public class SegmentTreePreorderIterator implements SegmentTreeIterator {
  Stack<SegmentNode> s = null;

  /**
   * Initializes the iterator starting at the root of the tree.
   */
  public static SegmentTreePreorderIterator IteratorInitialize(SegmentTree t) {
    // A null result means the tree has no root, and callers must check for it.
    if (t.getRoot() == null) {
	System.err.println ("Tree not initialized");
	return null;
      }
    return new SegmentTreePreorderIterator(t.getRoot());
  }

  /**
   * Initializes the iterator starting at the node n.
   */
  public static SegmentTreePreorderIterator IteratorInitialize(SegmentNode n) {
    if (n == null) {
	System.err.println ("Tree not initialized");
	return null;
      }
    return new SegmentTreePreorderIterator(n);
  }

  /**
   * Constructor
   */
  SegmentTreePreorderIterator(SegmentNode start) {
    // No visited set is needed because each node is pushed only once, by its parent.
    s = new Stack<SegmentNode>();
    s.push(start);
  }

  /**
   * Implements next()
   *
   * @return null if there are no more nodes left, the next segment node if
   * one is available.
   */
  @Override
  public SegmentNode next() {
    // The iterator returns null rather than throwing when no nodes remain.
    if (s.empty()) {
      return null;
    }

    // The node is returned before its children. Right is pushed first, so the whole left subtree
    // comes out before the right one.
    SegmentNode res = s.pop();
    if (res.rightSon() != null)
      s.push(res.rightSon());
    if (res.leftSon() != null)
      s.push ( res.leftSon() );
    return res;
  }

  /**
   * Returns true if there are more tree nodes to return.
   * 
   * @return true if there are more tree nodes to return.
   */
  @Override
  public boolean hasNext() {
    return !(s.isEmpty());
  }
}
