/*
 * Compares the first 16 bytes of a file against the signatures of well-known image, document and
 * media formats in a fixed order and returns the MIME type of the first match, or null.
 */
package ch.randelshofer.activation;

import java.io.File;

/**
 * Recognizes common file kinds by the magic numbers at their start.
 */
public class MagicRecognizer implements Recognizer {
    private static MagicRecognizer instance;

    public static synchronized MagicRecognizer getInstance() {
        if (instance == null) {
            instance = new MagicRecognizer();
        }
        return instance;
    }

    public String getContentType(File file) {
        // Sixteen bytes cover every check; the furthest ends at byte 8.
        byte[] h = Recognizer.readHeader(file, 16);
        if (Recognizer.matches(h, 0, "\u0089PNG")) {
            return "image/png";
        } else if (Recognizer.matches(h, 0, "GIF8")) {
            return "image/gif";
        } else if (Recognizer.matches(h, 0, "\u00ff\u00d8\u00ff")) {
            return "image/jpeg";
        } else if (Recognizer.matches(h, 0, "II*\0") || Recognizer.matches(h, 0, "MM\0*")) {
            return "image/tiff";
        } else if (Recognizer.matches(h, 0, "BM")) {
            return "image/bmp";
        } else if (h.length > 2 && h[0] == 'P' && h[1] >= '1' && h[1] <= '7' && Character.isWhitespace(h[2])) {
            return "image/x-portable-anymap";
        } else if (Recognizer.matches(h, 0, "%PDF")) {
            return "application/pdf";
        } else if (Recognizer.matches(h, 0, "{\\rtf")) {
            return "application/rtf";
        } else if (Recognizer.matches(h, 4, "ftyp") || Recognizer.matches(h, 4, "moov") || Recognizer.matches(h, 4, "mdat")) {
            return "video/quicktime";
        } else if (Recognizer.matches(h, 0, "ID3")) {
            // Only files starting with an ID3 tag are found here.
            return "audio/mpeg";
        }
        return null;
    }
}
