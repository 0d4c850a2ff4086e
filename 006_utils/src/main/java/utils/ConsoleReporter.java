/*
 * Prints debug text to standard output only while the state is full; none and partial both print
 * nothing.
 */
package utils;

public class ConsoleReporter implements ConsoleInterface {

    private DEBUG_STATE myState = DEBUG_STATE.none;

    public void Console() {
        myState = DEBUG_STATE.none;
    }

    public void Console(DEBUG_STATE aDebugState) {
        myState = aDebugState;
    }

    /**
     * Returns the previous state so a caller can restore it later.
     */
    public DEBUG_STATE changeState(DEBUG_STATE aDebugState) {
        DEBUG_STATE oldState = myState;
        myState = aDebugState;
        return oldState;
    }

    public void printMsg(Object... args) {
        if (myState == DEBUG_STATE.full) {
            String msg = "";
            for (Object s : args) {
                // Arguments are joined by toString with no separator, and a null argument throws
                // NullPointerException.
                msg += s.toString();
            }
            System.out.print(msg);
        }
    }
}
