/*
 * Stand-in for org.monte.media.jpeg.CMYKJPEGImageReaderSpi, which no registry serves. ViewRegistry.initJAI registers it
 * with ImageIO; it hands the work to the served TwelveMonkeys reader (com.twelvemonkeys.imageio.plugins.jpeg.JPEGImageReaderSpi), which reads CMYK and YCCK JPEG as well as the common kinds.
 */
package org.monte.media.jpeg;

import java.io.IOException;
import java.util.Locale;

import javax.imageio.ImageReader;
import javax.imageio.spi.IIORegistry;
import javax.imageio.spi.ImageReaderSpi;

public class CMYKJPEGImageReaderSpi extends ImageReaderSpi {

    public CMYKJPEGImageReaderSpi() {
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
        return IIORegistry.getDefaultInstance().getServiceProviderByClass(com.twelvemonkeys.imageio.plugins.jpeg.JPEGImageReaderSpi.class);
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
