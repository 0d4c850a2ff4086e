/*
 * Evaluates a piecewise-linear curve through a point series sorted by ascending x, clamping to the
 * end y values outside its x range.
 */
package lorneVio.quant;

import Interfaces.OneVariableFunction;
import Interfaces.PointSeries;

/**
 *
 * <h2>LinearInterpolator</h2>
 * <p>
 * Linear Interpolator for two-dimensional (x,y) coordinates.
 * </p>
 *
 */
public class LinearInterpolator implements OneVariableFunction {

    protected PointSeries points;

    public LinearInterpolator(PointSeries pts) {
        this.points = pts;
    }

    @Override
    public double value(double x) {
	int i;
	if (x < this.points.xValueAt(0)) {
	    return this.points.yValueAt(0); // extrap
	} else if (x > this.points.xValueAt(this.points.size()-1)) {
	    return this.points.yValueAt(this.points.size()-1);
	}

	// Stops at the first x not below the argument, so points i-1 and i bracket it.
	for (i=1; this.points.xValueAt(i) < x; i++)
	    ;
	double frac = (x - this.points.xValueAt(i-1))/(this.points.xValueAt(i) - this.points.xValueAt(i-1));
	// Between (0,0) and (10,20), x=5 gives frac 0.5 and value 10.
	return frac*this.points.yValueAt(i) + (1.0 - frac)*this.points.yValueAt(i-1);
    }
}
