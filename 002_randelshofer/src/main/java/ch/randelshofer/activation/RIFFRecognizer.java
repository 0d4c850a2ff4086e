/*
 * Reports a MIME type for RIFF files from their first twelve bytes: "RIFF" at offset 0, a
 * four-byte size, then the form type at offset 8.
 */
package ch.randelshofer.activation;

import java.io.File;

/**
 * Recognizes RIFF files: WAVE sounds, AVI videos, and other RIFF files.
 */
public class RIFFRecognizer implements Recognizer {
    private static RIFFRecognizer instance;

    public static synchronized RIFFRecognizer getInstance() {
        if (instance == null) {
            instance = new RIFFRecognizer();
        }
        return instance;
    }

    public String getContentType(File file) {
        byte[] h = Recognizer.readHeader(file, 12);
        if (!Recognizer.matches(h, 0, "RIFF")) {
            // Not RIFF, so null.
            return null;
        }
        if (Recognizer.matches(h, 8, "WAVE")) {
            return "audio/x-wav";
        } else if (Recognizer.matches(h, 8, "AVI ")) {
            return "video/x-msvideo";
        }
        // Any other form type, or a header too short to hold one.
        return "application/x-riff";
    }
}
