package ch.randelshofer.segmenttree;

/**
 * Iterator over a segment tree.
 */
public interface SegmentTreeIterator {

  /**
   * Returns true if the iteration has more elements.
   * @return true if the iterator has more elements.
   */
  public boolean hasNext();

  /**
   * Returns the next element (successor) in the iteration.
   * @return the next node, or null if the iteration has no more elements.
   */
  public SegmentNode next();
}
