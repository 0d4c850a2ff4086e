/*
 * Vertical strip of page thumbnails for a PDFFile, drawn directly in paintComponent rather than
 * with child components. All geometry comes from one cell layout. Cell i starts at the top inset
 * plus i times the cell height, and the cell size comes from the look-and-feel border insets, the
 * fixed box and the label font. The same cell bounds drive painting, click hit tests, highlight
 * repaints and the preferred size, so they always agree. Page numbers are zero-based here and
 * one-based in PDFFile.getPage and in the labels.
 */
package ch.randelshofer.pdf;

import ch.randelshofer.pdf.plaf.PDFLookAndFeel;

import com.sun.pdfview.PDFFile;
import com.sun.pdfview.PDFPage;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * Column of page thumbnails, each with its page number below it. The thumbnail of the page shown
 * is highlighted; a click on a thumbnail asks the page-change listeners to go to its page.
 */
public class JPDFThumbnailsPanel extends JPanel {

    /** Width and height of the box each page is scaled into. */
    private static final int THUMBNAIL_SIZE = 96;
    private PDFFile pdf;
    /** Zero-based number of the page shown, or -1. */
    private int shownPage = -1;
    private List<PageChangeListener> listeners = new ArrayList<PageChangeListener>();

    public JPDFThumbnailsPanel() {
        addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                int index = getThumbnailAt(e.getPoint());
                if (index != -1) {
                    // Listeners are copied first, so one may add or remove listeners while being
                    // told without disturbing the loop.
                    for (PageChangeListener l : new ArrayList<PageChangeListener>(listeners)) {
                        l.gotoPage(index);
                    }
                }
            }
        });
    }

    public void addPageChangeListener(PageChangeListener l) {
        listeners.add(l);
    }

    public void removePageChangeListener(PageChangeListener l) {
        listeners.remove(l);
    }

    /**
     * Shows the thumbnails of the file; null shows none. The preferred size changes later on the
     * event queue, after the caller has set up its split pane for the new file.
     */
    public void setPDF(PDFFile newValue) {
        pdf = newValue;
        // The old highlight would point into the previous file, so it is cleared.
        shownPage = -1;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                updatePreferredSize();
                revalidate();
                repaint();
            }
        });
    }

    /** Highlights the thumbnail of the zero-based page and scrolls it into view. */
    public void pageShown(int pageNumber) {
        int old = shownPage;
        shownPage = pageNumber;
        // The old cell is repainted first so its highlight goes away; -1 means none was shown.
        if (old != -1) {
            repaintThumbnail(old);
        }
        repaintThumbnail(pageNumber);
        // scrollRectToVisible passes the request up to an enclosing viewport, if there is one.
        scrollRectToVisible(getCellBounds(pageNumber));
    }

    /** Repaints the thumbnail of the zero-based page. */
    public void repaintThumbnail(int pageNumber) {
        repaint(getCellBounds(pageNumber));
    }

    private Border[] getThumbnailBorders() {
        // Index 0 is the normal border and index 1 the border of the page shown. Cell sizes use
        // index 0 only.
        return (Border[]) PDFLookAndFeel.getInstance().get("ThumbnailsPanel.thumbnailBorders");
    }

    private int getCellHeight() {
        Insets bi = getThumbnailBorders()[0].getBorderInsets(this);
        PDFLookAndFeel plaf = PDFLookAndFeel.getInstance();
        FontMetrics fm = getFontMetrics(plaf.getFont("ThumbnailsPanel.selectionFont"));
        // The selection font is measured so the highlighted label fits. The 4 spare pixels hold
        // its 2-pixel taller pill. For example, 2-pixel insets, a gap of 4 and a 16-pixel line
        // give 2+96+2+4+16+4 = 124.
        return bi.top + THUMBNAIL_SIZE + bi.bottom + (Integer) plaf.get("ThumbnailsPanel.iconTextGap") + fm.getHeight() + 4;
    }

    private int getCellWidth() {
        Insets bi = getThumbnailBorders()[0].getBorderInsets(this);
        return bi.left + THUMBNAIL_SIZE + bi.right;
    }

    /** Bounds of the cell of the zero-based page: its thumbnail, border and number. */
    private Rectangle getCellBounds(int pageNumber) {
        Insets insets = getInsets();
        // Cells are stacked with no space between them. For example, a top inset of 5 and a cell
        // height of 124 put page 2 at y = 5 + 2*124 = 253.
        return new Rectangle(insets.left, insets.top + pageNumber * getCellHeight(), getCellWidth(), getCellHeight());
    }

    /** Returns the zero-based page whose cell holds the point, or -1. */
    private int getThumbnailAt(Point p) {
        if (pdf == null) {
            return -1;
        }
        // Integer division picks the row. For example, y = 300 with a top inset of 5 and a cell
        // height of 124 gives 295/124 = 2.
        int index = (p.y - getInsets().top) / getCellHeight();
        // A point above the top inset truncates toward zero to row 0, so it is rejected
        // separately. contains rejects points right of the cell width, and the page count rejects
        // space below the last page.
        return (p.y >= getInsets().top && index < pdf.getNumPages() && getCellBounds(index).contains(p)) ? index : -1;
    }

    private void updatePreferredSize() {
        Insets insets = getInsets();
        int n = pdf == null ? 0 : pdf.getNumPages();
        // With no pages the width is only the insets, so an empty panel claims no cell width.
        setPreferredSize(new Dimension(
                insets.left + insets.right + (n == 0 ? 0 : getCellWidth()),
                insets.top + insets.bottom + n * getCellHeight()));
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (pdf == null) {
            return;
        }
        PDFLookAndFeel plaf = PDFLookAndFeel.getInstance();
        Border[] borders = getThumbnailBorders();
        // Only cells meeting the clip are painted, so repaintThumbnail on one cell does not render
        // every page.
        Rectangle clip = g.getClipBounds();
        for (int i = 0; i < pdf.getNumPages(); i++) {
            Rectangle cell = getCellBounds(i);
            if (clip != null && !clip.intersects(cell)) {
                continue;
            }
            boolean selected = i == shownPage;
            Border border = borders[selected ? 1 : 0];
            Insets bi = border.getBorderInsets(this);

            // The page is scaled into the box, keeping its aspect ratio, and centred in it.
            PDFPage page = pdf.getPage(i + 1);
            // For example, a 612 by 792 page gives min(96/612, 96/792) = 0.1212. The thumbnail is
            // then about 74 by 96 and sits 11 pixels in from the box's left.
            double scale = Math.min(THUMBNAIL_SIZE / page.getWidth(), THUMBNAIL_SIZE / page.getHeight());
            // At least one pixel each way, so a very thin page still asks for an image of positive
            // size.
            int w = Math.max(1, (int) (page.getWidth() * scale));
            int h = Math.max(1, (int) (page.getHeight() * scale));
            int x = cell.x + bi.left + (THUMBNAIL_SIZE - w) / 2;
            int y = cell.y + bi.top + (THUMBNAIL_SIZE - h) / 2;
            // A white box stands in for the page; the image is drawn over it only when getImage
            // returns one.
            g.setColor(Color.WHITE);
            g.fillRect(x, y, w, h);
            // The panel is the image observer, so it is repainted as the page image arrives.
            Image image = page.getImage(w, h, null, this);
            if (image != null) {
                g.drawImage(image, x, y, this);
            }
            // The border wraps the scaled page rather than the full box, so it follows the page's
            // own shape.
            border.paintBorder(this, g, x - bi.left, y - bi.top, w + bi.left + bi.right, h + bi.top + bi.bottom);

            // The page number below the box; the number of the page shown is highlighted.
            Font font = plaf.getFont(selected ? "ThumbnailsPanel.selectionFont" : "ThumbnailsPanel.font");
            FontMetrics fm = g.getFontMetrics(font);
            String label = Integer.toString(i + 1);
            int lw = fm.stringWidth(label);
            int lx = cell.x + (cell.width - lw) / 2;
            // The label top sits below the bordered box plus the icon-text gap, matching the
            // layout assumed by getCellHeight.
            int ly = cell.y + bi.top + THUMBNAIL_SIZE + bi.bottom + (Integer) plaf.get("ThumbnailsPanel.iconTextGap");
            if (selected) {
                g.setColor(plaf.getColor("ThumbnailsPanel.selectionBackground"));
                // The pill reaches 6 pixels past the text on each side and is 2 pixels taller than
                // a line; its corner arcs equal the line height.
                g.fillRoundRect(lx - 6, ly, lw + 12, fm.getHeight() + 2, fm.getHeight(), fm.getHeight());
            }
            g.setColor(plaf.getColor(selected ? "ThumbnailsPanel.selectionForeground" : "ThumbnailsPanel.foreground"));
            g.setFont(font);
            // drawString takes the baseline, hence the ascent; the extra 1 centres the text in the
            // taller pill.
            g.drawString(label, lx, ly + 1 + fm.getAscent());
        }
    }
}
