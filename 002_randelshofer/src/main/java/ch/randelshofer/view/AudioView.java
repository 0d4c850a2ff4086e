/*
 * Plays sampled audio through a javax.sound Clip and shows the sound's format and length in a
 * label. setCommandContext decodes the whole file into a byte array together with its AudioFormat.
 * Each play or loop first closes any open clip and opens a new one on those bytes, and stop,
 * dispose and removeNotify close it again, so at most one line is held at a time. The Play, Loop
 * and Stop buttons send their commands to actionPerformed.
 */
package ch.randelshofer.view;

import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.activation.DataHandler;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Plays sampled audio that javax.sound reads (WAV, AIFF, AU). It shows the format of the sound
 * and has the Play, Loop and Stop controls of EightSVXView. The sound is read into memory; a line
 * to play it on is opened when it is played.
 */
public class AudioView extends AbstractView
        implements
        AudioClip,
        ActionListener {

    /**
     * Shows the format and the length in seconds, or nothing while no sound is loaded.
     */
    private JLabel infoLabel;
    /**
     * Set together with data by setCommandContext; both are null when there is no sound.
     */
    private AudioFormat format;
    /**
     * The decoded sample frames, without the file header.
     */
    private byte[] data;
    /**
     * The line that is playing, or null; it is only read and written in synchronized methods.
     */
    private Clip clip;

    public AudioView() {
        setLayout(new BorderLayout(0, 0));

        infoLabel = new JLabel();
        infoLabel.setHorizontalAlignment(SwingConstants.CENTER);
        add("Center", infoLabel);

        // The three buttons send "play", "loop" and "stop" to actionPerformed.
        add("South", createPlayControls(this));
    }

    public void actionPerformed(ActionEvent event) {
        String command = event.getActionCommand();
        // Play and Loop stop any running clip first, so pressing Play again restarts from the
        // start.
        if (command.equals("play")) {
            stop();
            play();
        } else if (command.equals("loop")) {
            stop();
            loop();
        } else if (command.equals("stop")) {
            stop();
        }
    }

    /** Opens a clip on the sound; null when there is no sound or no line to play it on. */
    private synchronized Clip open() {
        // Closing the old clip before opening a new one keeps at most one line open.
        stop();
        if (data == null) {
            return null;
        }
        try {
            // A new clip is taken for every play, since each stop closes the previous one.
            clip = AudioSystem.getClip();
            clip.open(format, data, 0, data.length);
            return clip;
        } catch (LineUnavailableException | IllegalArgumentException e) {
            System.err.println("AudioView: no audio line: " + e);
            clip = null;
            return null;
        }
    }

    public void play() {
        Clip c = open();
        if (c != null) {
            // Plays once from the start.
            c.start();
        }
    }

    public void loop() {
        Clip c = open();
        if (c != null) {
            // Repeats until stop is called.
            c.loop(Clip.LOOP_CONTINUOUSLY);
        }
    }

    public synchronized void stop() {
        if (clip != null) {
            clip.stop();
            // close frees the line, which stop alone would keep.
            clip.close();
            clip = null;
        }
    }

    /** Reads the sound; data that javax.sound can't read throws an IOException. */
    @Override
    public void setCommandContext(String verb, DataHandler dh) throws IOException {
        // The old sound is cleared first, so after a failed read the view holds no sound.
        stop();
        data = null;
        format = null;
        infoLabel.setText(null);
        if (dh != null) {
            InputStream in = dh.getInputStream();
            try {
                // The whole file is read into memory first; a ByteArrayInputStream supports mark
                // and reset, which AudioSystem needs to probe the format.
                AudioInputStream ain = AudioSystem.getAudioInputStream(new ByteArrayInputStream(in.readAllBytes()));
                format = ain.getFormat();
                data = ain.readAllBytes();
            } catch (UnsupportedAudioFileException e) {
                // A file javax.sound can't read becomes an IOException, as setCommandContext
                // declares.
                throw new IOException(e.getMessage(), e);
            } finally {
                in.close();
            }
            // The length is bytes / frame size / frame rate: 176400 bytes of 16-bit stereo at
            // 44100 Hz are 176400 / 4 / 44100 = 1.00 s.
            infoLabel.setText("<html>" + format + "<br>" + String.format("%.2f s", data.length / (double) format.getFrameSize() / format.getFrameRate()));
        }
    }

    @Override
    public void removeNotify() {
        // Removing the view from its window stops the sound and frees the line.
        stop();
        super.removeNotify();
    }

    @Override
    protected void updateViewProperties() {
        getViewProperties().put("title", " as Audio");
    }

    @Override
    public void dispose() {
        stop();
    }

    @Override
    public void addDropTargetListener(DropTargetListener listener) {
        new DropTarget(this, listener);
        // The label covers most of the panel, so it gets its own drop target.
        new DropTarget(infoLabel, listener);
    }

    @Override
    protected String getViewName() {
        return "Audio View";
    }

    @Override
    public String toString() {
        // The format is appended only while a sound is loaded.
        return (format == null) ? getViewName() : getViewName() + "\n   Format: " + format;
    }
}
