/*
 * Parses a file as a tree of atoms. Each atom has a 32-bit big-endian size, a four-character type,
 * then its data. readStruct checks the first atom header and walks the whole file through
 * readAtoms. readAtoms adds a node per atom in a byte range and recurses into the types in
 * CONTAINERS.
 */
package ch.randelshofer.view;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Shows the atoms of a QuickTime or MP4 file. Container atoms get their atoms as children.
 */
public class QuickTimeStructView extends IFFStructView {
    /** Atoms that hold atoms. */
    private final static List<String> CONTAINERS = Arrays.asList(
            "moov", "trak", "mdia", "minf", "stbl", "dinf", "edts", "udta", "mvex",
            "moof", "traf", "mfra", "tref", "clip", "matt", "meta");

    /** A file of another kind throws: its first atom has no type of four characters or does not fit in the file. */
    @Override
    protected void readStruct(RandomAccessFile in, DefaultMutableTreeNode root) throws IOException {
        if (in.length() < 8) {
            throw new IOException("Not a QuickTime file");
        }
        // Masked to an unsigned value: the bytes FF FF FF F0 give 4294967280, not -16.
        long size = in.readInt() & 0xffffffffL;
        String type = readId(in);
        // Sizes 0 and 1 are special, to end of file and 64-bit size, and skip the range check. Any
        // other size must cover the 8-byte header and fit in the file.
        if (!type.matches("[\\x20-\\x7e]{4}") || (size != 0 && size != 1 && (size < 8 || size > in.length()))) {
            throw new IOException("Not a QuickTime file");
        }
        readAtoms(in, 0, in.length(), root);
    }

    /** Adds the atoms from pos to end. */
    private void readAtoms(RandomAccessFile in, long pos, long end, DefaultMutableTreeNode parent) throws IOException {
        // Stops when fewer than the 8 bytes of a header remain in the range.
        while (pos + 8 <= end) {
            in.seek(pos);
            long size = in.readInt() & 0xffffffffL;
            String type = readId(in);
            int headerSize = 8;
            if (size == 1) {
                // A 64-bit size follows the type.
                size = in.readLong();
                headerSize = 16;
            } else if (size == 0) {
                // The atom reaches to the end of the file.
                size = end - pos;
            }
            // A size smaller than its header, including a negative 64-bit size, would not advance
            // the walk, so the rest of the range is skipped.
            if (size < headerSize) {
                break;
            }
            // Clamped so an atom never reaches past the end of its parent.
            long atomEnd = Math.min(end, pos + size);
            if (CONTAINERS.contains(type)) {
                // The meta atom of MP4 has a version and flags before its atoms.
                int skip = type.equals("meta") ? 4 : 0;
                DefaultMutableTreeNode node = addNode(parent, type, type, pos, atomEnd - pos, headerSize + skip,
                        "<p>A container atom of " + size + " bytes.</p>");
                readAtoms(in, pos + headerSize + skip, atomEnd, node);
            } else {
                addNode(parent, type, type, pos, atomEnd - pos, headerSize,
                        "<p>An atom with " + (size - headerSize) + " bytes of data.</p>");
            }
            // Advances by the declared size, not the clamped one; an atom running past end simply
            // ends the loop. Example: an atom of size 24 at 0 puts the next one at 24.
            pos += size;
        }
    }

    @Override
    protected void updateViewProperties() {
        super.updateViewProperties();
        getViewProperties().put("title", " as QuickTime Struct");
    }

    @Override
    public String toString() {
        return "QuickTime Struct View";
    }
}
