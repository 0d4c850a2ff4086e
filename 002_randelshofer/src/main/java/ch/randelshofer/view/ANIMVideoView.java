/*
 * Shows an IFF ANIM as a list of frames and plays them with a single-shot Swing timer.
 * setCommandContext decodes all frames, fills the list and computes each frame's display time.
 * Play and Loop start the timer with the delay of the selected frame, and each tick calls
 * nextFrame, which selects the next frame and restarts the timer with that frame's delay. dispose
 * stops the timer before it clears the delays, so no tick runs against an empty table.
 */
package ch.randelshofer.view;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.activation.DataHandler;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.Timer;

import org.jhotdraw.util.Images;
import org.monte.media.anim.ANIMDecoder;

/**
 * Shows the frames of an IFF ANIM: the frame list at the left, the frame selected in the image
 * panel, and Play, Loop and Stop controls that step through the frames at their rate.
 */
public class ANIMVideoView extends ImageView implements ActionListener {
    /** The display time of each frame in milliseconds. */
    private int[] delays = new int[0];
    /**
     * Fires once per frame; each start gets the display time of the frame that is showing.
     */
    private Timer timer;
    /**
     * Set by the last Play or Loop; decides whether nextFrame wraps at the end.
     */
    private boolean isLooping;

    public ANIMVideoView() {
        add(createPlayControls(this), BorderLayout.SOUTH);

        // The timer runs on the Swing event thread, so nextFrame can change the selection
        // directly.
        timer = new Timer(0, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                nextFrame();
            }
        });
        // Without repeats each frame keeps its own delay, since nextFrame restarts the timer with
        // a new initial delay.
        timer.setRepeats(false);
    }

    /** Decodes the frames; data that is no ANIM throws. */
    @Override
    public void setCommandContext(String verb, DataHandler dh) throws IOException {
        // dispose clears the frames and delays of a previous file before the new one is read.
        dispose();
        if (dh != null) {
            InputStream in = dh.getInputStream();
            ArrayList<BufferedImage> frames;
            ANIMDecoder decoder;
            try {
                decoder = new ANIMDecoder(in);
                frames = decoder.produce();
            } finally {
                // The stream is closed even when decoding throws, and then nothing is added to the
                // list.
                in.close();
            }
            delays = new int[frames.size()];
            DefaultListModel model = (DefaultListModel) imageList.getModel();
            // Each frame's time in 1/60 s becomes milliseconds, multiplied before the division and
            // with 1 as the least: a relative time of 3 gives 3 * 1000 / 60 = 50 ms, and 0 gives
            // 16 ms.
            for (int i = 0; i < frames.size(); i++) {
                // Frames are timed in 1/60 s.
                delays[i] = Math.max(1, decoder.getRelTime(i)) * 1000 / 60;
                model.addElement(new ImageListItem(frames.get(i),
                        new ImageIcon(Images.getScaledInstance(frames.get(i), 128, -1))));
            }
            // The frame list is only shown when there is more than one frame to step through.
            if (frames.size() > 1) {
                imageList.setFixedCellWidth(128);
                listScrollPane.setPreferredSize(new Dimension(150, 128));
                listScrollPane.setVisible(true);
            }
            // Selecting the first frame makes it the one that is shown.
            imageList.setSelectedIndex(0);
        }
    }

    public void actionPerformed(ActionEvent event) {
        String command = event.getActionCommand();
        // Every button stops a running playback first, so Stop needs no branch of its own and Play
        // never runs two sequences.
        timer.stop();
        if (command.equals("play") || command.equals("loop")) {
            isLooping = command.equals("loop");
            // Playback at or past the last frame starts over: with 5 frames and frame 4 selected
            // it begins at frame 0.
            if (imageList.getSelectedIndex() >= delays.length - 1) {
                imageList.setSelectedIndex(0);
            }
            // A view without frames has no delay to start with, so the timer stays stopped.
            if (delays.length > 0) {
                // The selected frame stays up for its own time before nextFrame moves on.
                timer.setInitialDelay(delays[imageList.getSelectedIndex()]);
                timer.start();
            }
        }
    }

    /** Shows the next frame; at the end, starts over while looping and stops otherwise. */
    private void nextFrame() {
        // With 5 frames and frame 4 selected, next is 5, which is past the end: playback stops, or
        // while looping goes back to frame 0.
        int next = imageList.getSelectedIndex() + 1;
        if (next >= delays.length) {
            if (!isLooping) {
                return;
            }
            next = 0;
        }
        imageList.setSelectedIndex(next);
        // Scrolls the list so the frame being shown stays in sight.
        imageList.ensureIndexIsVisible(next);
        // The next tick comes after the time of the frame just selected.
        timer.setInitialDelay(delays[next]);
        timer.start();
    }

    @Override
    protected void updateViewProperties() {
        super.updateViewProperties();
        // The "title" the superclass puts is replaced with this view's own.
        getViewProperties().put("title", " as ANIM");
    }

    @Override
    public void dispose() {
        // The timer is stopped before the delays are cleared; a tick while looping would otherwise
        // read delays[0] of an empty array.
        timer.stop();
        delays = new int[0];
        super.dispose();
    }

    @Override
    protected String getViewName() {
        return "IFF ANIM View";
    }

    @Override
    public String toString() {
        // The frame count is the length of the delay table, which is 0 after dispose.
        return super.toString() + "\n   Frames: " + delays.length;
    }
}
