/*
 * Stand-in for org.jhotdraw.util.Images, which no registry serves. Written from its caller
 * ImageIOView: getScaledInstance scales an image; a negative width or height keeps the aspect
 * ratio.
 */
package org.jhotdraw.util;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public class Images {

    private Images() {
    }

    public static BufferedImage getScaledInstance(BufferedImage img, int width, int height) {
        if (width < 0) {
            width = Math.max(1, img.getWidth() * height / img.getHeight());
        } else if (height < 0) {
            height = Math.max(1, img.getHeight() * width / img.getWidth());
        }
        BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = scaled.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(img, 0, 0, width, height, null);
        g.dispose();
        return scaled;
    }
}
