/*
 * Switches the pane to the RTF editor kit through the content type and checks the start of the
 * file before the inherited load.
 */
package ch.randelshofer.view;

import java.io.IOException;
import java.io.InputStream;

import javax.activation.DataHandler;

/**
 * Shows a Rich Text Format file, read by the RTF editor kit of Swing.
 */
public class RTFView extends TextView {

    @Override
    protected String getContentType() {
        return "text/rtf";
    }

    /** The kit skips whatever is not RTF, so data that does not start as RTF throws instead. */
    @Override
    public void setCommandContext(String verb, DataHandler dh) throws IOException {
        if (dh != null) {
            InputStream in = dh.getInputStream();
            try {
                // Reads only five bytes from one stream and closes it; the inherited load opens
                // the handler's input again. ISO-8859-1 maps each byte to one char, so the
                // comparison is byte for byte.
                if (!new String(in.readNBytes(5), "ISO-8859-1").equals("{\\rtf")) {
                    throw new IOException("Not an RTF file");
                }
            } finally {
                in.close();
            }
        }
        // Also reached with a null handler, which the superclass ignores.
        super.setCommandContext(verb, dh);
    }

    @Override
    protected void updateViewProperties() {
        getViewProperties().put("title", " as RTF");
    }

    @Override
    protected String getViewName() {
        return "Rich Text View";
    }
}
