/*
 * Stand-in for org.monte.media.gui.Worker, which no registry serves. Written from its caller in
 * the PDF viewer: start() runs construct() on a new thread, then done(value) or failed(error) on
 * the event dispatch thread.
 */
package org.monte.media.gui;

import javax.swing.SwingUtilities;

public abstract class Worker<T> implements Runnable {

    /** Computes the value; runs off the event dispatch thread. */
    protected abstract T construct() throws Exception;

    /** Receives the value on the event dispatch thread. */
    protected void done(T value) {
    }

    /** Receives the error of construct() on the event dispatch thread. */
    protected void failed(Throwable error) {
        error.printStackTrace();
    }

    public void run() {
        try {
            final T value = construct();
            SwingUtilities.invokeLater(() -> done(value));
        } catch (final Throwable e) {
            SwingUtilities.invokeLater(() -> failed(e));
        }
    }

    /** Starts the worker on a new thread. */
    public void start() {
        new Thread(this).start();
    }
}
