/*
 * Installs the border and colors of the PDF look and feel on a tool bar and paints its background
 * with the background color's paint, which can be a gradient. installDefaults forces the bar
 * opaque, so update always fills before it calls paint.
 */
package ch.randelshofer.pdf.plaf;

import ch.randelshofer.pdf.plaf.color.PaintableColor;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicToolBarUI;

/**
 * Tool bar UI that takes border and colors from PDFLookAndFeel and fills its background with the
 * paint of a PaintableColor, such as the gradient of "ToolBar.background".
 */
public class PDFToolBarUI extends BasicToolBarUI {

    public static ComponentUI createUI(JComponent c) {
        return new PDFToolBarUI();
    }

    @Override
    protected void installDefaults() {
        super.installDefaults();
        PDFLookAndFeel.installBorder(toolBar, "ToolBar.border");
        PDFLookAndFeel.installColors(toolBar, "ToolBar.background", "ToolBar.foreground");
        // update fills the background only for an opaque bar, so without this the gradient would
        // never be drawn.
        toolBar.setOpaque(true);
    }

    @Override
    public void update(Graphics gr, JComponent c) {
        Graphics2D g = (Graphics2D) gr;
        if (c.isOpaque()) {
            // A PaintableColor background such as a GradientColor gives its own paint, sized to
            // this bar; a plain color is used as it is.
            g.setPaint(PaintableColor.getPaint(c.getBackground(), c));
            g.fillRect(0, 0, c.getWidth(), c.getHeight());
        }
        // paint runs after the fill, so the bar's content is drawn on top of the background.
        paint(g, c);
    }
}
