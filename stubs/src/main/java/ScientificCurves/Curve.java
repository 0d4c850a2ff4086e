/*
 * Stand-in for ScientificCurves.Curve of an outside numerical library that no registry serves.
 * Written from the calls in part 004 (lorneVio.quant.InputFunction): a growing list of (x, y)
 * points, kept in the order they are added.
 */
package ScientificCurves;

import java.util.ArrayList;

import Interfaces.PointSeries;

public class Curve implements PointSeries {

    private final ArrayList<double[]> points = new ArrayList<>();

    public Curve() {
    }

    public void addPoint(double x, double y) {
        points.add(new double[]{x, y});
    }

    @Override
    public int size() {
        return points.size();
    }

    @Override
    public double xValueAt(int index) {
        return points.get(index)[0];
    }

    @Override
    public double yValueAt(int index) {
        return points.get(index)[1];
    }
}
