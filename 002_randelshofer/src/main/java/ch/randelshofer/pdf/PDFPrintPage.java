package ch.randelshofer.pdf;

import ch.randelshofer.gui.GlassPaneProgressView;

import com.sun.pdfview.PDFFile;

import java.awt.Graphics;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.IOException;

/**
 * Prints a PDF file through the print dialog, with the page printing of pdf-renderer's
 * PDFPrintPage, and shows the page being printed in a progress view.
 */
public class PDFPrintPage extends com.sun.pdfview.PDFPrintPage {

    private PDFFile file;
    private GlassPaneProgressView progressView;

    public PDFPrintPage(PDFFile file) {
        super(file);
        this.file = file;
    }

    /**
     * Shows the page dialog if setupPaper is true, then the print dialog, and prints every page
     * unless the dialog is cancelled.
     */
    public void printFile(boolean setupPaper, GlassPaneProgressView p) throws IOException {
        PrinterJob pjob = PrinterJob.getPrinterJob();
        PageFormat pf = pjob.defaultPage();
        if (setupPaper) {
            pf = pjob.pageDialog(pf);
        }
        if (pjob.printDialog()) {
            progressView = p;
            p.setIndeterminate(false);
            p.getModel().setRangeProperties(0, 0, 0, file.getNumPages(), false);
            Book book = new Book();
            book.append(this, pf, file.getNumPages());
            pjob.setPageable(book);
            try {
                pjob.print();
            } catch (PrinterException e) {
                throw new IOException(e);
            }
        }
    }

    @Override
    public int print(Graphics g, PageFormat format, int index) throws PrinterException {
        if (progressView != null) {
            progressView.setNote("Page " + (index + 1) + " of " + file.getNumPages());
            progressView.setProgress(index);
        }
        return super.print(g, format, index);
    }
}
