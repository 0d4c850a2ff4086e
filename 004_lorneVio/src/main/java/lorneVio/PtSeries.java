/*
 * Presents an array of y values as a point series with evenly spaced x = index × xStep; with xStep
 * 0.5, point 4 sits at x 2.0. The caller's array is kept, not copied, so later changes to it show
 * through.
 */
package lorneVio;

import Interfaces.PointSeries;

class PtSeries implements PointSeries {

    private final double[] yValues;
    private final double xStep;

    PtSeries(double x_step, double[] y_values) {
        this.xStep = x_step;
        this.yValues = y_values;
    }

    @Override
    public int size() {
        return this.yValues.length;
    }

    @Override
    public double xValueAt(int index) {
        return index * this.xStep;
    }

    @Override
    public double yValueAt(int index) {
        return this.yValues[index];
    }

}
