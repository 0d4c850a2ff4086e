/*
 * Cuts an image strip into states pieces with Images.split, wraps each as an ImageBevelBorder with
 * the same insets and fill, and picks one on each paint from the component's state.
 */
package ch.randelshofer.gui.border;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.image.BufferedImage;

import javax.swing.JScrollBar;
import javax.swing.border.Border;

import org.monte.media.image.Images;

/**
 * Paints the thumb of a scroll bar from an image strip of states, each an image bevel border:
 * state 0 for an enabled scroll bar, 1 while the thumb is dragged, 2 for a disabled one; further
 * states in the strip are not used.
 */
public class ScrollBarThumbBorder implements Border {

    private Border[] borders;
    private Insets borderInsets;

    public ScrollBarThumbBorder(Image image, int states, boolean horizontal, Insets imageInsets, Insets borderInsets, boolean fill) {
        BufferedImage[] images = Images.split(image, states, horizontal);
        borders = new Border[states];
        for (int i = 0; i < states; i++) {
            borders[i] = new ImageBevelBorder(images[i], imageInsets, borderInsets, fill);
        }
        this.borderInsets = borderInsets;
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        int state = 0;
        // Disabled is checked first, so a disabled bar shows state 2 even while its value is
        // adjusting.
        if (!c.isEnabled()) {
            state = 2;
        } else if (c instanceof JScrollBar && ((JScrollBar) c).getValueIsAdjusting()) {
            state = 1;
        }
        // Clamps to the last piece: with a 2-state strip, a disabled bar falls back to state 1.
        borders[Math.min(state, borders.length - 1)].paintBorder(c, g, x, y, width, height);
    }

    public Insets getBorderInsets(Component c) {
        // All states share these insets; the copy keeps callers from changing them.
        return (Insets) borderInsets.clone();
    }

    public boolean isBorderOpaque() {
        return false;
    }
}
