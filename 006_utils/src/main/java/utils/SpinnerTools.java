package utils;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Convenience given Swing's numeric complexity.
 *
 * This class allows for a more type safe set and get for spinners backed by
 * a SpinnerNumberModel.
 *
 */
public class SpinnerTools {

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void setValue(JSpinner theSpinner, Number theNumber) {
        // Throws ClassCastException if the spinner does not use a number model.
        SpinnerNumberModel snm = (SpinnerNumberModel) theSpinner.getModel();

        // First is the passed number larger than the minimum allowable?
        // Then is the passed number more than the maximum allowable?
        
        if (((snm.getMinimum() == null) || (((Comparable) snm.getMinimum()).compareTo(theNumber) <= 0)) && ((snm.getMaximum() == null) || (((Comparable) snm.getMaximum()).compareTo(theNumber) >= 0))) {
            // Okay, let's set the value or the spinner.
            snm.setValue(theNumber);
        }
    }

    public static Number getValue(JSpinner theSpinner) {
        SpinnerNumberModel snm = (SpinnerNumberModel) theSpinner.getModel();

        return (snm.getNumber());

    }
}
