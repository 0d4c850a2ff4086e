/*
 * Declares the content-sniffing contract the recognizers share, plus two helpers they build on:
 * readHeader fetches the leading bytes of a file and matches tests for ASCII text at an offset.
 */
package ch.randelshofer.activation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Tells the MIME type of a file from its content.
 */
public interface Recognizer {

    /** Returns the MIME type of the file, or null when the file is not of a kind this one knows. */
    String getContentType(File file);

    /** The first bytes of the file, fewer when it is shorter; empty when it can't be read. */
    static byte[] readHeader(File file, int length) {
        try (InputStream in = new FileInputStream(file)) {
            // readNBytes reads until it has length bytes or reaches the end, so a 3-byte file
            // asked for 12 gives 3.
            return in.readNBytes(length);
        } catch (IOException e) {
            // A missing or unreadable file gives an empty header, which then matches no text.
            return new byte[0];
        }
    }

    /** True when the header holds the ASCII text at the offset. */
    static boolean matches(byte[] header, int offset, String text) {
        // Guards the index, so a header too short for the text never matches.
        if (header.length < offset + text.length()) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (header[offset + i] != (byte) text.charAt(i)) {
                return false;
            }
        }
        return true;
    }
}
