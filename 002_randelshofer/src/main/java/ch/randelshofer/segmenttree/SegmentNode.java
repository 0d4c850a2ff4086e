package ch.randelshofer.segmenttree;

import java.util.ArrayList;

/**
 * This class represents a node of a segment tree. It covers an interval
 * and holds the segments associated with that interval.
 */
public class SegmentNode<T extends Segment> {

  /** 
   * Start of the interval representing by this node.
   */  
  private int start = 0;

  /** 
   * End of the interval representing by this node.
   */  
  private int end = 0;

  /**
   * Link to the left node from this segment tree node. Can be equal to null
   */
  private SegmentNode leftSon = null;

  /**
   * Link to the right node from this segment tree node. Can be equal to null
   */
  private SegmentNode rightSon = null;

  /**
   * Node data of the segment tree
   */
  private ArrayList<T> data = null;

  /** 
   * Constructor, makes a blank node covering an segment starting
   * at start and ending at end
   */
  public SegmentNode(int start, int end) {
    this.start = start;
    this.end = end;
    // The list is created here, so insertData, removeData and getData never see a null list.
    this.data = new ArrayList<T>();
  }

  /**
   * Return the starting point of the segment represented by this node
   *
   * @return Starting point of the segment represented by this node
   */
  public int getStart() {
    return this.start;
  }

  /**
   * Return the ending point of the segment represented by this node
   *
   * @return Ending point the segment represented by this node
   */
  public int getEnd() {
    return this.end;
  }

  /**
   * Return the left son or null if there is none
   * @return Left son or null if there is none
   */
  public SegmentNode leftSon() {
    return this.leftSon;
  }

  /**
   *  Return the right son or null if there is none
   * @return Right son or null if there is none
   */
  public SegmentNode rightSon() {
    return this.rightSon;
  }

  /**
   * Insert a segment
   * @param segment
   */
  public void insertData(T segment) {
    // Duplicates are kept, so inserting the same segment twice stores it twice.
    this.data.add(segment);
  }

  /**
   * Remove a segment
   * @param segment
   */
  public void removeData(T segment) {
    // ArrayList.remove(Object) drops only the first element equal to the segment. A segment
    // inserted twice keeps one copy.
    this.data.remove(segment);
  }

  /**
   * Return an ArrayList with the data associated to this node
   *
   * @return ArrayList with the data associated to this node
   */
  public ArrayList getData() {
    // This is the node's own list, not a copy, so changes made through it change the node's
    // contents.
    return data;
  }

  /**
   * Set the left son of this segment tree node
   * @param leftSon Node to be set as the left son
   */	
  public void setLeftSon(SegmentNode leftSon) {
    this.leftSon = leftSon;
  }

  /**
   * Set the right son of this segment tree node
   * @param rightSon Node to be set as the right son
   */
  public void setRightSon(SegmentNode rightSon) {
    this.rightSon = rightSon;
  }

  /**
   * Return the number of segments associated with the node
   *
   * @return The number of segments associated with the node
   */
  public int getNumEdges() {
    // This counts the stored entries, duplicates included.
    return data.size();
  }
}
