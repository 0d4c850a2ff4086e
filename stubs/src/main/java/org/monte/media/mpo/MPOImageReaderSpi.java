/*
 * Stand-in for org.monte.media.mpo.MPOImageReaderSpi, which no registry serves. ViewRegistry.initJAI
 * registers it with ImageIO: it accepts a JPEG whose header holds an "MPF" APP2 segment (a
 * Multi Picture Format file) and makes an MPOImageReader.
 */
package org.monte.media.mpo;

import java.io.IOException;
import java.util.Locale;

import javax.imageio.ImageReader;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;

public class MPOImageReaderSpi extends ImageReaderSpi {

    public MPOImageReaderSpi() {
        super("MultiShow", "1.0", new String[]{"MPO", "mpo"}, new String[]{"mpo"},
                new String[]{"image/mpo"}, MPOImageReader.class.getName(),
                new Class<?>[]{ImageInputStream.class}, null, false, null, null, null, null,
                false, null, null, null, null);
    }

    @Override
    public boolean canDecodeInput(Object source) throws IOException {
        if (!(source instanceof ImageInputStream)) {
            return false;
        }
        ImageInputStream in = (ImageInputStream) source;
        in.mark();
        try {
            if (in.readUnsignedShort() != 0xffd8) {
                return false;
            }
            // Marker segments up to the start of scan
            while (true) {
                int marker = in.readUnsignedShort();
                if ((marker & 0xff00) != 0xff00 || marker == 0xffda || marker == 0xffd9) {
                    return false;
                }
                int length = in.readUnsignedShort();
                if (marker == 0xffe2 && length >= 6) {
                    byte[] id = new byte[4];
                    in.readFully(id);
                    if (id[0] == 'M' && id[1] == 'P' && id[2] == 'F' && id[3] == 0) {
                        return true;
                    }
                    in.skipBytes(length - 6);
                } else {
                    in.skipBytes(length - 2);
                }
            }
        } catch (java.io.EOFException e) {
            return false;
        } finally {
            in.reset();
        }
    }

    @Override
    public ImageReader createReaderInstance(Object extension) {
        return new MPOImageReader(this);
    }

    @Override
    public String getDescription(Locale locale) {
        return "Multi Picture Format (MPO)";
    }
}
