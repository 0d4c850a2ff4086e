/*
 * Shows an IFF file as a tree of nodes, one for each chunk and group, with their offsets, sizes
 * and raw bytes. setCommandContext starts a Worker whose construct reads the file into a tree
 * model, copying other data to a temporary file first, and done then installs the model in the
 * tree. readStruct checks the header and hands off to readChunks, which walks the chunks and goes
 * down into groups, calling addNode for each. addNode stores the file of the view in every node,
 * and the nodes later read their raw bytes from it.
 */
package ch.randelshofer.view;

import java.awt.Cursor;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.swing.JLabel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.jhotdraw.gui.Worker;
import org.monte.media.binary.BinaryPanel;
import org.monte.media.binary.StructTableModel;

/**
 * Shows the structure of an IFF file: its FORM, LIST, CAT and PROP groups and their chunks, with
 * their offsets and sizes. The struct views of the other formats walk their files into the same
 * kind of nodes.
 */
public class IFFStructView extends AbstractStructView {

    /**
     * A piece of the file: a chunk, a group, an atom or a segment. Its size and its raw data take
     * in its header. A node with children shows them as its struct table.
     */
    protected static class ChunkNode implements StructNode {
        /**
         * The text shown in the tree, for example "FORM ILBM".
         */
        private String name;
        private String id;
        /**
         * The absolute offset of the node's first header byte in the file.
         */
        private long offset;
        /**
         * Includes the header: a chunk with 20 bytes of data has a size of 28.
         */
        private long size;
        /**
         * 12 for a group, 8 for a chunk; the raw data view marks that many bytes as header.
         */
        private int headerSize;
        private String description;
        /**
         * The file the raw bytes are read from, taken from the view when the node is added.
         */
        private File file;
        /**
         * The number of children the parent had before this node was added, so the first child has
         * 0.
         */
        private int indexInParent;
        /**
         * The tree node that holds this node, needed to find its children.
         */
        private DefaultMutableTreeNode treeNode;

        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }

        public long getSize() {
            return size;
        }

        public long getOffset() {
            return offset;
        }

        public File getFile() {
            return file;
        }

        public String getDescription() {
            return description;
        }

        /** The children with their offsets and sizes; null for a node without children. */
        public StructTableModel getStructTableModel() {
            // A leaf chunk has no table, and null tells the caller so.
            if (treeNode.getChildCount() == 0) {
                return null;
            }
            // Each child gives a row with its name and a text of its offset and size.
            String[] names = new String[treeNode.getChildCount()];
            Object[] values = new Object[names.length];
            for (int i = 0; i < names.length; i++) {
                ChunkNode child = (ChunkNode) ((DefaultMutableTreeNode) treeNode.getChildAt(i)).getUserObject();
                names[i] = child.getName();
                values[i] = "offset " + child.getOffset() + ", size " + child.getSize();
            }
            return new StructTableModel(names, values);
        }

        /** Reads from the file; bytes past its end stay zero. */
        public byte[] getRawData(long offset, int length) {
            // The offset is relative to the start of the node, so 0 is the first header byte.
            byte[] buf = new byte[length];
            try {
                RandomAccessFile in = new RandomAccessFile(file, "r");
                try {
                    in.seek(this.offset + offset);
                    // A single read may fill less than the buffer; the rest, and the whole buffer
                    // after an error, stays zero.
                    in.read(buf);
                } finally {
                    in.close();
                }
            } catch (IOException ex) {
                // An error is only printed, and the caller gets the zeroed buffer.
                ex.printStackTrace();
            }
            return buf;
        }

        public List<BinaryPanel.Highlight> getRawDataHighlights() {
            ArrayList<BinaryPanel.Highlight> h = new ArrayList<BinaryPanel.Highlight>();
            // Only the header bytes at the start of the node are marked.
            if (headerSize > 0) {
                h.add(new BinaryPanel.Highlight(0, headerSize, BinaryPanel.HIGHLIGHT_COLORS[2], "Header of " + name));
            }
            return h;
        }

        public int getIndexInParent() {
            return indexInParent;
        }

        public boolean hasRawData() {
            return true;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** The file being shown. */
    private File file;

    /** Adds a node for size bytes at offset, the first headerSize of them its header. */
    protected DefaultMutableTreeNode addNode(DefaultMutableTreeNode parent, String name, String id,
            long offset, long size, int headerSize, String description) {
        ChunkNode node = new ChunkNode();
        node.name = name;
        node.id = id;
        node.offset = offset;
        node.size = size;
        node.headerSize = headerSize;
        node.description = description;
        // The field has to be set before the walk starts, which construct does before readStruct.
        node.file = file;
        // Counted before the add, so the first child gets index 0.
        node.indexInParent = parent.getChildCount();
        // The tree node's user object is this chunk node, and the chunk node keeps the tree node,
        // so both can reach each other.
        node.treeNode = new DefaultMutableTreeNode(node);
        parent.add(node.treeNode);
        return node.treeNode;
    }

    /** Reads four characters. */
    protected static String readId(RandomAccessFile in) throws IOException {
        // readFully throws EOFException when fewer than four bytes are left.
        byte[] b = new byte[4];
        in.readFully(b);
        // ISO-8859-1 turns each byte into exactly one character, so an id always has four
        // characters.
        return new String(b, "ISO-8859-1");
    }

    /** Reads the size field of a chunk header. */
    protected long readSize(RandomAccessFile in) throws IOException {
        // The field is read as an unsigned 32-bit value: bytes FF FF FF FF give 4294967295, not
        // -1.
        return in.readInt() & 0xffffffffL;
    }

    /** True for the ids of chunks that hold a type and further chunks. */
    protected boolean isGroup(String id) {
        // The ids are four characters long, so "CAT " needs its trailing space.
        return id.equals("FORM") || id.equals("LIST") || id.equals("CAT ") || id.equals("PROP");
    }

    /** Walks the file into nodes below the root; a file of another kind throws. */
    protected void readStruct(RandomAccessFile in, DefaultMutableTreeNode root) throws IOException {
        // A file needs at least 12 bytes, the id, size and type of a group, and must begin with a
        // group id; readChunks then seeks back to offset 0.
        if (in.length() < 12 || !isGroup(readId(in))) {
            throw new IOException("Not an IFF file");
        }
        readChunks(in, 0, in.length(), root);
    }

    /** Adds the chunks from pos to end; a group gets its chunks as children. */
    protected void readChunks(RandomAccessFile in, long pos, long end, DefaultMutableTreeNode parent) throws IOException {
        // A chunk needs a full 8-byte header. pos moves past the header, the data and a pad byte
        // for odd sizes: a chunk at 12 with size 5 is followed by one at 26. A size that reaches
        // past end ends the loop.
        while (pos + 8 <= end) {
            in.seek(pos);
            String id = readId(in);
            long size = readSize(in);
            // The node never reaches past its parent: a size that runs beyond the file or the
            // group is cut at end.
            long chunkEnd = Math.min(end, pos + 8 + size);
            // A group with a size below 4 has no room for its type and is shown as a plain chunk.
            if (isGroup(id) && size >= 4) {
                String type = readId(in);
                // A FORM of size 100 at offset 0 gets a node of 108 bytes and children from 12 to
                // 108, if the file is that long.
                DefaultMutableTreeNode node = addNode(parent, id + " " + type, id, pos, chunkEnd - pos, 12,
                        "<p>A group of type " + type + " with " + (size - 4) + " bytes of chunks.</p>");
                // The children begin after the 12-byte group header and stop at the clipped end of
                // the group.
                readChunks(in, pos + 12, chunkEnd, node);
            } else {
                // The description gives the size from the header, even where the node was cut
                // short.
                addNode(parent, id, id, pos, chunkEnd - pos, 8,
                        "<p>A chunk with " + size + " bytes of data.</p>");
            }
            // Chunks start at even offsets.
            pos = pos + 8 + size + (size & 1);
        }
    }

    @Override
    public void setCommandContext(String verb, final DataHandler dh) throws IOException {
        // The wait cursor stays until finished resets it.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // construct reads the tree; done installs it, failed shows the error in place of the tree,
        // and finished resets the cursor.
        new Worker<DefaultTreeModel>() {

            @Override
            public DefaultTreeModel construct() throws IOException {
                // A file can be read in place; other data is first copied to a temporary file.
                if (dh.getDataSource() instanceof FileDataSource) {
                    file = ((FileDataSource) dh.getDataSource()).getFile();
                } else {
                    // The nodes read their bytes from a file.
                    file = File.createTempFile("struct", null);
                    // The temporary file is deleted when the JVM exits.
                    file.deleteOnExit();
                    InputStream in = dh.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        // Copies the whole stream, then both streams are closed even when the copy
                        // fails.
                        in.transferTo(out);
                    } finally {
                        in.close();
                        out.close();
                    }
                }
                // The root has no user object; the first chunk of the file is its child.
                DefaultMutableTreeNode root = new DefaultMutableTreeNode();
                RandomAccessFile in = new RandomAccessFile(file, "r");
                try {
                    readStruct(in, root);
                } finally {
                    // Closed after the walk, also when readStruct throws; the nodes open the file
                    // again to read their bytes.
                    in.close();
                }
                return new DefaultTreeModel(root);
            }

            @Override
            protected void failed(Throwable error) {
                // The whole view is replaced by a label with the error, and validate lays out the
                // panel again.
                removeAll();
                add(new JLabel(error.toString()));
                error.printStackTrace();
                validate();
            }

            @Override
            protected void done(DefaultTreeModel dtm) {
                getTree().setModel(dtm);
                // Expands the first row and selects it, so the top-level chunks are visible at
                // once.
                getTree().expandRow(0);
                getTree().setSelectionRow(0);
                // The divider is put just past the tree's width, with 20 pixels to spare.
                getSplitPane().setDividerLocation(getTree().getPreferredSize().width + 20);
            }

            @Override
            protected void finished() {
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        }.start();
    }

    @Override
    protected void updateViewProperties() {
        super.updateViewProperties();
        // The superclass hook runs first, then this view's title replaces any title it put.
        getViewProperties().put("title", " as IFF Struct");
    }

    @Override
    public String toString() {
        // A fixed name is returned, not getViewName with further details.
        return "IFF Struct View";
    }
}
