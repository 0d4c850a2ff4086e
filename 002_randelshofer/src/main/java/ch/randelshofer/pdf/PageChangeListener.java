/*
 * Implemented by whatever shows pages; the thumbnails panel calls the numbered form when a
 * thumbnail is clicked.
 */
package ch.randelshofer.pdf;

import com.sun.pdfview.PDFDestination;

/**
 * Told to show another page: by its zero-based number, or by the destination of a link.
 */
public interface PageChangeListener {

    public void gotoPage(int pageNumber);

    public void gotoPage(PDFDestination dest);
}
