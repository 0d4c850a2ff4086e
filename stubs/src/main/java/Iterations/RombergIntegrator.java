/*
 * Stand-in for Iterations.RombergIntegrator of an outside numerical library that no registry
 * serves. Written from the calls in part 004 (lorneVio.quant.InputFunction). The integration is
 * commons-math3's Romberg integrator; the desired precision is its relative accuracy. When it
 * does not converge within the iteration limit, hasConverged is false and the result is NaN.
 */
package Iterations;

import org.apache.commons.math3.analysis.integration.BaseAbstractUnivariateIntegrator;
import org.apache.commons.math3.exception.MathIllegalStateException;

import Interfaces.OneVariableFunction;

public class RombergIntegrator {

    private static final int MAX_ITERATIONS = 20;

    private final OneVariableFunction function;
    private final double from;
    private final double to;
    private double desiredPrecision = 1e-6;
    private double result = Double.NaN;
    private boolean converged = false;
    private int iterations = 0;

    public RombergIntegrator(OneVariableFunction function, double from, double to) {
        this.function = function;
        this.from = from;
        this.to = to;
    }

    public void setDesiredPrecision(double precision) {
        this.desiredPrecision = precision;
    }

    public void evaluate() {
        org.apache.commons.math3.analysis.integration.RombergIntegrator integrator
                = new org.apache.commons.math3.analysis.integration.RombergIntegrator(desiredPrecision,
                        BaseAbstractUnivariateIntegrator.DEFAULT_ABSOLUTE_ACCURACY,
                        BaseAbstractUnivariateIntegrator.DEFAULT_MIN_ITERATIONS_COUNT, MAX_ITERATIONS);
        try {
            result = integrator.integrate(Integer.MAX_VALUE, function::value, from, to);
            converged = true;
        } catch (MathIllegalStateException ex) {
            result = Double.NaN;
            converged = false;
        }
        iterations = integrator.getIterations();
    }

    public double getResult() {
        return result;
    }

    public boolean hasConverged() {
        return converged;
    }

    public int getIterations() {
        return iterations;
    }
}
