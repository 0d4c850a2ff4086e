package utils;

import java.util.Calendar;

/**
 * A set of methods to deal with date and time based operations.
 *
 */
public class DateAndTime {

    /**
     * Convert a DICOM based date string to Java Calendar.
     *
     * @param dateStr date string in the format yyyyMMdd
     * @return Calendar object of the DICOM date string
     */
    public static Calendar DateStr2Calendar(String dateStr) {
        // Starts from the current instant; clear() then zeroes every field so an empty date yields
        // the epoch rather than now.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();

        // Empty input returns the cleared calendar. A null string throws, and any non-empty string
        // shorter than six characters throws from substring.
        if (!dateStr.isEmpty()) {
            String yearStr = dateStr.substring(0, 4);
            String monthStr = dateStr.substring(4, 6);
            // The day takes everything after position 6, so "2024031" parses day 1 and trailing
            // text makes parseInt throw.
            String dayStr = dateStr.substring(6);
            // Calendar months are zero based, so "20240315" sets month 2 for March.
            calendar.set(Integer.parseInt(yearStr), Integer.parseInt(monthStr) - 1, Integer.parseInt(dayStr));
        }
        return calendar;
    }

    /**
     * Convert a DICOM based date and time string pair to Java Calendar.
     *
     * @param dateStr date string in the format yyyyMMdd
     * @param timeStr time string in the format hhmmss.ffffff
     * @return Calendar object of the DICOM date string
     */
    public static Calendar DateTimeStr2Calendar(String dateStr, String timeStr) {
        // Cleared so an empty date gives the epoch, and so milliseconds stay zero when a time is
        // set.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();

        if (!dateStr.isEmpty()) {
            String yearStr = dateStr.substring(0, 4);
            String monthStr = dateStr.substring(4, 6);
            String dayStr = dateStr.substring(6);

            // Only hhmmss is read; any fractional ".ffffff" part is ignored. Time is used only
            // when a date is present.
            if (!timeStr.isEmpty()) {
                String hourStr = timeStr.substring(0, 2);
                String minStr = timeStr.substring(2, 4);
                String secStr = timeStr.substring(4, 6);
                calendar.set(Integer.parseInt(yearStr), Integer.parseInt(monthStr) - 1, Integer.parseInt(dayStr),
                        Integer.parseInt(hourStr), Integer.parseInt(minStr), Integer.parseInt(secStr));
            } else {
                calendar.set(Integer.parseInt(yearStr), Integer.parseInt(monthStr) - 1, Integer.parseInt(dayStr));
            }
        }
        return calendar;
    }

    /**
     * Convert a DICOM based Date-Time string to Java Calendar.
     *
     * @param datetimeStr date-time string in the form yyyyMMddhhmmss
     * @return Calendar object of the DICOM date-time string
     */
    public static Calendar DateTimeStr2Calendar(String datetimeStr) {

        // Empty parts make the two-argument overload return the cleared calendar.
        String dateStr = "";
        String timeStr = "";

        if (!datetimeStr.isEmpty()) {
            // Input must be at least eight characters; "20240315101500" splits into "20240315" and
            // "101500".
            dateStr = datetimeStr.substring(0, 8);

            timeStr = datetimeStr.substring(8);
        }
        return DateTimeStr2Calendar(dateStr, timeStr);
    }

    /**
     * Convert a DICOM based time string to Java Calendar.
     * @param timeStr time string in the format hhmmss
     * @return Calendar representation of the time string, or <code>null</code>
     * is time string is zero length.
     */
    public static Calendar TimeStr2Calendar(String timeStr) {
        // Unlike the date methods, empty input returns null, not a cleared calendar.
        if (!timeStr.isEmpty()) {
            String hours = timeStr.substring(0, 2);
            String minutes = timeStr.substring(2, 4);
            String seconds = timeStr.substring(4, 6);

            // Not cleared, so the date and milliseconds are today's; only the hour, minute and
            // second come from the string.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hours));
            calendar.set(Calendar.MINUTE, Integer.parseInt(minutes));
            calendar.set(Calendar.SECOND, Integer.parseInt(seconds));
            return calendar;
        } else {
            return null;
        }
    }

    /**
     * Convert a Java Calendar into a DICOM date string of the format yyyyMMdd
     *
     * @param calendar Java Calender object of a particular instant in time
     * @return DICOM compliant date string of the format yyyyMMdd
     */
    public static String Calendar2DicomDateString(Calendar calendar) {

        int year = calendar.get(Calendar.YEAR);
        // Adds one to turn the zero-based Calendar month back into 1 to 12.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // The year is not padded, so years below 1000 give fewer than eight characters.
        String result = Integer.toString(year);
        if (month < 10) {
            result = result.concat("0");
        }
        result = result.concat(Integer.toString(month));
        if (day < 10) {
            result = result.concat("0");
        }
        result = result.concat(Integer.toString(day));

        return result;
    }

    /**
     * Convert a Calendar into a DICOM time string of the format hhmmss.ffffff
     *
     * @param calendar Calendar object of a particular instant in time
     * @return DICOM time string of the format hhmmss.ffffff
     */
    public static String Calendar2DicomTimeString(Calendar calendar) {
        String result = "";

        // Get the time information.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        if (hour < 10) {
            result = "0";
        }
        result = result.concat(Integer.toString(hour));

        if (minute < 10) {
            result = result.concat("0");
        }
        result = result.concat(Integer.toString(minute));

        if (second < 10) {
            result = result.concat("0");
        }
        result = result.concat(Integer.toString(second));

        // The fraction is always written as zeros; milliseconds are dropped.
        result = result.concat(".000000");

        return result;
    }

    /**
     * Get the current date / time as a Java Calendar object.
     *
     * @return the current date / time as a Calendar object
     */
    public static Calendar getRightNow() {
        return Calendar.getInstance();
    }

    private static long lastInstanceUID = 0;

    /**
     * Returns a long (up to 15 integers) string based on the Milliseconds value.
     *
     * @return string based on millisecond time.
     */
    public static synchronized String getInstanceUID() {
        Calendar now = getRightNow();
        // Calls in the same millisecond get successive values, so each string is distinct.
        long uid = Math.max(now.getTimeInMillis(), lastInstanceUID + 1);
        lastInstanceUID = uid;
        return Long.toString(uid);
    }

    /**
     * Returns a long integer based on the Milliseconds value and a specific
     * length.
     *
     * @param length length of the numeric string
     * @return string based on millisecond time of a particular length.
     */
    public static String getInstanceUID(int length) {
        String uid = getInstanceUID();
        if (uid.length() > length) {
            // Keeps the rightmost, fastest-changing digits; a 13-digit value cut to 6 keeps its
            // last 6.
            uid = uid.substring(uid.length() - length);
        } else if (uid.length() < length) {
            // Left-pads with zeros up to the requested length.
            while (uid.length() < length) {
                uid = "0" + uid;
            }
        }

        return uid;
    }

    /**
     * Create a DICOM date-time string (yyyyMMddhhmmss) from a Java
     * Calendar object.
     *
     * @param calendar Java Calendar object
     * @return a DICOM based date-time string (yyyyMMddhhmmss) from a
     * Java Calendar object
     */
    public static String Calendar2DicomDateTimeString(Calendar calendar) {

        String dtString = Calendar2DicomDateString(calendar).concat(Calendar2DicomTimeString(calendar));

        // The time part always ends in ".000000", so this strips it and leaves yyyyMMddhhmmss.
        if (dtString.contains(".")) {
            String[] dtStrings = dtString.split("\\.");

            String returnStr = dtStrings[0];

            return returnStr;
        }

        return dtString;
    }

    /**
     * Returns the number of days between the two dates. Note that
     * <code>startDate</code> is advanced up to <code>endDate</code>.
     *
     * @param startDate the first date of the range
     * @param endDate the final date of the range
     * @return the number of dates between the two dates.
     */
    public static long getDaysBetween(Calendar startDate, Calendar endDate) {
        long daysBetween = 0;
        // Counts whole-day steps, so a partial day counts as one and an end before the start gives
        // 0.
        while (startDate.before(endDate)) {
            startDate.add(Calendar.DAY_OF_MONTH, 1);
            daysBetween++;
        }
        return daysBetween;
    }

    /**
     * Get the difference in seconds between two time periods.
     *
     * @param startTime in Calendar format yyyy/mm/dd hh:mm:ss.SS
     * @param stopTime in Calendar format yyyy/mm/dd hh:mm:ss.SS
     * @return the time period between start and stop in seconds.
     */
    public static double getDiffInSeconds(Calendar startTime, Calendar stopTime) {

        long milliseconds = stopTime.getTimeInMillis() - startTime.getTimeInMillis();

        // 1500 ms gives 1.5.
        return milliseconds / 1000.0;
    }
}
