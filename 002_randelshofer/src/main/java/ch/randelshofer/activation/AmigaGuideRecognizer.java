/*
 * Reports text/x-amigaguide when the first nine bytes of a file read as "@database" in any letter
 * case, and null otherwise; one lazily created shared instance serves all callers.
 */
package ch.randelshofer.activation;

import java.io.File;

/**
 * Recognizes AmigaGuide hypertext files by their leading "@database" line.
 */
public class AmigaGuideRecognizer implements Recognizer {
    private static AmigaGuideRecognizer instance;

    public static synchronized AmigaGuideRecognizer getInstance() {
        if (instance == null) {
            instance = new AmigaGuideRecognizer();
        }
        return instance;
    }

    public String getContentType(File file) {
        byte[] h = Recognizer.readHeader(file, 9);
        // ISO-8859-1 turns each byte into one char; a shorter file gives fewer chars and never
        // matches.
        return new String(h, java.nio.charset.StandardCharsets.ISO_8859_1).equalsIgnoreCase("@database")
                ? "text/x-amigaguide" : null;
    }
}
