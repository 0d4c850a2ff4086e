/*
 * Stand-in for Interfaces.PointSeries of an outside numerical library that no registry serves.
 * Written from the calls in part 004 (lorneVio.PtSeries, lorneVio.quant): a series of (x, y)
 * points read by index.
 */
package Interfaces;

public interface PointSeries {

    int size();

    double xValueAt(int index);

    double yValueAt(int index);
}
