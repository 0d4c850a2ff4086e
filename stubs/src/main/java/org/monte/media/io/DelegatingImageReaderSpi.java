/*
 * Part of the stand-ins for org.monte.media's ImageIO reader providers (PGMImageReaderSpi,
 * CMYKJPEGImageReaderSpi, MJPGImageReaderSpi), which no registry serves: each hands the work to a
 * served TwelveMonkeys provider, as ImageIO registered it from the class path.
 */
package org.monte.media.io;

import java.io.IOException;
import java.util.Locale;

import javax.imageio.ImageReader;
import javax.imageio.spi.IIORegistry;
import javax.imageio.spi.ImageReaderSpi;

public abstract class DelegatingImageReaderSpi extends ImageReaderSpi {

    private final Class<? extends ImageReaderSpi> delegateClass;

    protected DelegatingImageReaderSpi(Class<? extends ImageReaderSpi> delegateClass) {
        this.delegateClass = delegateClass;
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
    private ImageReaderSpi delegate() {
        return IIORegistry.getDefaultInstance().getServiceProviderByClass(delegateClass);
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
