/*
 * Stand-in for org.monte.media.mpo.MPOImageReader, which no registry serves. Written from its
 * caller ImageIOView, which tries it first: an MPO file is a sequence of JPEG images; this reader
 * finds where each ends (the EOI marker after its scans) and decodes each with a JPEG reader.
 */
package org.monte.media.mpo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;

public class MPOImageReader extends ImageReader {

    private byte[] data;
    private ArrayList<int[]> images;

    public MPOImageReader(ImageReaderSpi provider) {
        super(provider);
    }

    @Override
    public void setInput(Object input, boolean seekForwardOnly, boolean ignoreMetadata) {
        super.setInput(input, seekForwardOnly, ignoreMetadata);
        data = null;
        images = null;
    }

    /** Start and end of each JPEG in the stream. */
    private ArrayList<int[]> images() throws IOException {
        if (images == null) {
            ImageInputStream in = (ImageInputStream) getInput();
            in.seek(0);
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0;) {
                buf.write(b, 0, n);
            }
            data = buf.toByteArray();
            images = new ArrayList<int[]>();
            int pos = 0;
            while (pos + 4 <= data.length && (data[pos] & 0xff) == 0xff && (data[pos + 1] & 0xff) == 0xd8) {
                int end = endOfImage(pos + 2);
                if (end < 0) {
                    break;
                }
                images.add(new int[]{pos, end});
                pos = end;
                // Images may be padded; the next one starts at the next SOI
                while (pos + 1 < data.length && !((data[pos] & 0xff) == 0xff && (data[pos + 1] & 0xff) == 0xd8)) {
                    pos++;
                }
            }
        }
        return images;
    }

    /** The offset after the EOI of the JPEG whose markers start at pos, or -1. */
    private int endOfImage(int pos) {
        while (pos + 2 <= data.length) {
            int marker = ((data[pos] & 0xff) << 8) | (data[pos + 1] & 0xff);
            if (marker == 0xffd9) {
                return pos + 2;
            }
            if ((marker & 0xff00) != 0xff00 || pos + 4 > data.length) {
                return -1;
            }
            int length = ((data[pos + 2] & 0xff) << 8) | (data[pos + 3] & 0xff);
            pos += 2 + length;
            if (marker == 0xffda) {
                // Entropy coded data: skip stuffed bytes, fill bytes and restart markers
                while (pos + 1 < data.length) {
                    if ((data[pos] & 0xff) == 0xff) {
                        int m = data[pos + 1] & 0xff;
                        if (m != 0 && m != 0xff && (m < 0xd0 || m > 0xd7)) {
                            break;
                        }
                    }
                    pos++;
                }
            }
        }
        return -1;
    }

    private void check(int imageIndex) throws IOException {
        if (imageIndex < 0 || imageIndex >= images().size()) {
            throw new IndexOutOfBoundsException("imageIndex " + imageIndex);
        }
    }

    @Override
    public int getNumImages(boolean allowSearch) throws IOException {
        return images().size();
    }

    private BufferedImage decode(int imageIndex) throws IOException {
        check(imageIndex);
        int[] range = images().get(imageIndex);
        ImageInputStream in = ImageIO.createImageInputStream(
                new ByteArrayInputStream(data, range[0], range[1] - range[0]));
        for (Iterator<ImageReader> i = ImageIO.getImageReadersByFormatName("jpeg"); i.hasNext();) {
            ImageReader r = i.next();
            if (!(r instanceof MPOImageReader)) {
                try {
                    r.setInput(in);
                    return r.read(0);
                } finally {
                    r.dispose();
                }
            }
        }
        throw new IOException("No JPEG reader");
    }

    @Override
    public int getWidth(int imageIndex) throws IOException {
        return decode(imageIndex).getWidth();
    }

    @Override
    public int getHeight(int imageIndex) throws IOException {
        return decode(imageIndex).getHeight();
    }

    @Override
    public Iterator<ImageTypeSpecifier> getImageTypes(int imageIndex) throws IOException {
        ArrayList<ImageTypeSpecifier> l = new ArrayList<ImageTypeSpecifier>();
        l.add(new ImageTypeSpecifier(decode(imageIndex)));
        return l.iterator();
    }

    @Override
    public IIOMetadata getStreamMetadata() {
        return null;
    }

    @Override
    public IIOMetadata getImageMetadata(int imageIndex) throws IOException {
        check(imageIndex);
        return null;
    }

    @Override
    public BufferedImage read(int imageIndex, ImageReadParam param) throws IOException {
        return decode(imageIndex);
    }
}
