/*
 * An immutable pair of a mean and a standard deviation, fixed at construction and returned
 * unchanged by the getters.
 */
package lorneVio.quant;

/**
 *
 * <h2>statistics</h2>
 * Mean and standard deviation of a set of voxels.
 */
public class statistics {

    private final double mean;
    private final double stDev;

    public statistics(double mean, double stdev) {
        this.mean = mean;
        this.stDev = stdev;
    }

    public double getMean() {
        return this.mean;
    }

    public double getStDev() {
        return this.stDev;
    }
}
