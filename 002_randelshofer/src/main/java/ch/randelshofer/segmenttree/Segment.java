package ch.randelshofer.segmenttree;

/**
 * A segment that can be stored in a segment tree.
 */
public interface Segment {

  /**
   * Return the starting point of the segment
   * @return Starting point of the segment
   */
  public int getStart();

  /**
   * Return the ending point of the segment
   * @return Ending point of the segment
   */
  public int getEnd();
}
