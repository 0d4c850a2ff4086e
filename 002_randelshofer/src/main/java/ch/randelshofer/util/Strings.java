/*
 * Holds string helpers used for display text, such as camel case names turned into words.
 */
package ch.randelshofer.util;

/**
 * String utilities.
 */
public class Strings {

    private Strings() {
    }

    /**
     * Splits a camel case word into words: "ImageWidth" becomes "Image Width", and a run of
     * capitals stays together, so "JPEGInterchangeFormat" becomes "JPEG Interchange Format".
     */
    public static String camelToWords(String s) {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // A space goes before a capital that isn't first and doesn't follow a space, when the
            // previous character is lowercase or the next one is. In "JPEGInterchange" the "E"
            // after "P" gets none because "G" follows, but "I" gets one because "n" follows. An
            // empty string gives an empty string.
            if (i > 0 && Character.isUpperCase(c) && s.charAt(i - 1) != ' '
                    && (Character.isLowerCase(s.charAt(i - 1))
                    || (i + 1 < s.length() && Character.isLowerCase(s.charAt(i + 1))))) {
                buf.append(' ');
            }
            buf.append(c);
        }
        return buf.toString();
    }
}
