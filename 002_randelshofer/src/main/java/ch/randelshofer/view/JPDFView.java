/*
 * Reads the whole file into memory and parses it with PDFFile from com.sun.pdfview. The result
 * goes to a JPDFFilePanel, which does all of the display. The view only passes drops, disposal and
 * the page count on to that panel.
 */
package ch.randelshofer.view;

import ch.randelshofer.pdf.JPDFFilePanel;

import com.sun.pdfview.PDFFile;

import java.awt.BorderLayout;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import javax.activation.DataHandler;

/**
 * Shows a PDF file in the PDF viewer panel, with its page thumbnails and tool bar.
 */
public class JPDFView extends AbstractView {
    private JPDFFilePanel pdfPanel;

    public JPDFView() {
        setLayout(new BorderLayout());
        pdfPanel = new JPDFFilePanel();
        add(pdfPanel, BorderLayout.CENTER);
    }

    /** Reads the file into memory; data that is no PDF throws. */
    @Override
    public void setCommandContext(String verb, DataHandler dh) throws IOException {
        // A null handler leaves the document already shown in place.
        if (dh != null) {
            InputStream in = dh.getInputStream();
            PDFFile pdf;
            try {
                // PDFFile parses from a ByteBuffer, so all bytes are read first. The stream is
                // closed even if parsing throws, and the panel changes only after parsing
                // succeeds.
                pdf = new PDFFile(ByteBuffer.wrap(in.readAllBytes()));
            } finally {
                in.close();
            }
            pdfPanel.setPDF(pdf);
        }
    }

    public JPDFFilePanel getPDFPanel() {
        return pdfPanel;
    }

    @Override
    protected void updateViewProperties() {
        getViewProperties().put("title", " as PDF");
    }

    @Override
    public boolean hasScrollPane() {
        return true;
    }

    @Override
    public void addDropTargetListener(DropTargetListener listener) {
        new DropTarget(this, listener);
        // The page panel covers the view, so it needs a drop target of its own.
        new DropTarget(pdfPanel.getPagePanel(), listener);
    }

    @Override
    public void dispose() {
        pdfPanel.dispose();
    }

    @Override
    protected String getViewName() {
        return "PDF View";
    }

    @Override
    public String toString() {
        return getViewName() + "\n   Pages: " + pdfPanel.getPageCount();
    }
}
