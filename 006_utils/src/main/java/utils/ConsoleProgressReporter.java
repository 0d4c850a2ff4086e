/*
 * Shows a console spinner: each successful update overwrites the previous character with a
 * backspace and the next marker. It counts those updates for a closing summary line, and it builds
 * a starred banner around a title.
 */
package utils;

import java.util.Collections;

public class ConsoleProgressReporter {

    private int Progress;
    private String[] ProgressMarkers = {"-", "\\", "|", "/"};

    public void ConsoleProgressReporter() {
        this.Progress = 0;
    }

    public boolean Update(boolean status) {
        if (status) {
            // Progress counts successful calls, and modulo 4 cycles through the markers -, \, |, /
            // in order.
            System.out.print("\b".concat(ProgressMarkers[Progress++ % ProgressMarkers.length]));
        } else {
            System.err.print("\b".concat("Error!\n"));
        }

        return status;
    }

    public void Cleanup(boolean report_stats, String eventDescription) {
        if (report_stats) {
            System.out.println("\b".concat(Integer.toString(Progress)).concat(" ").concat(eventDescription));
        } else {
            System.out.println("\b");
        }
    }

    public static String getMarquee(String text, int width) {
        String eol = System.getProperty("line.separator");

        String buffer = String.join("", Collections.nCopies(width, "*"));
        // Example: width 20 and text "Hi" give (20-2-2)/2 = 8 stars per side, so the title line is
        // 20 characters. An odd remainder makes the title one shorter than the border, and text
        // longer than width-2 makes nCopies throw.
        String border = String.join("", Collections.nCopies((width - 2 - text.length()) / 2, "*"));

        String title = String.format("%s %s %s", border, text, border);

        return (eol + buffer + eol + title + eol + buffer + eol);
    }

}
