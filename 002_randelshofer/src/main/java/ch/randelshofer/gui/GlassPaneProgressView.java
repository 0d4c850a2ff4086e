/*
 * Builds a centred white box holding a title, a note, a progress bar and a hidden error label, on
 * a translucent pane meant to cover a window as its glass pane. The ProgressObserver methods and
 * setProgress drive the bar, setError swaps the bar for a message, and close hides the whole pane.
 */
package ch.randelshofer.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;

import javax.swing.BorderFactory;
import javax.swing.BoundedRangeModel;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * A glass pane that veils the window below it and shows a title, a note and a progress bar, or an
 * error message in place of the progress bar. It takes the mouse events, so the window below can't
 * be used while it is visible.
 */
public class GlassPaneProgressView extends JPanel implements ProgressObserver {

    private JLabel titleLabel = new JLabel();
    private JLabel noteLabel = new JLabel();
    private JLabel errorLabel = new JLabel();
    private JProgressBar progressBar = new JProgressBar();

    public GlassPaneProgressView(String title, String note) {
        this(title, note, false);
    }

    /**
     * @param indeterminate whether the progress bar starts in the indeterminate state.
     */
    public GlassPaneProgressView(String title, String note, boolean indeterminate) {
        // A GridBagLayout with one child and no constraints centres the box in the pane.
        super(new GridBagLayout());
        // Not opaque, so Swing paints the window below first and paintComponent only lays the veil
        // over it.
        setOpaque(false);
        JPanel box = new JPanel();
        box.setLayout(new BoxLayout(box, BoxLayout.Y_AXIS));
        box.setBackground(Color.WHITE);
        box.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(new Color(0x999999)),
                BorderFactory.createEmptyBorder(8, 12, 8, 12)));
        titleLabel.setText(title);
        noteLabel.setText(note);
        errorLabel.setForeground(new Color(0xcc0000));
        errorLabel.setVisible(false);
        progressBar.setIndeterminate(indeterminate);
        // Fixes the width at 240 pixels and keeps the height the look and feel gives.
        progressBar.setPreferredSize(new Dimension(240, progressBar.getPreferredSize().height));
        for (JLabel label : new JLabel[]{titleLabel, noteLabel, errorLabel}) {
            // BoxLayout places children by their X alignment; giving all four the same value keeps
            // them flush left.
            label.setAlignmentX(LEFT_ALIGNMENT);
        }
        progressBar.setAlignmentX(LEFT_ALIGNMENT);
        box.add(titleLabel);
        box.add(noteLabel);
        box.add(progressBar);
        box.add(errorLabel);
        add(box);
        // An empty listener still makes the pane the target of mouse events, so clicks stop here
        // instead of reaching the components below.
        addMouseListener(new MouseAdapter() {
        });
    }

    /** Veils the window below with translucent white. */
    @Override
    protected void paintComponent(Graphics g) {
        // Alpha 160 of 255 lets the window show through, dimmed.
        g.setColor(new Color(255, 255, 255, 160));
        g.fillRect(0, 0, getWidth(), getHeight());
    }

    public void setModel(BoundedRangeModel model) {
        progressBar.setModel(model);
    }

    public BoundedRangeModel getModel() {
        return progressBar.getModel();
    }

    public void setIndeterminate(boolean newValue) {
        progressBar.setIndeterminate(newValue);
    }

    public void setNote(String note) {
        noteLabel.setText(note);
        // A null note hides the label, so BoxLayout gives it no room.
        noteLabel.setVisible(note != null);
    }

    /** Shows the message in place of the progress bar. */
    public void setError(String message) {
        errorLabel.setText(message);
        errorLabel.setVisible(message != null);
        progressBar.setVisible(message == null);
        // Showing and hiding children changes the layout, so it is redone; setError(null) brings
        // the bar back.
        revalidate();
        repaint();
    }

    public void setProgress(int value) {
        progressBar.setValue(value);
    }

    public int getMaximum() {
        return progressBar.getMaximum();
    }

    /** Hides the view. */
    public void close() {
        // Only hides the pane; it can be shown again with the same content.
        setVisible(false);
    }
}
