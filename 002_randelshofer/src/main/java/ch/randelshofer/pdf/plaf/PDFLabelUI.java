/*
 * Basic label UI that takes its defaults from the Label keys of PDFLookAndFeel. Its painting is
 * bracketed by PDFUtilities' begin and end graphics calls, with the hints value passed from one to
 * the other.
 */
package ch.randelshofer.pdf.plaf;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicLabelUI;

/**
 * Label UI that takes font, colors, border and opacity from PDFLookAndFeel.
 */
public class PDFLabelUI extends BasicLabelUI {

    public static ComponentUI createUI(JComponent c) {
        return new PDFLabelUI();
    }

    @Override
    protected void installDefaults(JLabel c) {
        // Runs first, so the PDF values installed below override the basic ones.
        super.installDefaults(c);
        PDFLookAndFeel.installColorsAndFont(c, "Label.background", "Label.foreground", "Label.font");
        PDFLookAndFeel.installBorder(c, "Label.border");
        PDFLookAndFeel.installProperty(c, "opaque", PDFLookAndFeel.getInstance().get("Label.opaque"));
    }

    @Override
    public void paint(Graphics gr, JComponent c) {
        Graphics2D g = (Graphics2D) gr;
        Object oldHints = PDFUtilities.beginGraphics(g);
        super.paint(g, c);
        PDFUtilities.endGraphics(g, oldHints);
    }
}
