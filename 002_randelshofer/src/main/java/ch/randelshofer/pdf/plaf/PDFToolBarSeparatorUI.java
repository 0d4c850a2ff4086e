/*
 * Paints a tool bar separator as a line in "ToolBarSeparator.foreground" across the middle of its
 * space, and takes that space from "ToolBar.separatorSize". createUI gives each separator its own
 * instance, and getPreferredSize and paint both branch on the separator's orientation.
 */
package ch.randelshofer.pdf.plaf;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JSeparator;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicToolBarSeparatorUI;

/**
 * Separator of the tool bar: a line in "ToolBarSeparator.foreground" in the middle of a space of
 * "ToolBar.separatorSize".
 */
public class PDFToolBarSeparatorUI extends BasicToolBarSeparatorUI {

    public static ComponentUI createUI(JComponent c) {
        return new PDFToolBarSeparatorUI();
    }

    @Override
    public Dimension getPreferredSize(JComponent c) {
        Dimension size = (Dimension) PDFLookAndFeel.getInstance().get("ToolBar.separatorSize");
        // The stored size is taken as is for a vertical separator; a horizontal one gets width and
        // height swapped, so 10 by 20 becomes 20 by 10.
        return ((JSeparator) c).getOrientation() == JSeparator.VERTICAL
                ? new Dimension(size) : new Dimension(size.height, size.width);
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        g.setColor(PDFLookAndFeel.getInstance().getColor("ToolBarSeparator.foreground"));
        if (((JSeparator) c).getOrientation() == JSeparator.VERTICAL) {
            // The line runs from 2 to height - 3, so two pixels stay clear at each end: at a
            // height of 20 it covers rows 2 to 17.
            g.drawLine(c.getWidth() / 2, 2, c.getWidth() / 2, c.getHeight() - 3);
        } else {
            g.drawLine(2, c.getHeight() / 2, c.getWidth() - 3, c.getHeight() / 2);
        }
    }
}
