/*
 * Stand-in for Interpolation.SplineInterpolator of an outside numerical library that no registry
 * serves. Written from the calls in part 004 (lorneVio.Resampler, lorneVio.quant.InputFunction).
 * The natural cubic spline through the points comes from commons-math3. Past either end knot the
 * end piece of the spline is continued, because Resampler samples beyond the last point. Two
 * points give the straight line through them, one point a constant.
 */
package Interpolation;

import org.apache.commons.math3.analysis.interpolation.LinearInterpolator;
import org.apache.commons.math3.analysis.polynomials.PolynomialFunction;
import org.apache.commons.math3.analysis.polynomials.PolynomialSplineFunction;

import Interfaces.OneVariableFunction;
import Interfaces.PointSeries;

public class SplineInterpolator implements OneVariableFunction {

    private final double[] knots;
    private final PolynomialFunction[] pieces;

    public SplineInterpolator(PointSeries points) {
        int n = points.size();
        double[] x = new double[n];
        double[] y = new double[n];
        for (int i = 0; i < n; i++) {
            x[i] = points.xValueAt(i);
            y[i] = points.yValueAt(i);
        }
        if (n == 1) {
            knots = x;
            pieces = new PolynomialFunction[]{new PolynomialFunction(new double[]{y[0]})};
        } else {
            PolynomialSplineFunction spline = (n == 2)
                    ? new LinearInterpolator().interpolate(x, y)
                    : new org.apache.commons.math3.analysis.interpolation.SplineInterpolator().interpolate(x, y);
            knots = spline.getKnots();
            pieces = spline.getPolynomials();
        }
    }

    @Override
    public double value(double x) {
        // Piece i is written in (x - knots[i]); the first and last pieces also serve outside.
        int i = 0;
        while (i < pieces.length - 1 && x >= knots[i + 1]) {
            i++;
        }
        return pieces[i].value(x - knots[i]);
    }
}
