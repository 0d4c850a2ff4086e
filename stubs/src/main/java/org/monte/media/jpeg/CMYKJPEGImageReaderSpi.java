/*
 * Stand-in for org.monte.media.jpeg.CMYKJPEGImageReaderSpi, which no registry serves. ViewRegistry.initJAI registers it
 * with ImageIO; it hands the work to the served TwelveMonkeys reader (com.twelvemonkeys.imageio.plugins.jpeg.JPEGImageReaderSpi), which reads CMYK and YCCK JPEG as well as the common kinds.
 */
package org.monte.media.jpeg;

import org.monte.media.io.DelegatingImageReaderSpi;

public class CMYKJPEGImageReaderSpi extends DelegatingImageReaderSpi {

    public CMYKJPEGImageReaderSpi() {
        super(com.twelvemonkeys.imageio.plugins.jpeg.JPEGImageReaderSpi.class);
    }
}
