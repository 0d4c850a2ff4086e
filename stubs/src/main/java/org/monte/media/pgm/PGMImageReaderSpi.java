/*
 * Stand-in for org.monte.media.pgm.PGMImageReaderSpi, which no registry serves. ViewRegistry.initJAI registers it
 * with ImageIO; it hands the work to the served TwelveMonkeys reader (com.twelvemonkeys.imageio.plugins.pnm.PNMImageReaderSpi), which reads PGM and the other PNM and PAM formats.
 */
package org.monte.media.pgm;

import java.io.IOException;
import java.util.Locale;

import javax.imageio.ImageReader;
import javax.imageio.spi.IIORegistry;
import javax.imageio.spi.ImageReaderSpi;

public class PGMImageReaderSpi extends ImageReaderSpi {

    public PGMImageReaderSpi() {
        ImageReaderSpi d = delegate();
        vendorName = d.getVendorName();
        version = d.getVersion();
        names = d.getFormatNames();
        suffixes = d.getFileSuffixes();
        MIMETypes = d.getMIMETypes();
        pluginClassName = d.getPluginClassName();
        inputTypes = d.getInputTypes();
    }

    /** The served provider, as ImageIO registered it from the class path. */
    private static ImageReaderSpi delegate() {
        return IIORegistry.getDefaultInstance().getServiceProviderByClass(com.twelvemonkeys.imageio.plugins.pnm.PNMImageReaderSpi.class);
    }

    @Override
    public boolean canDecodeInput(Object source) throws IOException {
        return delegate().canDecodeInput(source);
    }

    @Override
    public ImageReader createReaderInstance(Object extension) throws IOException {
        return delegate().createReaderInstance(extension);
    }

    @Override
    public String getDescription(Locale locale) {
        return delegate().getDescription(locale);
    }
}
