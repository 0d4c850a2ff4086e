/*
 * Basic scroll bar UI restyled from PDFLookAndFeel. The thumb size limits and focusability come
 * from its defaults, and the arrows are PDFArrowButtons. Track and thumb are painted with image
 * borders chosen by orientation. The bar is made non-opaque, so only those images show.
 */
package ch.randelshofer.pdf.plaf;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.border.Border;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicScrollBarUI;

/**
 * Scroll bar UI that paints track and thumb with the image borders of PDFLookAndFeel. The arrow
 * buttons paint nothing.
 */
public class PDFScrollBarUI extends BasicScrollBarUI {

    public static ComponentUI createUI(JComponent c) {
        return new PDFScrollBarUI();
    }

    @Override
    protected void installDefaults() {
        super.installDefaults();
        PDFLookAndFeel plaf = PDFLookAndFeel.getInstance();
        // These superclass fields bound the thumb size, so setting them here replaces the basic
        // limits.
        minimumThumbSize = (Dimension) plaf.get("ScrollBar.minimumThumbSize");
        maximumThumbSize = (Dimension) plaf.get("ScrollBar.maximumThumbSize");
        scrollbar.setFocusable(plaf.getBoolean("ScrollBar.focusable"));
        scrollbar.setOpaque(false);
    }

    @Override
    protected JButton createDecreaseButton(int orientation) {
        // Both ends get the same kind of button, whatever their direction.
        return new PDFArrowButton(scrollbar);
    }

    @Override
    protected JButton createIncreaseButton(int orientation) {
        return new PDFArrowButton(scrollbar);
    }

    private boolean isHorizontal() {
        return scrollbar.getOrientation() == JScrollBar.HORIZONTAL;
    }

    @Override
    protected void paintTrack(Graphics g, JComponent c, Rectangle trackBounds) {
        Border b = PDFLookAndFeel.getInstance().getBorder(isHorizontal() ? "ScrollBar.hTrack" : "ScrollBar.vTrack");
        // The track border covers the whole component rather than just trackBounds, so it also
        // runs under the arrow buttons.
        b.paintBorder(c, g, 0, 0, c.getWidth(), c.getHeight());
    }

    @Override
    protected void paintThumb(Graphics g, JComponent c, Rectangle thumbBounds) {
        // An empty thumb rectangle or a disabled bar leaves only the track showing.
        if (thumbBounds.isEmpty() || !scrollbar.isEnabled()) {
            return;
        }
        Border b = PDFLookAndFeel.getInstance().getBorder(isHorizontal() ? "ScrollBar.hThumbBorder" : "ScrollBar.vThumbBorder");
        b.paintBorder(c, g, thumbBounds.x, thumbBounds.y, thumbBounds.width, thumbBounds.height);
    }
}
