/*
 * Stand-in for org.monte.media.image.Images, which no registry serves. Written from its callers
 * in the PDF viewer's look and feel: loads images from the class path and splits an image strip
 * into equal pieces.
 */
package org.monte.media.image;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class Images {

    private Images() {
    }

    /** Loads the image at the location, resolved against the class as by Class.getResource. */
    public static BufferedImage createImage(Class<?> baseClass, String location) {
        return createImage(baseClass.getResource(location));
    }

    /** Loads the image at the URL. */
    public static BufferedImage createImage(URL resource) {
        try {
            return ImageIO.read(resource);
        } catch (IOException e) {
            throw new IllegalArgumentException("Can't read image " + resource, e);
        }
    }

    /**
     * Splits the image into count pieces of equal size: side by side from left to right when
     * horizontal is true, else from top to bottom.
     */
    public static BufferedImage[] split(Image image, int count, boolean horizontal) {
        BufferedImage src = toBufferedImage(image);
        BufferedImage[] parts = new BufferedImage[count];
        int w = horizontal ? src.getWidth() / count : src.getWidth();
        int h = horizontal ? src.getHeight() : src.getHeight() / count;
        for (int i = 0; i < count; i++) {
            parts[i] = horizontal ? src.getSubimage(i * w, 0, w, h) : src.getSubimage(0, i * h, w, h);
        }
        return parts;
    }

    private static BufferedImage toBufferedImage(Image image) {
        if (image instanceof BufferedImage) {
            return (BufferedImage) image;
        }
        image = new ImageIcon(image).getImage();
        BufferedImage b = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = b.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return b;
    }
}
