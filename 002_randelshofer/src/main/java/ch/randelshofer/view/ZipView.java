/*
 * Lists the entries of a ZIP archive in a read-only table by streaming through it with
 * ZipInputStream. Each setCommandContext clears the table model and fills it again, and toString
 * reports its row count.
 */
package ch.randelshofer.view;

import java.awt.BorderLayout;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import javax.activation.DataHandler;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Lists the entries of a ZIP archive with their sizes and dates.
 */
public class ZipView extends AbstractView {
    private DefaultTableModel entries;
    private JTable table;
    private JScrollPane scrollPane;

    public ZipView() {
        setLayout(new BorderLayout());
        // Columns hold the name, the uncompressed size, the compressed size and the modification
        // date.
        entries = new DefaultTableModel(new Object[]{"Name", "Size", "Compressed", "Modified"}, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        table = new JTable(entries);
        scrollPane = new JScrollPane(table);
        add(scrollPane, BorderLayout.CENTER);
    }

    /**
     * Reads the archive through to its end, so that the sizes of entries stored with a data
     * descriptor are known. Data with no entry is no ZIP archive.
     */
    @Override
    public void setCommandContext(String verb, DataHandler dh) throws IOException {
        // Cleared before the null check, so a null handler leaves an empty table.
        entries.setRowCount(0);
        if (dh != null) {
            InputStream in = dh.getInputStream();
            try {
                ZipInputStream zin = new ZipInputStream(in);
                // getNextEntry returns null at the end of the archive, and also when the data does
                // not start with an entry header.
                for (ZipEntry entry; (entry = zin.getNextEntry()) != null;) {
                    // closeEntry reads past the entry's data, which fills in the sizes of entries
                    // stored with a data descriptor, so the row is built after it; a size still
                    // unknown shows as -1.
                    zin.closeEntry();
                    entries.addRow(new Object[]{entry.getName(), entry.getSize(), entry.getCompressedSize(),
                        (entry.getTime() == -1) ? null : new Date(entry.getTime())});
                }
            } finally {
                in.close();
            }
            // A well-formed but empty archive is rejected the same way.
            if (entries.getRowCount() == 0) {
                // ZipException is an IOException, so callers handle it like any other read
                // failure.
                throw new ZipException("Not a ZIP archive");
            }
        }
    }

    @Override
    protected void updateViewProperties() {
        getViewProperties().put("title", " as ZIP");
    }

    @Override
    public boolean hasScrollPane() {
        return true;
    }

    @Override
    public void addDropTargetListener(DropTargetListener listener) {
        new DropTarget(this, listener);
        new DropTarget(table, listener);
    }

    @Override
    protected String getViewName() {
        return "ZIP Archive View";
    }

    @Override
    public String toString() {
        return getViewName() + "\n   Entries: " + entries.getRowCount();
    }
}
