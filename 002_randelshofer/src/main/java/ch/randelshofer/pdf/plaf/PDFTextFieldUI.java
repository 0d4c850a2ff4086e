/*
 * Basic text field UI that installs PDFLookAndFeel's border, colours, fonts, selection colours and
 * margin over the basic defaults. It paints the background itself and then lets the basic paint
 * draw on top, all between PDFUtilities' begin and end graphics calls.
 */
package ch.randelshofer.pdf.plaf;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTextFieldUI;

/**
 * Text field UI that takes font, colors, border, margin and opacity from PDFLookAndFeel. The field
 * is not opaque; its background is painted inside the border only.
 */
public class PDFTextFieldUI extends BasicTextFieldUI {

    public static ComponentUI createUI(JComponent c) {
        return new PDFTextFieldUI();
    }

    @Override
    protected void installDefaults() {
        super.installDefaults();
        JTextComponent c = getComponent();
        PDFLookAndFeel plaf = PDFLookAndFeel.getInstance();
        PDFLookAndFeel.installBorder(c, "TextField.border");
        PDFLookAndFeel.installColorsAndFont(c, "TextField.background", "TextField.foreground", "TextField.font");
        c.setSelectionColor(plaf.getColor("TextField.selectionBackground"));
        c.setSelectedTextColor(plaf.getColor("TextField.selectionForeground"));
        c.setMargin(plaf.getInsets("TextField.margin"));
        PDFLookAndFeel.installProperty(c, "opaque", plaf.get("TextField.opaque"));
    }

    @Override
    protected void paintSafely(Graphics gr) {
        Graphics2D g = (Graphics2D) gr;
        JTextComponent c = getComponent();
        Object oldHints = PDFUtilities.beginGraphics(g);
        // With no border the fill covers the whole field.
        Insets i = c.getBorder() == null ? new Insets(0, 0, 0, 0) : c.getBorder().getBorderInsets(c);
        g.setColor(c.getBackground());
        // Filling only inside the insets leaves the area under the border image unpainted. For
        // example, a 100 by 24 field with 4-pixel insets fills 92 by 16 from (4, 4).
        g.fillRect(i.left, i.top, c.getWidth() - i.left - i.right, c.getHeight() - i.top - i.bottom);
        // Background first, then the superclass draws text, selection and caret over it.
        super.paintSafely(g);
        PDFUtilities.endGraphics(g, oldHints);
    }
}
