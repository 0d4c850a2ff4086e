/*
 * Adapts a Recognizer to the FileTypeMap API: getContentType asks the recognizer set through
 * setRecognizer and replaces a missing answer with UNKNOWN_TYPE.
 */
package ch.randelshofer.activation;

import java.io.File;

import javax.activation.FileTypeMap;

/**
 * A file type map that looks at the content of the file through a recognizer. Files the recognizer
 * does not know, or with no recognizer, are "application/octet-stream".
 */
public class RecognizerFileTypeMap extends FileTypeMap {
    /**
     * MultiFileTypeMap compares against this to skip maps that did not know a file.
     */
    public final static String UNKNOWN_TYPE = "application/octet-stream";
    private Recognizer recognizer;

    public void setRecognizer(Recognizer newValue) {
        recognizer = newValue;
    }

    public String getContentType(File file) {
        String type = (recognizer == null) ? null : recognizer.getContentType(file);
        return (type == null) ? UNKNOWN_TYPE : type;
    }

    public String getContentType(String filename) {
        // The name becomes a File so both methods answer alike.
        return getContentType(new File(filename));
    }
}
