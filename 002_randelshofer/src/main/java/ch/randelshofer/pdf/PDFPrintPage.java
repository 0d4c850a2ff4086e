/*
 * Drives a java.awt.print job for a PDFFile. printFile builds a Book with one PageFormat per page,
 * oriented by that page's aspect ratio, and hands it to the job; the job then calls print back for
 * each page index. The progress view is stored only once the print dialog is accepted. print moves
 * the progress along and renders the page through PDFRenderer, scaled into the imageable area.
 */
package ch.randelshofer.pdf;

import ch.randelshofer.gui.GlassPaneProgressView;

import com.sun.pdfview.PDFFile;
import com.sun.pdfview.PDFPage;
import com.sun.pdfview.PDFRenderer;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.IOException;

/**
 * Prints a PDF file through the print dialog, each page upright and whole on the paper, and shows
 * the page being printed in a progress view.
 */
public class PDFPrintPage implements Printable {

    private PDFFile file;
    private GlassPaneProgressView progressView;

    public PDFPrintPage(PDFFile file) {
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
            // Stored only on the printing path, so a cancelled dialog leaves the progress view
            // untouched.
            progressView = p;
            p.setIndeterminate(false);
            // The range runs from 0 to the page count, starting at 0; print later sets the value
            // to each zero-based index.
            p.getModel().setRangeProperties(0, 0, 0, file.getNumPages(), false);
            Book book = new Book();
            // Each page gets its own format, turned to landscape for a page wider than high.
            for (int i = 1; i <= file.getNumPages(); i++) {
                // Each page gets its own clone, since appending one shared format would leave
                // every page with the last orientation set.
                PageFormat page = (PageFormat) pf.clone();
                // For example, a 792 by 612 page has an aspect ratio of about 1.29 and prints
                // landscape; a square page, ratio 1, prints portrait.
                page.setOrientation(file.getPage(i).getAspectRatio() > 1 ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT);
                book.append(this, page);
            }
            pjob.setPageable(book);
            try {
                pjob.print();
            } catch (PrinterException e) {
                // Printer failures reach the caller as IOException, the only checked exception
                // printFile declares.
                throw new IOException(e);
            }
        }
    }

    /**
     * Draws the page as large as it fits in the imageable area of the format, which it leaves as it
     * is (pdf-renderer's own print turns the format it gets).
     */
    @Override
    public int print(Graphics g, PageFormat format, int index) throws PrinterException {
        // Any index outside the page count answers NO_SUCH_PAGE instead of reaching getPage.
        if (index < 0 || index >= file.getNumPages()) {
            return NO_SUCH_PAGE;
        }
        if (progressView != null) {
            // The note counts from one while the progress value stays zero-based.
            progressView.setNote("Page " + (index + 1) + " of " + file.getNumPages());
            progressView.setProgress(index);
        }
        PDFPage page = file.getPage(index + 1);
        // For example, a 612 by 792 page in a 468 by 648 imageable area gives min(0.765, 0.818) =
        // 0.765. It prints about 468 by 605 points at the imageable origin.
        double scale = Math.min(format.getImageableWidth() / page.getWidth(), format.getImageableHeight() / page.getHeight());
        PDFRenderer renderer = new PDFRenderer(page, (Graphics2D) g, new Rectangle((int) format.getImageableX(),
                (int) format.getImageableY(), (int) (page.getWidth() * scale), (int) (page.getHeight() * scale)), null, null);
        try {
            // The page is awaited, and then run is called directly, so rendering happens on the
            // printing thread before print returns.
            page.waitForFinish();
            renderer.run();
        } catch (InterruptedException e) {
            // print what is done
        }
        return PAGE_EXISTS;
    }
}
