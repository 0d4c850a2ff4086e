/*
 * Holds the figures that one VOI sampling produced; values go in through setters, and only the
 * extremes, the mean and the standard deviation can be read back. Every field is zero until it is
 * set, and no setter checks the others, so nothing keeps minimum, mean and maximum in order.
 */
package lorneVio.quant;

/**
 *
 * <h2>VOISample</h2>
 * The statistics of one sampled VOI: the value at its centre (target), the extremes, the mean,
 * standard deviation and median weighted by density, the same weighted by the filter values
 * (RMean, RStDeviation), the sampler's volume and the summed density (count).
 */
public class VOISample {

    private double target;
    private double maximum;
    private double minimum;
    private double mean;
    private double rMean;
    private double stDeviation;
    private double rStDeviation;
    private double median;
    private double volume;
    private int count;

    public void setTarget(double target) {
        this.target = target;
    }

    public void setMaximum(double maximum) {
        this.maximum = maximum;
    }

    public double getMaximum() {
        return this.maximum;
    }

    public void setMinimum(double minimum) {
        this.minimum = minimum;
    }

    public double getMinimum() {
        return this.minimum;
    }

    public void setMean(double mean) {
        this.mean = mean;
    }

    public double getMean() {
        return this.mean;
    }

    public void setRMean(double rMean) {
        this.rMean = rMean;
    }

    public void setStDeviation(double stDeviation) {
        this.stDeviation = stDeviation;
    }

    public double getStDeviation() {
        return this.stDeviation;
    }

    public void setRStDeviation(double rStDeviation) {
        this.rStDeviation = rStDeviation;
    }

    public void setMedian(double median) {
        this.median = median;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
