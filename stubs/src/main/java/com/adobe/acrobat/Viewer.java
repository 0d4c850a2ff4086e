/*
 * Stand-in for com.adobe.acrobat.Viewer, the viewer bean of Adobe Acrobat, which no registry
 * serves. Written from its caller AdobeAcrobatPDFView: the bean takes a PDF document from a stream
 * and, once activated, shows its pages one below the other in a scroll pane. The pages are
 * rendered by the served PDF renderer (com.sun.pdfview) at 72 dpi; the bean's own tool bar,
 * search and printing are not there.
 */
package com.adobe.acrobat;

import com.sun.pdfview.PDFFile;
import com.sun.pdfview.PDFPage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

public class Viewer extends JPanel {

    private PDFFile pdf;
    private final JPanel pages = new JPanel();

    public Viewer() {
        setLayout(new BorderLayout());
        pages.setLayout(new BoxLayout(pages, BoxLayout.Y_AXIS));
        pages.setBackground(Color.gray);
        JScrollPane scrollPane = new JScrollPane(pages);
        scrollPane.getVerticalScrollBar().setUnitIncrement(16);
        add(scrollPane, BorderLayout.CENTER);
    }

    /** Reads the document; data that is no PDF throws. */
    public void setDocumentInputStream(InputStream in) throws IOException {
        pdf = new PDFFile(ByteBuffer.wrap(in.readAllBytes()));
    }

    public int getPageCount() {
        return (pdf == null) ? 0 : pdf.getNumPages();
    }

    /** Renders the pages of the document. */
    public void activate() {
        pages.removeAll();
        for (int i = 1; i <= getPageCount(); i++) {
            PDFPage page = pdf.getPage(i, true);
            Rectangle2D box = page.getBBox();
            Image image = page.getImage((int) Math.ceil(box.getWidth()), (int) Math.ceil(box.getHeight()), box, null, true, true);
            JLabel label = new JLabel(new ImageIcon(image));
            label.setAlignmentX(CENTER_ALIGNMENT);
            label.setBorder(new EmptyBorder(4, 4, 4, 4));
            pages.add(label);
            pages.add(Box.createVerticalStrut(4));
        }
        revalidate();
        repaint();
    }

    /** Releases the document. */
    public void deactivate() {
        pages.removeAll();
        pdf = null;
    }
}
