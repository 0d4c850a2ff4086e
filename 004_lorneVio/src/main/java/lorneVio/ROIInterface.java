/*
 * Declares the ROIComparator enum with constants MAXVALUE and PEAKVALUE.
 */
package lorneVio;

public interface ROIInterface {

    public static enum ROIComparator {
        MAXVALUE,
        PEAKVALUE
    }
}
