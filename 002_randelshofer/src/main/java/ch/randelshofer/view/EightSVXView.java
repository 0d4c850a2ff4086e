/*
 * Lists the audio samples decoded from an IFF 8SVX stream and plays the selected sample.
 * setCommandContext stops playback, clears the list model and fills it from EightSVXDecoder. The
 * Play, Loop and Stop buttons reach the AudioClip methods through actionPerformed. Every list
 * element is cast to AudioClip, so the decoder's samples must implement it.
 */
package ch.randelshofer.view;

import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.monte.media.eightsvx.EightSVXDecoder;

/**
 * The view is itself an AudioClip: play and loop act on the selected sample, and stop acts on
 * every listed sample.
 */
public class EightSVXView extends AbstractView
		implements
		AudioClip,
		ActionListener {

	private JList list_;
	private DefaultListModel samples_;
	private JScrollPane scrollPane;

	public EightSVXView() {
		setLayout(new BorderLayout(0, 0));

		samples_ = new DefaultListModel();
		list_ = new JList(samples_);
		add("Center", scrollPane = new JScrollPane(list_));

		JPanel controls = new JPanel();
		JButton button;
		button = new JButton("Play");
		button.setActionCommand("play");
		button.addActionListener(this);
		controls.add(button);

		button = new JButton("Loop");
		button.setActionCommand("loop");
		button.addActionListener(this);
		controls.add(button);

		button = new JButton("Stop");
		button.setActionCommand("stop");
		button.addActionListener(this);
		controls.add(button);

		add("South", controls);
	}

	/**
	 * Play and Loop call stop first, so no earlier sample from this list keeps sounding alongside
	 * the new one.
	 */
	public void actionPerformed(ActionEvent event) {
		String command = event.getActionCommand();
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

	/**
	 * Does nothing when no sample is selected; the wait cursor is shown only while play() runs.
	 */
	public void play() {
		AudioClip clip = (AudioClip) list_.getSelectedValue();
		if (clip != null) {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			clip.play();
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	public void loop() {
		AudioClip clip = (AudioClip) list_.getSelectedValue();
		if (clip != null) {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			clip.loop();
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	public void stop() {
		// Stops every sample in the list, not only the selected one.
		for (Enumeration enm = samples_.elements(); enm.hasMoreElements();) {
			((AudioClip) enm.nextElement()).stop();
		}
	}

	@Override
	public void setCommandContext(final String verb, final DataHandler dh) throws IOException {
		stop();
		samples_.removeAllElements();
		if (dh != null) {
			InputStream in = dh.getInputStream();
			try {
				EightSVXDecoder decoder = new EightSVXDecoder(in);
				Vector v = decoder.getSamples();
				for (Enumeration enm = v.elements(); enm.hasMoreElements();) {
					samples_.addElement(enm.nextElement());
					// Runs after each addition, so whenever at least one sample was decoded, the
					// first sample ends up selected.
					list_.setSelectedIndex(0);
				}
			} finally {
				// The input stream is closed even when decoding throws.
				in.close();
			}
		}
	}

	@Override
	public void removeNotify() {
		stop();
		super.removeNotify();
	}

	@Override
        public void mergeViewMenuItems(JMenu m) {
	}

	@Override
        public void mergeSettingsMenuItems(JMenu m) {
	}

	@Override
        protected void updateViewProperties() {
		getViewProperties().put("title", " as Audio");
	}

	@Override
        protected void updateApplicationProperties() {
	}

	@Override
        public void dispose() {
		stop();
	}

	@Override
        public boolean hasScrollPane() {
		return true;
	}

	@Override
        public void addDropTargetListener(DropTargetListener listener) {
		// Registers the listener on the view, the list and the scroll pane, so a drop over any of
		// them reaches it.
		new DropTarget(this, listener);
		new DropTarget(list_, listener);
		new DropTarget(scrollPane, listener);
	}

	@Override
	public String toString() {
	  return "IFF 8SVX View";
	}
}
