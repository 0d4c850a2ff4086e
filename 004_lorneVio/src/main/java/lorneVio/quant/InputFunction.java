package lorneVio.quant;

import Interfaces.OneVariableFunction;

import Interpolation.SplineInterpolator;

import Iterations.RombergIntegrator;

import ScientificCurves.Curve;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *
 * <h2>The InputFunction</h2>
 * Template for a class that implements the InputFunction abstract.
 * Defines some standard methods for interpolating, transforming, scaling and integrating
 * input function curves.
 */
public abstract class InputFunction {

    private static final Logger LOGGER = Logger.getLogger(InputFunction.class.getName());

    public enum TIME_SCALE { SECONDS, MINUTES };
    private enum INTERPOLATOR { Linear, Spline };

    /**
     * Linear is the default, and nothing in this class changes it.
     */
    private INTERPOLATOR Interpolator = INTERPOLATOR.Linear;
    /**
     * Precision handed to the Romberg integrator; it defaults to 1.0.
     */
    private double _precision = 1.0;

    private OneVariableFunction getInterpolator(Curve src) {
        switch (this.Interpolator) {
            case Linear:
                return new LinearInterpolator(src);
            case Spline:
                return new SplineInterpolator(src);
            default:
                // Unreachable while the enum has only two values; it falls back to linear.
                return new LinearInterpolator(src);
        }
    }

    public abstract Curve getPopulationCurve(TIME_SCALE timeScale);

    public OneVariableFunction getPopulationFunction(TIME_SCALE timeScale) {
        return this.getInterpolator(this.getPopulationCurve(timeScale));
    }

    // Returns a copy of src with the y values multiplied by transform
    public Curve getTransformedCurve(Curve src, double transform){
        // A new curve is built, so src is left unchanged.
        Curve result = new Curve();
        for (int t=0; t<src.size(); t++) {
            double x, y;
            x = src.xValueAt(t);
            y = src.yValueAt(t)*transform; // multiply y values by transform
            result.addPoint(x, y);
        }
        return result;
    }

    public OneVariableFunction getTransformedCurveAsFunction(Curve src, double transform) {
	return this.getInterpolator(this.getTransformedCurve(src, transform));
    }

    // Need to scale the Population curve to one we have measured.
    // The toScaleTo is a Curve measured at various timepoints.
    // Return the src scaled to the toScaleTo by the least-squares factor alpha.
    public Curve getScaledCurve(Curve src, Curve toScaleTo) {
	Curve scaled;
	double alpha;
	double x, y, popY;
	double CpYp, Cp2;
	OneVariableFunction _src = this.getInterpolator( src );
	CpYp = Cp2 = 0.0;
	// The population curve is sampled at the measured x values through the interpolator, so a
	// measured time outside the curve uses the nearest end value.
	for (int i=0; i < toScaleTo.size(); i++) {
	    x = toScaleTo.xValueAt(i);
	    y = toScaleTo.yValueAt(i);
	    LOGGER.log(Level.INFO,String.format("Scalar: X= %.3f, Y= %.3f",x,y));
	    popY = _src.value(x);
	    CpYp += (popY * y);
	    Cp2 += popY * popY;
	}
	// If toScaleTo is empty or the population is zero at every measured time, Cp2 is 0 and alpha
	// becomes NaN or infinite.
	alpha = CpYp / Cp2;
	LOGGER.log(Level.INFO,String.format("Scaled Function: Alpha= %.5f",alpha));
	scaled = new Curve();
	for ( int i=0; i < src.size(); i ++) {
	    x = src.xValueAt(i); y = src.yValueAt(i);
            y *= alpha;
            scaled.addPoint(x,y);
	    LOGGER.log(Level.INFO,String.format("X= %.3f, Y= %.3f",x,y));
	}
	return scaled;
    }

    public OneVariableFunction getScaledCurveAsFunction(Curve src, Curve toScaleTo) {
	return this.getInterpolator(this.getScaledCurve(src, toScaleTo));
    }

    public double getIntegrationPrecision() {
        return this._precision;
    }

    public void setIntegrationPrecision(double precision) {
        this._precision = precision;
    }

    // Integrate a function over a range of times using Romberg Integration
    public double IntegrateFunction(OneVariableFunction src, double start, double stop) {
        double result;
        RombergIntegrator integrator = new RombergIntegrator(src,start,stop);
        integrator.setDesiredPrecision(getIntegrationPrecision());
        // The result is returned even if the integration did not converge; convergence is only
        // logged.
        integrator.evaluate();
        result = integrator.getResult();
        LOGGER.log(Level.INFO,String.format("Function Integration[%3.1f,%3.1f]: %10.1f. Function %s in %d iterations.",
            start,stop,result,(integrator.hasConverged()? "converged" : "did not converge"),integrator.getIterations()));
        return result;
    }

}
