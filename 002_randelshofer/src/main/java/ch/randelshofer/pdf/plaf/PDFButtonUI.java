/*
 * Basic button UI with two changes: the opaque property comes from PDFLookAndFeel, and painting is
 * wrapped in PDFUtilities' begin and end graphics calls.
 */
package ch.randelshofer.pdf.plaf;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * Button UI that takes its opacity from PDFLookAndFeel; the icon shows the button state itself.
 */
public class PDFButtonUI extends BasicButtonUI {

    public static ComponentUI createUI(JComponent c) {
        return new PDFButtonUI();
    }

    @Override
    protected void installDefaults(AbstractButton b) {
        super.installDefaults(b);
        PDFLookAndFeel.installProperty(b, "opaque", PDFLookAndFeel.getInstance().get("Button.opaque"));
    }

    @Override
    public void paint(Graphics gr, JComponent c) {
        Graphics2D g = (Graphics2D) gr;
        // The value from beginGraphics is handed to endGraphics after painting; the pair brackets
        // the superclass paint.
        Object oldHints = PDFUtilities.beginGraphics(g);
        super.paint(g, c);
        PDFUtilities.endGraphics(g, oldHints);
    }
}
