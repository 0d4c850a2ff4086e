/*
 * Stand-in for org.monte.media.jmf.jpeg.MJPGImageReaderSpi, which no registry serves. ViewRegistry.initJAI registers it
 * with ImageIO; it hands the work to the served TwelveMonkeys reader (com.twelvemonkeys.imageio.plugins.jpeg.JPEGImageReaderSpi), which reads the JPEG frames of Motion JPEG.
 */
package org.monte.media.jmf.jpeg;

import org.monte.media.io.DelegatingImageReaderSpi;

public class MJPGImageReaderSpi extends DelegatingImageReaderSpi {

    public MJPGImageReaderSpi() {
        super(com.twelvemonkeys.imageio.plugins.jpeg.JPEGImageReaderSpi.class);
    }
}
