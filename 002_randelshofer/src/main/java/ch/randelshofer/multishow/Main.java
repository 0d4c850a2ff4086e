/*
 * Entry point that hands a MultiShowApplicationModel to a FrameApplication and launches it with
 * the command-line arguments.
 */
package ch.randelshofer.multishow;

import org.jhotdraw.app.FrameApplication;

/**
 * Starts MultiShow: each file given on the command line opens in a window of its own.
 */
public class Main {

    public static void main(String[] args) {
        new FrameApplication(new MultiShowApplicationModel()).launch(args);
    }
}
