/*
 * Checks that DateAndTime parses DICOM date and time strings into a Calendar and formats the date
 * back, and that SpinnerTools leaves a spinner unchanged when given a value outside its model's
 * bounds.
 */
package utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Calendar;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import org.junit.jupiter.api.Test;

class UtilsTest {

    @Test
    void dicomDateTimeRoundTrip() {
        // "134501.250" gives hour 13.
        Calendar c = DateAndTime.DateTimeStr2Calendar("20240315", "134501.250");
        assertEquals(2024, c.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, c.get(Calendar.MONTH));
        assertEquals(13, c.get(Calendar.HOUR_OF_DAY));
        assertEquals("20240315", DateAndTime.Calendar2DicomDateString(c));
        assertEquals(1970, DateAndTime.DateStr2Calendar("").get(Calendar.YEAR));
    }

    @Test
    void spinnerIgnoresValuesOutsideItsBounds() {
        JSpinner spinner = new JSpinner(new SpinnerNumberModel(5, 0, 10, 1));
        SpinnerTools.setValue(spinner, 7);
        assertEquals(7, SpinnerTools.getValue(spinner).intValue());
        // 11 is above the maximum of 10 and -1 below the minimum of 0, so neither changes the 7.
        SpinnerTools.setValue(spinner, 11);
        SpinnerTools.setValue(spinner, -1);
        assertEquals(7, SpinnerTools.getValue(spinner).intValue());
    }
}
