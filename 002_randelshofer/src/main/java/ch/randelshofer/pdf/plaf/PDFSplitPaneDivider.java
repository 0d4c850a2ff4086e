/*
 * Divider that fills itself with the split pane background colour and centres the dimple icon. The
 * basic divider then paints on top, so its child components such as one-touch buttons stay
 * visible.
 */
package ch.randelshofer.pdf.plaf;

import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * Divider of the PDF split pane: the "SplitPane.background" color with the "SplitPane.thumbDimple"
 * icon in its middle.
 */
public class PDFSplitPaneDivider extends BasicSplitPaneDivider {

    public PDFSplitPaneDivider(BasicSplitPaneUI ui) {
        super(ui);
    }

    @Override
    public void paint(Graphics g) {
        PDFLookAndFeel plaf = PDFLookAndFeel.getInstance();
        g.setColor(plaf.getColor("SplitPane.background"));
        g.fillRect(0, 0, getWidth(), getHeight());
        Icon dimple = plaf.getIcon("SplitPane.thumbDimple");
        // For example, a 6-pixel-wide divider with a 4-pixel-wide icon puts the icon at x = 1.
        dimple.paintIcon(this, g, (getWidth() - dimple.getIconWidth()) / 2, (getHeight() - dimple.getIconHeight()) / 2);
        super.paint(g);
    }
}
