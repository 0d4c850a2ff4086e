/*
 * Wraps a JMF Player for a file-backed DataHandler and shows its visual component, or a label with
 * the duration for sound only. The controls from createPlayControls sit at the south edge. The
 * view is both the ActionListener of those controls and the ControllerListener of the player.
 * Button commands stop or start the player, and the end-of-media event restarts it while looping.
 * setCommandContext disposes the previous player first, so one view can take several files in
 * turn.
 */
package ch.randelshofer.view;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.media.CannotRealizeException;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.EndOfMediaEvent;
import javax.media.Manager;
import javax.media.NoPlayerException;
import javax.media.Player;
import javax.media.Time;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Plays a video or a sound file through the Java Media Framework, with Play, Loop and Stop
 * controls. (The control panel of the framework asks AWT for component peers, which Java 9 and
 * later no longer hand out, so the view has controls of its own.)
 */
public class JMFVideoView extends AbstractView implements ActionListener, ControllerListener {
    /**
     * Null before a file is set and after dispose; actionPerformed and controllerUpdate check for
     * that.
     */
    private Player player;
    private Component visualComponent;
    /**
     * Set by every button action, so only the "loop" command turns looping on and any other
     * command turns it off.
     */
    private boolean isLooping;

    public JMFVideoView() {
        setLayout(new BorderLayout());

        add(createPlayControls(this), BorderLayout.SOUTH);
    }

    /** Realizes a player for the file; a file the framework can't play throws. */
    @Override
    public void setCommandContext(String verb, DataHandler dh) throws IOException {
        // Releases the previous player and removes its component first; with a null handler the
        // view ends up empty apart from the controls.
        dispose();
        if (dh != null) {
            // The player is built from a URL, which here comes only from the File of a
            // FileDataSource.
            if (!(dh.getDataSource() instanceof FileDataSource)) {
                throw new IOException("JMF plays files only");
            }
            try {
                // createRealizedPlayer blocks until the player is realized, so the visual
                // component and the duration are available right after it.
                player = Manager.createRealizedPlayer(((FileDataSource) dh.getDataSource()).getFile().toURI().toURL());
            } catch (NoPlayerException | CannotRealizeException e) {
                // Both framework exceptions become IOException, keeping the cause, so callers
                // handle one failure type.
                throw new IOException(e.toString(), e);
            }
            player.addControllerListener(this);
            visualComponent = player.getVisualComponent();
            if (visualComponent == null) {
                // Sound only.
                JLabel label = new JLabel(String.format("%.2f s", player.getDuration().getSeconds()));
                label.setHorizontalAlignment(SwingConstants.CENTER);
                visualComponent = label;
            }
            add(visualComponent, BorderLayout.CENTER);
        }
    }

    public Player getPlayer() {
        return player;
    }

    public void actionPerformed(ActionEvent event) {
        if (player == null) {
            return;
        }
        String command = event.getActionCommand();
        isLooping = command.equals("loop");
        // Stopping first gives "play" and "loop" a clean restart from the current media time, and
        // makes any other command a plain stop.
        player.stop();
        if (command.equals("play") || command.equals("loop")) {
            // At or past the end, the media time goes back to zero so that playing again starts
            // from the beginning.
            if (player.getMediaTime().getNanoseconds() >= player.getDuration().getNanoseconds()) {
                player.setMediaTime(new Time(0));
            }
            player.start();
        }
    }

    /** Starts over at the end while looping. */
    public void controllerUpdate(ControllerEvent event) {
        // isLooping decides whether the end of media rewinds and restarts.
        if (event instanceof EndOfMediaEvent && isLooping && player != null) {
            player.setMediaTime(new Time(0));
            player.start();
        }
    }

    @Override
    protected void updateViewProperties() {
        getViewProperties().put("title", " as JMF Video");
    }

    @Override
    public void addDropTargetListener(DropTargetListener listener) {
        new DropTarget(this, listener);
        // visualComponent exists only once a file is loaded, so a listener added before that
        // reaches only the view itself.
        if (visualComponent != null) {
            new DropTarget(visualComponent, listener);
        }
    }

    @Override
    public void dispose() {
        if (player != null) {
            // The listener is removed first so that stopping and closing no longer reach
            // controllerUpdate.
            player.removeControllerListener(this);
            player.stop();
            player.close();
            player = null;
        }
        if (visualComponent != null) {
            remove(visualComponent);
            visualComponent = null;
        }
    }

    @Override
    protected String getViewName() {
        return "JMF Video View";
    }

    @Override
    public String toString() {
        return (player == null) ? getViewName()
                : getViewName() + "\n   Duration: " + String.format("%.2f s", player.getDuration().getSeconds());
    }
}
