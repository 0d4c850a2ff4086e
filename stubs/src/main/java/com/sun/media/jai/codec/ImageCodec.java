/*
 * Stand-in for com.sun.media.jai.codec.ImageCodec (Java Advanced Imaging, which no registry
 * serves). Written from its caller JAIView: the codecs are the ImageIO readers, named by their
 * first format name.
 */
package com.sun.media.jai.codec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;

public class ImageCodec {

    private ImageCodec() {
    }

    static ImageInputStream imageInputStream(SeekableStream in) throws IOException {
        if (in instanceof MemoryCacheSeekableStream) {
            return new MemoryCacheImageInputStream(new ByteArrayInputStream(((MemoryCacheSeekableStream) in).getData()));
        }
        return new MemoryCacheImageInputStream(in);
    }

    /** Names of the decoders that can read the stream, best first; empty when none can. */
    public static String[] getDecoderNames(SeekableStream in) throws IOException {
        ArrayList<String> names = new ArrayList<String>();
        ImageInputStream iis = imageInputStream(in);
        for (Iterator<ImageReader> i = ImageIO.getImageReaders(iis); i.hasNext();) {
            String name = i.next().getOriginatingProvider().getFormatNames()[0];
            if (!names.contains(name)) {
                names.add(name);
            }
        }
        return names.toArray(new String[0]);
    }

    /** A decoder of the named format for the stream; param is not used. */
    public static ImageDecoder createImageDecoder(String name, SeekableStream in, Object param) throws IOException {
        Iterator<ImageReader> i = ImageIO.getImageReadersByFormatName(name);
        if (!i.hasNext()) {
            throw new IOException("No decoder for " + name);
        }
        return new ImageDecoder(i.next(), in);
    }
}
