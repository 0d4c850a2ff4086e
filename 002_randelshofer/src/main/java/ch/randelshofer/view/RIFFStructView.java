/*
 * Reuses the chunk walk of IFFStructView, overriding only how sizes are read and which IDs count
 * as groups.
 */
package ch.randelshofer.view;

import java.io.IOException;
import java.io.RandomAccessFile;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Shows the structure of a RIFF file (WAVE, AVI, ...): its RIFF and LIST groups and their chunks.
 * RIFF is IFF with little-endian sizes.
 */
public class RIFFStructView extends IFFStructView {

    @Override
    protected long readSize(RandomAccessFile in) throws IOException {
        // Example: the bytes 24 08 00 00 read big-endian give 0x24080000, and reversed they give
        // 0x00000824 = 2084; the mask keeps the result unsigned.
        return Integer.reverseBytes(in.readInt()) & 0xffffffffL;
    }

    @Override
    protected boolean isGroup(String id) {
        return id.equals("RIFF") || id.equals("LIST");
    }

    @Override
    protected void readStruct(RandomAccessFile in, DefaultMutableTreeNode root) throws IOException {
        // 12 bytes is the RIFF header: the ID, the size and the form type.
        if (in.length() < 12 || !readId(in).equals("RIFF")) {
            throw new IOException("Not a RIFF file");
        }
        readChunks(in, 0, in.length(), root);
    }

    @Override
    protected void updateViewProperties() {
        super.updateViewProperties();
        getViewProperties().put("title", " as RIFF Struct");
    }

    @Override
    public String toString() {
        return "RIFF Struct View";
    }
}
