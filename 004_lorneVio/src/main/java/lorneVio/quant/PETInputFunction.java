/*
 * Samples a closed-form plasma curve at fixed times into a new Curve on each call. Samples fall
 * every 0.05 min before 2 min, every 0.5 min before 10 min and every minute up to 120 min, 167
 * points in all. A time scale in seconds multiplies only the x values by 60.
 */
package lorneVio.quant;

import ScientificCurves.Curve;

/**
 *
 * <h2>PETInputFunction</h2>
 * Population PET ([18F]FDG) plasma input function.
 * <p>
 * The numbers are the plasma input model of Feng, Huang and Wang (Models for computer simulation
 * studies of input functions for tracer kinetic modeling with positron emission tomography, Int J
 * Biomed Comput 1993;32:95-110) with its published parameters, t in minutes and no delay:<br>
 * Cp(t) = (A1 t - A2 - A3) exp(L1 t) + A2 exp(L2 t) + A3 exp(L3 t)<br>
 * A1 = 851.1225 uCi/mL/min, A2 = 21.8798 uCi/mL, A3 = 20.8113 uCi/mL,
 * L1 = -4.133859 /min, L2 = -0.01043449 /min, L3 = -0.1190996 /min.
 * </p>
 * The curve is sampled every 0.05 min up to 2 min, every 0.5 min up to 10 min and every minute up
 * to 120 min; with SECONDS the times are given in seconds, the concentrations stay the same.
 */
public class PETInputFunction extends InputFunction {

    private static final double A1 = 851.1225;
    private static final double A2 = 21.8798;
    private static final double A3 = 20.8113;
    private static final double L1 = -4.133859;
    private static final double L2 = -0.01043449;
    private static final double L3 = -0.1190996;

    /**
     * At t = 0 the terms cancel: (0 - A2 - A3) + A2 + A3 = 0, so the curve starts at zero.
     */
    private static double concentration(double minutes) {
        return (A1 * minutes - A2 - A3) * Math.exp(L1 * minutes)
                + A2 * Math.exp(L2 * minutes) + A3 * Math.exp(L3 * minutes);
    }

    @Override
    public Curve getPopulationCurve(TIME_SCALE timeScale) {
        double xScale = (timeScale == TIME_SCALE.SECONDS) ? 60.0 : 1.0;
        Curve curve = new Curve();
        // Each loop stops one step before the next range begins, so 2.0 and 10.0 are sampled once:
        // 40 points over 0..1.95, 16 over 2..9.5 and 111 over 10..120.
        for (int i = 0; i < 40; i++) {
            double t = i * 0.05;
            // Concentrations are always computed in minutes; only the stored x is scaled.
            curve.addPoint(t * xScale, concentration(t));
        }
        for (int i = 0; i < 16; i++) {
            double t = 2.0 + i * 0.5;
            curve.addPoint(t * xScale, concentration(t));
        }
        for (int i = 0; i <= 110; i++) {
            double t = 10.0 + i;
            curve.addPoint(t * xScale, concentration(t));
        }
        return curve;
    }
}
