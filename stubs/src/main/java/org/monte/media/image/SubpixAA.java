/*
 * Stand-in for org.monte.media.image.SubpixAA, which no registry serves. Written from its caller,
 * the PDF page panel: the page is rendered three times wider (horizontal LCD order) or higher
 * (vertical order) than shown, and drawAA maps three neighbouring samples onto the red, green and
 * blue sub-pixels of one screen pixel.
 */
package org.monte.media.image;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

public class SubpixAA {

    /** Returns the size of the source image needed for a target of w by h with the method. */
    public static Dimension getSourceDimension(int w, int h, Object aaMethod) {
        if (aaMethod == RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB
                || aaMethod == RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HBGR) {
            return new Dimension(w * 3, h);
        }
        if (aaMethod == RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_VRGB
                || aaMethod == RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_VBGR) {
            return new Dimension(w, h * 3);
        }
        return new Dimension(w, h);
    }

    /** Draws the oversampled image into the w by h rectangle at x, y. */
    public void drawAA(Graphics2D g, BufferedImage img, int x, int y, int w, int h, Object aaMethod, ImageObserver observer) {
        Dimension s = getSourceDimension(1, 1, aaMethod);
        if (s.width == 1 && s.height == 1) {
            g.drawImage(img, x, y, w, h, observer);
            return;
        }
        boolean bgr = aaMethod == RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HBGR
                || aaMethod == RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_VBGR;
        int dw = Math.min(w, img.getWidth() / s.width);
        int dh = Math.min(h, img.getHeight() / s.height);
        BufferedImage out = new BufferedImage(Math.max(dw, 1), Math.max(dh, 1), BufferedImage.TYPE_INT_RGB);
        for (int j = 0; j < dh; j++) {
            for (int i = 0; i < dw; i++) {
                int rgb = 0;
                for (int k = 0; k < 3; k++) {
                    int sample = s.width == 3 ? img.getRGB(i * 3 + k, j) : img.getRGB(i, j * 3 + k);
                    // Channel k of the pixel comes from sample k (RGB order) or 2 - k (BGR order).
                    int channel = bgr ? 2 - k : k;
                    int shift = 16 - 8 * channel;
                    rgb |= sample & (0xff << shift);
                }
                out.setRGB(i, j, rgb);
            }
        }
        g.drawImage(out, x, y, observer);
    }
}
