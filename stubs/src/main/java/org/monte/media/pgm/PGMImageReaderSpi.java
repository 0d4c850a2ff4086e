/*
 * Stand-in for org.monte.media.pgm.PGMImageReaderSpi, which no registry serves. ViewRegistry.initJAI registers it
 * with ImageIO; it hands the work to the served TwelveMonkeys reader (com.twelvemonkeys.imageio.plugins.pnm.PNMImageReaderSpi), which reads PGM and the other PNM and PAM formats.
 */
package org.monte.media.pgm;

import org.monte.media.io.DelegatingImageReaderSpi;

public class PGMImageReaderSpi extends DelegatingImageReaderSpi {

    public PGMImageReaderSpi() {
        super(com.twelvemonkeys.imageio.plugins.pnm.PNMImageReaderSpi.class);
    }
}
