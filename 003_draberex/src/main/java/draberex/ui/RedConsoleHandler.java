/*
 * Prints each loggable record, formatted by SimpleFormatter, to System.err as it stands at that
 * call, flushing after every record so output reaches a redirected stream at once.
 */
package draberex.ui;

import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

/**
 * Console log handler that writes each record to whatever System.err is at the time of the
 * record (unlike java.util.logging.ConsoleHandler, which keeps the stream it found when it was
 * made), so that the Messages tab's redirection of System.err catches log lines too.
 */
public class RedConsoleHandler extends Handler {

    public RedConsoleHandler() {
        setFormatter(new SimpleFormatter());
    }

    @Override
    public void publish(LogRecord record) {
        // isLoggable applies the handler's level and filter; records it rejects are dropped
        // without output.
        if (isLoggable(record)) {
            System.err.print(getFormatter().format(record));
            System.err.flush();
        }
    }

    @Override
    public void flush() {
        System.err.flush();
    }

    @Override
    public void close() {
        flush();
    }
}
