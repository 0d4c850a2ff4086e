/*
 * Guesses a file's MIME type with java.net.URLConnection: first from the name through its file
 * name map, and only when that gives nothing, from the file's leading bytes; a read failure gives
 * null.
 */
package ch.randelshofer.activation;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

/**
 * Recognizes a file the way java.net.URLConnection guesses content types: from the file name,
 * then from the first bytes of the stream.
 */
public class URLConnectionRecognizer implements Recognizer {

    public String getContentType(File file) {
        String type = URLConnection.getFileNameMap().getContentTypeFor(file.getName());
        if (type == null) {
            // guessContentTypeFromStream needs mark and reset, which the BufferedInputStream
            // supplies; try-with-resources closes the file.
            try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
                type = URLConnection.guessContentTypeFromStream(in);
            } catch (IOException e) {
                return null;
            }
        }
        return type;
    }
}
