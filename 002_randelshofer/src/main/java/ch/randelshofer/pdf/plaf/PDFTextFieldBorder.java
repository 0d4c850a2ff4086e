/*
 * Loads the border image relative to this class through Images.createImage and passes it, with its
 * insets, to ImageBevelBorder. The nested UIResource variant marks the border as installed by the
 * look and feel, so a later UI may replace it.
 */
package ch.randelshofer.pdf.plaf;

import ch.randelshofer.gui.border.ImageBevelBorder;

import java.awt.Insets;

import org.monte.media.image.Images;

/**
 * Border of the text fields, painted from an image on the class path as an image bevel border.
 */
public class PDFTextFieldBorder extends ImageBevelBorder {

    public PDFTextFieldBorder(String imageLocation, Insets imageInsets, Insets borderInsets) {
        super(Images.createImage(PDFTextFieldBorder.class, imageLocation), imageInsets, borderInsets, false);
    }

    public static class UIResource extends PDFTextFieldBorder implements javax.swing.plaf.UIResource {

        public UIResource(String imageLocation, Insets imageInsets, Insets borderInsets) {
            super(imageLocation, imageInsets, borderInsets);
        }
    }
}
