/*
 * Draws a nine-slice image border. paintBorder cuts the image at its image insets into a 3 by 3
 * grid and maps each piece onto the matching cell of the component, which is cut at the same
 * insets, so corners keep their size while the edges and optional centre stretch. The border
 * insets reported for layout are kept apart from the image insets used for painting.
 */
package ch.randelshofer.gui.border;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;

import javax.swing.border.Border;

/**
 * Paints a border from an image: the corners of the image, as given by the image insets, are drawn
 * unscaled at the corners of the component; the edges between them are stretched along the sides,
 * and with fill the centre of the image is stretched over the inside too.
 */
public class ImageBevelBorder implements Border {

    private Image image;
    private Insets imageInsets;
    private Insets borderInsets;
    private boolean fill;

    public ImageBevelBorder(Image image, Insets imageInsets, Insets borderInsets, boolean fill) {
        this.image = image;
        this.imageInsets = imageInsets;
        this.borderInsets = borderInsets;
        this.fill = fill;
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        int iw = image.getWidth(c);
        int ih = image.getHeight(c);
        Insets ii = imageInsets;
        // Source and target columns and rows of the nine pieces.
        int[] sx = {0, ii.left, iw - ii.right, iw};
        int[] sy = {0, ii.top, ih - ii.bottom, ih};
        // Example: a 30 by 30 image with insets of 10 on a 100 by 40 component at 0,0 gives sx
        // {0,10,20,30}, dx {0,10,90,100} and dy {0,10,30,40}, so the 10-pixel middle column
        // stretches over 80 pixels.
        int[] dx = {x, x + ii.left, x + width - ii.right, x + width};
        int[] dy = {y, y + ii.top, y + height - ii.bottom, y + height};
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                if (row == 1 && col == 1 && !fill) {
                    continue;
                }
                // Skips empty pieces, such as zero insets or a component narrower than its two
                // insets; drawImage would mirror a piece whose corners come in reverse order.
                if (dx[col + 1] > dx[col] && dy[row + 1] > dy[row] && sx[col + 1] > sx[col] && sy[row + 1] > sy[row]) {
                    g.drawImage(image, dx[col], dy[row], dx[col + 1], dy[row + 1],
                            sx[col], sy[row], sx[col + 1], sy[row + 1], c);
                }
            }
        }
    }

    public Insets getBorderInsets(Component c) {
        // A copy, so callers can't change this border's insets.
        return (Insets) borderInsets.clone();
    }

    public boolean isBorderOpaque() {
        // The image may have transparent pixels, and without fill the centre stays unpainted.
        return false;
    }

    public static class UIResource extends ImageBevelBorder implements javax.swing.plaf.UIResource {

        public UIResource(Image image, Insets imageInsets, Insets borderInsets, boolean fill) {
            super(image, imageInsets, borderInsets, fill);
        }
    }
}
