/*
 * Stand-in for com.sun.media.jai.codec.ImageDecoder (Java Advanced Imaging, which no registry
 * serves). Written from its caller JAIView: it decodes the first image of the stream with the
 * ImageIO reader that ImageCodec chose.
 */
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;

import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class ImageDecoder {

    private final ImageReader reader;
    private final SeekableStream in;

    ImageDecoder(ImageReader reader, SeekableStream in) {
        this.reader = reader;
        this.in = in;
    }

    public RenderedImage decodeAsRenderedImage() throws IOException {
        in.seek(0);
        ImageInputStream iis = ImageCodec.imageInputStream(in);
        try {
            reader.setInput(iis);
            return reader.read(0);
        } finally {
            reader.dispose();
            iis.close();
        }
    }
}
