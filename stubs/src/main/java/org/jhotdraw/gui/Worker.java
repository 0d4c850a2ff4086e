/*
 * Stand-in for org.jhotdraw.gui.Worker, which no registry serves. Written from its callers in the
 * MultiShow viewer: construct() runs on the calling thread (run) or a new one (start), then
 * done(value) or failed(error), and finished() last, on the event dispatch thread.
 */
package org.jhotdraw.gui;

import javax.swing.SwingUtilities;

public abstract class Worker<T> implements Runnable {

    protected abstract T construct() throws Exception;

    protected void done(T value) {
    }

    protected void failed(Throwable error) {
        error.printStackTrace();
    }

    protected void finished() {
    }

    public void run() {
        try {
            final T value = construct();
            SwingUtilities.invokeLater(() -> {
                try {
                    done(value);
                } finally {
                    finished();
                }
            });
        } catch (final Throwable e) {
            SwingUtilities.invokeLater(() -> {
                try {
                    failed(e);
                } finally {
                    finished();
                }
            });
        }
    }

    public void start() {
        new Thread(this).start();
    }
}
