/*
 * Asks the JAI codec registry which decoders accept the file, then turns the first decoder name
 * into a MIME type through an Image I/O reader of that format name. Any exception gives null, so a
 * chained recognizer can try next.
 */
package ch.randelshofer.activation;

import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.MemoryCacheSeekableStream;

import java.io.File;
import java.io.FileInputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

/**
 * Recognizes images that an imaging codec can decode. The type is the MIME type of the first
 * decoder, or "image/" and its name when it has none.
 */
public class JAIRecognizer implements Recognizer {
    private static JAIRecognizer instance;

    public static synchronized JAIRecognizer getInstance() {
        if (instance == null) {
            instance = new JAIRecognizer();
        }
        return instance;
    }

    public String getContentType(File file) {
        try {
            MemoryCacheSeekableStream in = new MemoryCacheSeekableStream(new FileInputStream(file));
            String[] names = ImageCodec.getDecoderNames(in);
            in.close();
            if (names.length == 0) {
                return null;
            }
            // Only the first decoder counts, and the first reader for that format name supplies
            // its provider's types.
            Iterator<ImageReader> i = ImageIO.getImageReadersByFormatName(names[0]);
            String[] types = i.hasNext() ? i.next().getOriginatingProvider().getMIMETypes() : null;
            // Without a reader or types the name is lowercased, e.g. a decoder "TIFF" gives
            // "image/tiff".
            return (types != null && types.length > 0) ? types[0] : "image/" + names[0].toLowerCase();
        } catch (Exception e) {
            return null;
        }
    }
}
