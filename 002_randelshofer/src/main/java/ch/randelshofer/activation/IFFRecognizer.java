/*
 * Reports a MIME type for IFF files from their first twelve bytes: the group chunk ID at offset 0
 * and, for FORM, the form type at offset 8, after the four-byte size.
 */
package ch.randelshofer.activation;

import java.io.File;

/**
 * Recognizes IFF files: FORM ILBM and PBM pictures, 8SVX, AIFF and AIFC sounds, ANIM animations, and other FORM, LIST and CAT
 * files.
 */
public class IFFRecognizer implements Recognizer {
    private static IFFRecognizer instance;

    public static synchronized IFFRecognizer getInstance() {
        if (instance == null) {
            instance = new IFFRecognizer();
        }
        return instance;
    }

    public String getContentType(File file) {
        byte[] h = Recognizer.readHeader(file, 12);
        if (Recognizer.matches(h, 0, "FORM")) {
            // IDs are four characters, padded with a space as in "PBM ".
            if (Recognizer.matches(h, 8, "ILBM") || Recognizer.matches(h, 8, "PBM ")) {
                return "image/x-iff-ilbm";
            } else if (Recognizer.matches(h, 8, "8SVX")) {
                return "audio/x-iff-8svx";
            } else if (Recognizer.matches(h, 8, "AIFF") || Recognizer.matches(h, 8, "AIFC")) {
                return "audio/x-aiff";
            } else if (Recognizer.matches(h, 8, "ANIM")) {
                return "video/x-iff-anim";
            }
            // A FORM of any other type, or a header too short to hold the type, is still generic
            // IFF.
            return "application/x-iff";
        }
        // Neither ID at offset 0 means not IFF, so null.
        return (Recognizer.matches(h, 0, "LIST") || Recognizer.matches(h, 0, "CAT ")) ? "application/x-iff" : null;
    }
}
