/*
 * Keeps every added value in insertion order and answers threshold counts and statistics of the n
 * largest values, each computed afresh from a sorted copy.
 */
package lorneVio.quant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 *
 * <h2>SetOfDoubles</h2>
 * Collects values (repeats kept) and reports on the largest of them.
 */
public class SetOfDoubles {

    private final ArrayList<Double> entries = new ArrayList<>();

    public void addEntry(double value) {
        entries.add(value);
    }

    /**
     * Counts the entries at or above threshold.
     */
    public int getNumOver(double threshold) {
        int count = 0;
        for (double value : entries) {
            // The test is inclusive, so a value equal to threshold counts; NaN entries never
            // count.
            if (value >= threshold) {
                count++;
            }
        }
        return count;
    }

    /**
     * Mean of the n largest entries; n must not exceed the number of entries.
     */
    public double getMeanOfTop(int n) {
        double sum = 0.0;
        for (double value : getTop(n)) {
            sum += value;
        }
        // For entries 1, 5 and 3 with n = 2, the values 5 and 3 are used and the mean is 4; n = 0
        // gives 0/0, which is NaN.
        return sum / n;
    }

    /**
     * Population standard deviation of the n largest entries, as getStatistics in MatrixOps.
     */
    public double getSdOfTop(int n) {
        double mean = getMeanOfTop(n);
        double sumsqr = 0.0;
        for (double value : getTop(n)) {
            sumsqr += (value - mean) * (value - mean);
        }
        // Divides by n, not n - 1: for 5 and 3 the mean is 4 and the result is sqrt(2 / 2) = 1.
        return Math.sqrt(sumsqr / n);
    }

    private List<Double> getTop(int n) {
        ArrayList<Double> sorted = new ArrayList<>(entries);
        sorted.sort(Collections.reverseOrder());
        // subList throws IndexOutOfBoundsException when n is negative or exceeds the number of
        // entries; entries itself stays in insertion order because a copy is sorted.
        return sorted.subList(0, n);
    }
}
