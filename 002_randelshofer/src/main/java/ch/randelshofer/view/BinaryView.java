/*
 * Shows the bytes of any data in a scrollable hex panel. A FileDataSource is shown through a model
 * that reads from the file; other data is read fully into a byte array model. Each new file, and
 * dispose, closes the model that was shown before.
 */
package ch.randelshofer.view;

import java.awt.BorderLayout;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.swing.JScrollPane;

import org.monte.media.binary.BinaryPanel;
import org.monte.media.binary.ByteArrayBinaryModel;
import org.monte.media.binary.FileBasedBinaryModel;

/**
 * Shows the bytes of any file as a hex dump. A file is read as it is shown; other data is read
 * into memory.
 */
public class BinaryView extends AbstractView {
    /**
     * Draws the hex dump of whichever model it holds.
     */
    private BinaryPanel binaryPanel;
    private JScrollPane scrollPane;

    public BinaryView() {
        setLayout(new BorderLayout());
        binaryPanel = new BinaryPanel();
        scrollPane = new JScrollPane(binaryPanel);
        // One scroll step moves 13 pixels.
        scrollPane.getVerticalScrollBar().setUnitIncrement(13);
        add(scrollPane, BorderLayout.CENTER);
    }

    @Override
    public void setCommandContext(String verb, DataHandler dh) throws IOException {
        // The model of the previous data is closed before a new one is set; without a data handler
        // the closed model stays in the panel.
        binaryPanel.getModel().close();
        if (dh != null) {
            if (dh.getDataSource() instanceof FileDataSource) {
                File file = ((FileDataSource) dh.getDataSource()).getFile();
                // The model covers the file from offset 0 to its full length.
                binaryPanel.setModel(new FileBasedBinaryModel(file, 0, file.length()));
            } else {
                InputStream in = dh.getInputStream();
                try {
                    // Data without a file is held in memory in full.
                    binaryPanel.setModel(new ByteArrayBinaryModel(in.readAllBytes()));
                } finally {
                    // The stream is closed even when reading fails.
                    in.close();
                }
            }
        }
    }

    @Override
    protected void updateViewProperties() {
        // This view puts only its own title and does not call the superclass hook.
        getViewProperties().put("title", " as Binary");
    }

    @Override
    public boolean hasScrollPane() {
        // True because the panel sits in the view's own scroll pane.
        return true;
    }

    @Override
    public void addDropTargetListener(DropTargetListener listener) {
        new DropTarget(this, listener);
        // The hex panel covers the view, so it gets its own drop target.
        new DropTarget(binaryPanel, listener);
    }

    @Override
    public void dispose() {
        // Closes the model of the data last shown.
        binaryPanel.getModel().close();
    }

    @Override
    protected String getViewName() {
        return "Binary View";
    }

    @Override
    public String toString() {
        // The length comes from the model in the panel.
        return getViewName() + "\n   Length: " + binaryPanel.getModel().getLength();
    }
}
