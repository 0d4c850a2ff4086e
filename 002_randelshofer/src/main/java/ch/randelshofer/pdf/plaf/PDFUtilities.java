/*
 * Switches anti-aliasing on for shapes and text around painting code and puts the previous hints
 * back afterwards. beginGraphics and endGraphics are used as a pair on the same graphics object,
 * with the value of the first handed to the second.
 */
package ch.randelshofer.pdf.plaf;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.Map;

/**
 * Rendering hints shared by the painting of the PDF look and feel.
 */
public class PDFUtilities {

    private PDFUtilities() {
    }

    /**
     * Turns on anti-aliasing for shapes and text and returns the hints the graphics had before,
     * for endGraphics.
     */
    public static Object beginGraphics(Graphics2D g) {
        // The hints are saved before any are changed, so endGraphics can go back to exactly this
        // state.
        Object oldHints = g.getRenderingHints();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        return oldHints;
    }

    /** Restores the hints returned by beginGraphics. */
    public static void endGraphics(Graphics2D g, Object oldHints) {
        // setRenderingHints replaces all hints with the saved set, which also undoes hints set
        // between the two calls.
        g.setRenderingHints((Map<?, ?>) oldHints);
    }
}
