/*
 * Paints a solid-colour border whose thickness on each side comes from the given insets, which
 * also serve as the border insets for layout.
 */
package ch.randelshofer.gui.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

/**
 * Fills the insets of a component with one color; insets of (0,0,1,0) give a line at the bottom.
 */
public class ColorBorder implements Border {

    private Color color;
    private Insets insets;

    public ColorBorder(Color color, Insets insets) {
        this.color = color;
        this.insets = insets;
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        g.setColor(color);
        // Top and bottom bands span the full width and the side bands only the height between
        // them, so no pixel is painted twice; with height 20 and insets (0,0,1,0), only a 1-pixel
        // band at y+19 has any area.
        g.fillRect(x, y, width, insets.top);
        g.fillRect(x, y + height - insets.bottom, width, insets.bottom);
        g.fillRect(x, y + insets.top, insets.left, height - insets.top - insets.bottom);
        g.fillRect(x + width - insets.right, y + insets.top, insets.right, height - insets.top - insets.bottom);
    }

    public Insets getBorderInsets(Component c) {
        // A copy, so callers that change the returned insets don't change this border.
        return (Insets) insets.clone();
    }

    public boolean isBorderOpaque() {
        // Every pixel of the inset area is filled.
        return true;
    }

    /**
     * Marks the border as set by a look and feel, so Swing replaces it when the look and feel
     * changes.
     */
    public static class UIResource extends ColorBorder implements javax.swing.plaf.UIResource {

        public UIResource(Color color, Insets insets) {
            super(color, insets);
        }
    }
}
