/*
 * Chains recognizers in the order add was called and returns the first non-null type; with none
 * added or none matching it returns null.
 */
package ch.randelshofer.activation;

import java.io.File;
import java.util.ArrayList;

/**
 * Asks its recognizers in the order they were added; the first type found is the answer.
 */
public class MultiRecognizer implements Recognizer {
    private ArrayList<Recognizer> recognizers = new ArrayList<Recognizer>();

    public void add(Recognizer r) {
        recognizers.add(r);
    }

    public String getContentType(File file) {
        for (Recognizer r : recognizers) {
            String type = r.getContentType(file);
            if (type != null) {
                return type;
            }
        }
        return null;
    }
}
