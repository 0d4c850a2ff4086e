/*
 * Reads applet parameters as strings or as booleans, with a default that is used only when the
 * parameter is absent.
 */
package ch.randelshofer.util;

import java.applet.Applet;

/**
 * Reads applet parameters, with defaults for absent values.
 */
public class Applets {

    private Applets() {
    }

    /** Returns the value of the parameter, or null if the applet has none. */
    public static String getParameter(Applet applet, String name) {
        return applet.getParameter(name);
    }

    /**
     * Returns the parameter as a boolean: "true" (in any case) is true, any other value false,
     * and an absent value gives the default.
     */
    public static boolean getParameter(Applet applet, String name, boolean defaultValue) {
        String value = applet.getParameter(name);
        // The value is trimmed first, so " TRUE " counts as true; "yes" or "1" count as false, not
        // as the default.
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }
}
