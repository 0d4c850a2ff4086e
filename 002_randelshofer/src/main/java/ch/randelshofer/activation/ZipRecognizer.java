/*
 * Reports application/zip for files that start with the ZIP local file header signature, and null
 * otherwise; one lazily created shared instance serves all callers.
 */
package ch.randelshofer.activation;

import java.io.File;

/**
 * Recognizes ZIP archives by their local file header signature.
 */
public class ZipRecognizer implements Recognizer {
    private static ZipRecognizer instance;

    public static synchronized ZipRecognizer getInstance() {
        if (instance == null) {
            instance = new ZipRecognizer();
        }
        return instance;
    }

    public String getContentType(File file) {
        byte[] h = Recognizer.readHeader(file, 4);
        // \3 and \4 are octal escapes for the bytes 3 and 4.
        return Recognizer.matches(h, 0, "PK\3\4") ? "application/zip" : null;
    }
}
