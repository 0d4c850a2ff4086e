/*
 * Checks SegmentTree on four segments with endpoints 1, 3, 5 and 8: insertion, removal, stabbing
 * and range queries, and pre-order and post-order walks of its nodes. Queries return indices into
 * the list given to the constructor, and these are sorted before comparing because their order is
 * not checked.
 */
package ch.randelshofer.segmenttree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.jupiter.api.Test;

class SegmentTreeTest {

  static class Seg implements Segment {
    final int start, end;
    Seg(int start, int end) { this.start = start; this.end = end; }
    public int getStart() { return start; }
    public int getEnd() { return end; }
  }

  /**
   * Sorts in place, so the comparison does not depend on the order the tree returns.
   */
  static List<Integer> sorted(ArrayList<Integer> l) {
    Collections.sort(l);
    return l;
  }

  /**
   * Records each node's [start,end] in the order the iterator yields them.
   */
  static String walk(SegmentTreeIterator it) {
    StringBuilder sb = new StringBuilder();
    while (it.hasNext()) {
      SegmentNode n = it.next();
      sb.append("[").append(n.getStart()).append(",").append(n.getEnd()).append("]");
    }
    return sb.toString();
  }

  @Test
  void insertRemoveQueryAndWalk() {
    ArrayList<Seg> segs = new ArrayList<Seg>(List.of(new Seg(1, 5), new Seg(3, 8), new Seg(5, 8), new Seg(1, 3)));
    SegmentTree<Seg> t = new SegmentTree<Seg>(segs);
    for (Seg s : segs) assertTrue(t.insert(s));
    assertEquals(List.of(0, 1, 3), sorted(t.stabbingQuery(3)));
    // Removes index 1, [3,8], so none of the later queries report it.
    assertTrue(t.remove(segs.get(1)));

    assertEquals(List.of(0, 3), sorted(t.stabbingQuery(1)));
    assertEquals(List.of(0, 3), sorted(t.stabbingQuery(3)));
    // Point 5 is the end of [1,5] and the start of [5,8], and both are hit.
    assertEquals(List.of(0, 2), sorted(t.stabbingQuery(5)));
    assertEquals(List.of(2), sorted(t.stabbingQuery(8)));
    assertEquals(List.of(0, 2), sorted(t.rangeQuery(5, 8)));
    assertEquals(List.of(0, 2, 3), sorted(t.rangeQuery(1, 8)));

    // The root [1,8] splits at 3, then [3,8] at 5; the leaves are the gaps between the sorted
    // endpoints.
    assertEquals("[1,8][1,3][3,8][3,5][5,8]", walk(SegmentTreePreorderIterator.IteratorInitialize(t)));
    assertEquals("[1,3][3,5][5,8][3,8][1,8]", walk(SegmentTreePostorderIterator.IteratorInitialize(t)));
  }

  @Test
  void queriesBetweenAndOutsideTheStoredEndpoints() {
    ArrayList<Seg> segs = new ArrayList<Seg>(List.of(new Seg(1, 5), new Seg(3, 8), new Seg(5, 8), new Seg(1, 3)));
    SegmentTree<Seg> t = new SegmentTree<Seg>(segs);
    for (Seg s : segs) assertTrue(t.insert(s));
    // Points below 1 and above 8 hit nothing.
    assertEquals(List.of(), sorted(t.stabbingQuery(0)));
    assertEquals(List.of(), sorted(t.stabbingQuery(9)));
    assertEquals(List.of(0, 1, 3), sorted(t.rangeQuery(2, 4)));
    assertEquals(List.of(1, 2), sorted(t.rangeQuery(6, 7)));
    assertEquals(List.of(0, 1, 2, 3), sorted(t.rangeQuery(0, 9)));
    // An empty tree answers any query with an empty list.
    assertEquals(List.of(), sorted(new SegmentTree<Seg>(new ArrayList<Seg>()).stabbingQuery(1)));
  }
}
