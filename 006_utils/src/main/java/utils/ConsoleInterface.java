/*
 * Declares the debug levels, none to full, that ConsoleReporter checks.
 */
package utils;

public interface ConsoleInterface {

    public enum DEBUG_STATE {
        none,
        partial,
        full
    }
}
