/*
 * Chains file type maps in the order add was called; each is asked in turn, and the first answer
 * that is neither null nor "application/octet-stream" wins, else octet-stream.
 */
package ch.randelshofer.activation;

import java.io.File;
import java.util.ArrayList;

import javax.activation.FileTypeMap;

/**
 * Asks its file type maps in the order they were added; the first type other than
 * "application/octet-stream" is the answer.
 */
public class MultiFileTypeMap extends FileTypeMap {
    private ArrayList<FileTypeMap> maps = new ArrayList<FileTypeMap>();

    public void add(FileTypeMap map) {
        maps.add(map);
    }

    public String getContentType(File file) {
        for (FileTypeMap map : maps) {
            String type = map.getContentType(file);
            // Skipping octet-stream lets a later map answer for a file an earlier one did not
            // know.
            if (type != null && !type.equals(RecognizerFileTypeMap.UNKNOWN_TYPE)) {
                return type;
            }
        }
        return RecognizerFileTypeMap.UNKNOWN_TYPE;
    }

    public String getContentType(String filename) {
        // The name becomes a File, so each map is asked through its File method only.
        return getContentType(new File(filename));
    }
}
