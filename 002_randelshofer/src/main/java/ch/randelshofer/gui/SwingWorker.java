/*
 * Runs construct on a new thread each time start is called, stores its result in a volatile field,
 * then queues finished on the event dispatch thread.
 */
package ch.randelshofer.gui;

import javax.swing.SwingUtilities;

/**
 * Runs construct() on a thread of its own, keeps its result for getValue(), and then calls
 * finished() on the event dispatch thread.
 */
public abstract class SwingWorker {
    /**
     * Volatile so the value written by the worker thread is seen by the dispatch thread and other
     * readers.
     */
    private volatile Object value;

    /** Computes the value to be returned by getValue. */
    public abstract Object construct();

    /** Called on the event dispatch thread after construct has returned. */
    public void finished() {
    }

    /** The value that construct returned, or null while it runs. */
    public Object getValue() {
        return value;
    }

    /** Starts the worker thread. */
    public void start() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    value = construct();
                } finally {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            finished();
                        }
                    });
                }
            }
        }).start();
    }
}
